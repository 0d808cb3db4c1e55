/*
 * Builds a dialog from its layout in onCreate. The constructor's fromFeature flag picks one of two
 * texts. Close only dismisses; Get pro opens the store page for the application ID from the
 * screenshot package's BuildConfig, then dismisses.
 */
package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnevex.snap.R;

/**
 * Offers the pro edition; "Get pro" opens its store page.
 */
public class DialogUpgradeToPro extends Dialog {

    private Context mContext;
    /**
     * Read only in onCreate, when the text is chosen.
     */
    private boolean mFromFeature;

    /**
     * @param fromFeature true when a pro-only feature was asked for: the text says it needs the
     *                    pro edition.
     */
    public DialogUpgradeToPro(Context context, boolean fromFeature) {
        super(context);
        mContext = context;
        mFromFeature = fromFeature;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upgrade_title);
        setContentView(R.layout.dialog_upgrade_to_pro);
        ((TextView) findViewById(R.id.tv_upgrade)).setText(mFromFeature ? R.string.upgrade_feature_txt : R.string.upgrade_txt);

        findViewById(R.id.btn_upgrade_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_get_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses BuildConfig.APPLICATION_ID, not the context's package name as DialogRate
                // does, so the page shown does not depend on which context opened the dialog.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + com.elnevex.snap.screenshot.BuildConfig.APPLICATION_ID)));
                dismiss();
            }
        });
    }
}
