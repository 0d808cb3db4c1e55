package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elnevex.snap.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a picture to AshWeb (vendor server, path "upload") and shows the link it answers.
 */
public class NAshWebUpload {

    /**
     * The vendor server's URL (R.string.vendor_server_url): the upload has no context of its
     * own. createResponseHandler, which the upload dialog calls before it starts the upload,
     * sets it.
     */
    private static String sServerUrl;

    /**
     * POSTs the file as the raw request body to upload?name=<file name>. Network: call off the
     * main thread.
     *
     * @return the URL where the server serves the picture, or "-1" on failure.
     */
    public static String createHttpClientAndExecutePost(File file) {
        try {
            URL url = new URL(sServerUrl + "upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            try {
                InputStream in = new FileInputStream(file);
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                in.close();
                out.close();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "-1";
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                reader.close();
                return line == null || line.trim().equals("") ? "-1" : line.trim();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * A main-looper handler for the upload's result under "AshWebUrl": it closes the upload
     * dialog, then shows the link and copies it to the clipboard, or tells the user the upload
     * failed ("-1" or none).
     */
    public static Handler createResponseHandler(final Context context, final Dialog dialog) {
        sServerUrl = context.getString(R.string.vendor_server_url);
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String url = msg.getData().getString("AshWebUrl");
                View progress = dialog.findViewById(R.id.progressBarUpload);
                if (progress != null)
                    progress.setVisibility(View.GONE);
                dialog.dismiss();
                if (url == null || url.equals("-1")) {
                    Toast.makeText(context, R.string.ash_web_upload_failed, Toast.LENGTH_LONG).show();
                } else {
                    DialogCreator.createAshWebDialog(context, url).show();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("AshWeb", url));
                }
            }
        };
    }
}
