package com.elnevex.snap.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.utils.GeneralUtils;
import com.elnevex.snap.utils.SharedPrefsUtils;

/**
 * Shown on start until the privacy policy is accepted; it cannot be cancelled. Accept stores the
 * acceptance and dismisses, so the caller's dismiss listener starts the app. Decline closes the
 * activity without storing anything and without running that listener.
 */
public class DialogPrivacy extends AlertDialog {

    public DialogPrivacy(final Activity activity) {
        super(activity);
        setIcon(R.drawable.ic_snap_logo);
        setTitle(R.string.privacy_policy);
        setCancelable(false);

        final SpannableString s = new SpannableString(activity.getString(R.string.privacy_dialog_txt)
                + "\n\n" + GeneralUtils.getLinkToPrivacyPolicy());
        Linkify.addLinks(s, Linkify.WEB_URLS);
        TextView message = new TextView(activity);
        // setPadding takes pixels, not dp.
        message.setPadding(40, 20, 40, 20);
        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        setView(message);

        setButton(BUTTON_POSITIVE, activity.getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefsUtils.setAcceptedPrivacyPolicy(activity, true);
                // The dialog dismisses itself after the click.
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.decline), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dismiss that follows the click must not start the app.
                setOnDismissListener(null);
                activity.finish();
            }
        });
    }
}
