package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.utils.GeneralUtils;

/**
 * The vendor's own ad: checkIfAdAvailable asks the vendor server (path "ad") for it, the
 * dialog shows it.
 */
public class NDialogAshAd extends Dialog {

    /**
     * The vendor server's answer when it has no ad.
     */
    public static final String NO_AD = "none";

    /**
     * The application context, for the vendor server's URL (R.string.vendor_server_url):
     * checkIfAdAvailable has no context of its own. AdManager.showAshAd sets it.
     */
    private static Context sAppContext;
    private static String sAdText = "";

    public NDialogAshAd(Context context) {
        super(context);
        setContext(context);
    }

    public static void setContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    /**
     * Asks the vendor server for an ad in the user's language and keeps its text. Network: call
     * off the main thread.
     *
     * @return true when the server has an ad.
     */
    public static boolean checkIfAdAvailable() {
        if (sAppContext == null)
            return false;
        String answer = GeneralUtils.askVendorServer(sAppContext, "ad", "lang", GeneralUtils.getLocale());
        if (answer == null || answer.equals("") || answer.equals(NO_AD))
            return false;
        sAdText = answer;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ash_ad_title);
        setContentView(R.layout.dialog_ash_ad);
        ((TextView) findViewById(R.id.tv_ash_ad)).setText(sAdText);
        findViewById(R.id.btn_ash_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
