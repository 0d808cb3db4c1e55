/*
 * Builds a dialog from its layout with a key field and Cancel and OK buttons. Cancel only
 * dismisses. OK reads the trimmed key, asks the vendor server on a new thread and posts the answer
 * to the main looper, where showAnswer stores the key or chooses a message. mContext serves the
 * server call, the stored preference and the toast.
 */
package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnevex.snap.R;
import com.elnevex.snap.utils.GeneralUtils;
import com.elnevex.snap.utils.LicenseKey;
import com.elnevex.snap.utils.SharedPrefsUtils;

/**
 * Lets the user enter a licence key. The key is checked with the licence server and stored
 * only when the server accepts it; then the ad layout is hidden.
 */
public class DialogEnterKey extends Dialog {

    private Context mContext;
    /**
     * Hidden when the key is accepted; may be null, in which case acceptance only stores the key.
     */
    private LinearLayout mAdLayout;

    public DialogEnterKey(Context context, LinearLayout adLayout) {
        super(context);
        mContext = context;
        mAdLayout = adLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.enter_key);
        setContentView(R.layout.dialog_enter_key);
        final EditText editKey = (EditText) findViewById(R.id.edit_enter_key);

        findViewById(R.id.btn_enter_key_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_enter_key_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is read and trimmed on the main thread before the thread starts, so the
                // background thread never touches the view and surrounding spaces never reach the
                // server.
                final String key = editKey.getText().toString().trim();
                // The network call runs off the main thread; each OK tap starts another thread and
                // another request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String answer = GeneralUtils.askVendorServer(mContext, "license", "key", key);
                        // Posting to the main looper lets showAnswer change views, dismiss and
                        // show a toast from the right thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showAnswer(key, answer);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Stores an accepted key and hides the ads; otherwise tells the user why the key was not
     * stored. Runs on the main thread.
     */
    private void showAnswer(String key, String answer) {
        int message;
        // equals is called on the constant, so a null answer falls through to the next branch
        // without an exception.
        if (LicenseKey.ACCEPTED.equals(answer)) {
            SharedPrefsUtils.setLicenseKey(mContext, key);
            if (mAdLayout != null)
                mAdLayout.setVisibility(View.GONE);
            dismiss();
            message = R.string.key_accepted;
        } else if (answer == null) {
            message = R.string.key_server_unreachable;
        } else {
            message = R.string.key_refused;
        }
        // Every answer ends in one long toast; on acceptance the dialog is already dismissed by
        // then.
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
