package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.GeneralUtils;
import com.elnevex.snap.utils.PicOperations;

/**
 * Asks for agreement before uploading and then opens the upload dialog. Accepting stores the
 * "don't ask again" checkbox in settings, shows DialogAshWeb with the same context, PicOperations
 * and Settings, and closes this dialog. Tapping the privacy text opens the privacy policy in a
 * browser.
 */
public class DialogAshWebLegal extends Dialog {

    private Context ashContext;
    /**
     * The current locale is appended to this base on click to pick the language.
     */
    private String privacyUrl = "http://linktarget.example/linktarget/?target=privacypolicy&lang=";

    private Button btnAccept;
    private CheckBox chkBox;
    private TextView tvPrivacy;

    private Settings ashSettings;
    private PicOperations ashPicOps;

    public DialogAshWebLegal(Context context, Settings settings, PicOperations mPicOps){
        super(context);
        ashSettings = settings;
        ashContext = context;
        ashPicOps = mPicOps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ash_web_upload_dialog_legal);

        btnAccept = (Button)findViewById(R.id.btn_ok_ash_web_legal);
        chkBox = (CheckBox)findViewById(R.id.checkbox_dont_ask_again);
        tvPrivacy = (TextView)findViewById(R.id.tv_privacy);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before the upload dialog opens, so callers can skip this dialog next time
                // when the box was checked.
                ashSettings.setAshWebLegalDontAskAgain(chkBox.isChecked());
                DialogAshWeb ashWebDialog = new DialogAshWeb(ashContext, ashPicOps, ashSettings);
                ashWebDialog.show();

                dismiss();
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = privacyUrl + GeneralUtils.getLocale();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Uses the dialog's context to start the browser activity with an ACTION_VIEW
                // intent.
                ashContext.startActivity(browserIntent);
            }
        });
    }
}
