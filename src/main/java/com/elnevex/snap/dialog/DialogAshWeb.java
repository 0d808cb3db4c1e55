package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elnevex.snap.R;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.GeneralUtils;
import com.elnevex.snap.utils.PicOperations;

/**
 * Offers an upload of the edited picture with a close button and an upload button. When the upload
 * button is pressed, users with the pro status get a progress bar and a background thread that
 * uploads and posts the resulting string to a response handler. Other users are sent to the
 * upgrade dialog instead.
 */
public class DialogAshWeb extends Dialog {

    Context ashContext;
    private Settings mSettings;
    private Button btnClose;
    private Button btnUpload;
    private ProgressBar progress;

    PicOperations mPicOps;
    /**
     * Created in the upload click and used by the worker thread to send its result back.
     */
    public Handler mThreadCallbackHandler;

    public DialogAshWeb(Context context, PicOperations mPicOps, Settings mSettings){
        super(context);
        ashContext = context;
        this.mSettings = mSettings;
        this.mPicOps = mPicOps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ash_web_upload_title);
        // requestWindowFeature must come before setContentView, as Dialog requires.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.ash_web_upload_dialog);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_snap_logo);
        btnClose = (Button)findViewById(R.id.btn_ash_web_upload_close);
        btnUpload = (Button)findViewById(R.id.btn_ash_web_upload_start);
        progress = (ProgressBar)findViewById(R.id.progressBarUpload);

        setCanceledOnTouchOutside(true);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is greyed and made unclickable so a second tap cannot start another
                // upload.
                btnUpload.setClickable(false);
                btnUpload.setTextColor(Color.GRAY);
                // uploading is only available in the PRO version
                if(GeneralUtils.isPro(ashContext) != 0){
                    progress.setVisibility(View.VISIBLE);

                    mThreadCallbackHandler = NAshWebUpload.createResponseHandler(ashContext, getInstance());
                    // The file write and network post run off the UI thread.
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            String url = AshWebUpload.uploadToAshWeb(mPicOps.getEditedBitmap(), mSettings, ashContext);
                            Message msg = mThreadCallbackHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            // The URL, or "-1" on failure, travels to the handler in the message
                            // bundle under this key.
                            bundle.putString("AshWebUrl",url);
                            msg.setData(bundle);
                            mThreadCallbackHandler.sendMessage(msg);
                        }
                    }).start();

                }
                else{
                    dismiss();
                    // The upload dialog is dismissed before the upgrade dialog opens, so only one
                    // of them is on screen.
                    DialogUpgradeToPro dialog = new DialogUpgradeToPro(ashContext, true);
                    dialog.show();
                }

            }
        });
    }

    /**
     * Lets the anonymous click listener pass this dialog to the handler, since this inside the
     * listener refers to the listener.
     */
    public Dialog getInstance(){
        return this;
    }
}
