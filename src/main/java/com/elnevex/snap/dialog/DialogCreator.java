package com.elnevex.snap.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.GeneralUtils;

/**
 * Static factories for the app's alert dialogs. The about dialog is built and shown right away.
 * The delete, upload-result and analytics dialogs return an AlertDialog.Builder, so the caller
 * adds any further buttons and calls show.
 */
public class DialogCreator {

    /**
     * Builds and shows the dialog immediately; it always returns false.
     */
    public static boolean createAboutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_snap_logo);
        builder.setTitle(R.string.about);

        String appName = context.getString(R.string.app_name);
        String version = getVersion(context);

        String text = appName + " " + version + "\nCopyright \u00A9 1999-2018 \n" +
                "Example Software Ltd. \n" + context.getString(R.string.all_rights_reserved) +"\n" +
                "www.vendor.example\n" + "\n" + context.getString(R.string.privacy_policy) + "\n"+
                GeneralUtils.getLinkToPrivacyPolicy() + "\n\nDeveloped by: Jane Doe \n" +
                "Designed by: John Roe\n\n" + context.getText(R.string.cartoon_characters_by) + " Sample Cartoon Studio";
        // A SpannableString is needed because Linkify attaches clickable URL spans to the text.
        final SpannableString s = new SpannableString(text);
        final TextView message = new TextView(context);

        Linkify.addLinks(s, Linkify.WEB_URLS);

        message.setPadding(20, 20, 20, 20);

        message.setText(s);
        // Without LinkMovementMethod the linkified spans would not respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(message);

        builder.setPositiveButton(R.string.close_btn_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
        return false;
    }

    /**
     * Returns only the icon, title and confirmation message; the caller supplies the buttons and
     * their actions.
     */
    public static AlertDialog.Builder createDeleteDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_snap_logo);
        builder.setTitle(R.string.discard);

        String message = context.getString(R.string.really_delete);
        builder.setMessage(message);
        return builder;
    }

    /**
     * Reads the versionName of this app's own package from the PackageManager.
     */
    private static String getVersion(Context context){
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Result dialog for a finished upload: the returned address sits between the success and
     * clipboard texts and is linkified so it can be tapped.
     */
    public static AlertDialog.Builder createAshWebDialog(Context context, String urlToFile){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_snap_logo);

        builder.setTitle(R.string.ash_web_upload_title);

        String text = context.getString(R.string.ash_web_upload_success_txt) + "\n \n" + urlToFile +
                "\n\n" + context.getString(R.string.ash_web_upload_clipboard_txt);

        final SpannableString s = new SpannableString(text);
        final TextView message = new TextView(context);

        Linkify.addLinks(s, Linkify.WEB_URLS);

        message.setPadding(20, 20, 20, 20);

        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(message);

        // The only button added here is a negative close button that cancels the dialog.
        builder.setNegativeButton(R.string.close_btn_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder;
    }

    public static AlertDialog.Builder createAnalyticsDialog(Context mContext, Settings settings){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_snap_logo);

        builder.setMessage(R.string.analytics_dialog_txt)
                .setTitle(R.string.analytics_dialog_title)
                .setCancelable(false);

        return builder;
    }
}
