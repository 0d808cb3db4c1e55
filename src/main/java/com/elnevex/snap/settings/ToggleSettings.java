package com.elnevex.snap.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.dir.DirectoryChooser;

import java.io.File;

/**
 * Settings Activity
 */
public class ToggleSettings extends Activity {
	// Intent identifier
	protected static final int FOLDER = 0, SCREENSHOT_FOLDER = 1, SAVE_FOLDER = 2;

	// View objects
	private Button btnChooseScrnFolder, btnChooseSaveFolder, btnRestoreScreenshotFolder, btnRestoreSavePath;
	private RadioButton rbFormatJPG, rbFormatPNG;
	private CheckBox cbObserver, cbNotification, cbKeepOriginal, cbShowShareMessageCheckBox;
	private SeekBar sbCompression;
	private TextView tvComprProgress, tvComprTitle;

	// Values needs to be saved
	private String sScreenshotPath = "", svenScreenshotPath = "", sSavePath = "";
	/**
	 * These initial values only last until onCreate overwrites them from the extras. A missing
	 * boolean extra reads as false and a missing Compression reads as 0, not as these defaults.
	 */
	private boolean isFileFormatJpg = true, isObserverOn = true, analyticsOn = false, notificationOn = true,
			keepOriginal = true, showShareMessage = true;
	private int nCompression = 85;

	/**
	 * Holds only the settings changed on this screen. onBackPressed returns RESULT_OK only when at
	 * least one extra was put here, otherwise RESULT_CANCELED.
	 */
	private Intent resultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calling intent must carry extras. Without them getExtras() is null and the first
		// read throws.
		super.onCreate(savedInstanceState);
		// Get extra arguments from calling intent
		Bundle extras = getIntent().getExtras();
		// Display layout
		setContentView(R.layout.settings_view);
		// Get extra arguments from bundle
		// Get folder paths and values
		sScreenshotPath = extras.getString("ScreenshotPath");
		sSavePath = extras.getString("SavePath");
		nCompression = extras.getInt("Compression");
		isFileFormatJpg = extras.getBoolean("FileFormatIsJpg");
		isObserverOn = extras.getBoolean("isObserverOn");
		notificationOn = extras.getBoolean("NotificationOn");
		keepOriginal = extras.getBoolean("KeepOriginal");
		showShareMessage = extras.getBoolean("ShowShareMessage");
		// Get buttons
		btnChooseScrnFolder = (Button) findViewById(R.id.chooseScreenshotFolder);
		btnChooseSaveFolder = (Button) findViewById(R.id.chooseSaveFolder);
		btnRestoreScreenshotFolder = (Button) findViewById(R.id.btnRestoreScreenshotFolder);
		btnRestoreSavePath = (Button) findViewById(R.id.btnRestoreSavePath);
		// Get format radio buttons
		rbFormatJPG = (RadioButton) findViewById(R.id.radioJPG);
		rbFormatPNG = (RadioButton) findViewById(R.id.radioPNG);
		// Get checkboxes
		cbObserver = (CheckBox) findViewById(R.id.observerCheckBox);
		cbNotification = (CheckBox) findViewById(R.id.notificationsCheckBox);
		cbKeepOriginal = (CheckBox) findViewById(R.id.keepOriginalCheckBox);
		cbShowShareMessageCheckBox = (CheckBox) findViewById(R.id.showShareMessageCheckBox);
		// Get seekbar
		sbCompression = (SeekBar) findViewById(R.id.seekBarCompr);
		tvComprProgress = (TextView) findViewById(R.id.comprProgressTextView);
		tvComprTitle = (TextView) findViewById(R.id.qualityTitle);
		// Set button text and checkbox values
		btnChooseScrnFolder.setText(sScreenshotPath);
		// sScreenshotPath is kept with a trailing slash and sSavePath without one, so only the
		// save path gets a slash added for display.
		btnChooseSaveFolder.setText(sSavePath + "/");
		// Initial states are set before any listener is attached, so they write nothing into
		// resultData and an untouched screen still cancels.
		rbFormatJPG.setChecked(isFileFormatJpg);
		rbFormatPNG.setChecked(!isFileFormatJpg);
		cbObserver.setChecked(isObserverOn);
		cbNotification.setChecked(notificationOn);
		sbCompression.setProgress(nCompression);
		tvComprProgress.setText("" + nCompression + " %");
		cbKeepOriginal.setChecked(keepOriginal);
		cbShowShareMessageCheckBox.setChecked(showShareMessage);
		// Hide the notification toggle on SDK 26 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			cbNotification.setVisibility(View.GONE);
		// Create return intent
		resultData = new Intent();
		// Show/hide quality on the basis of chosen image type
		showOrHideQuality(isFileFormatJpg);
		// SCREENSHOT FOLDER
		btnChooseScrnFolder.setOnClickListener(new View.OnClickListener() {
			// Opens the chooser at the current screenshot path minus its last character, the
			// trailing slash: "/sdcard/Pictures/Screenshots/" becomes
			// "/sdcard/Pictures/Screenshots". An empty path makes substring throw.
			@Override
			public void onClick(View v) {
				// Start directory chooser
				Intent directoryPickerIntent = new Intent(getApplicationContext(), DirectoryChooser.class);
				// begin with current screenshot path
				directoryPickerIntent.putExtra(
						"StartPath",
						sScreenshotPath.substring(0, (sScreenshotPath.length() - 1)));
				startActivityForResult(directoryPickerIntent, SCREENSHOT_FOLDER);
			}
		});
		// SAVE FOLDER
		btnChooseSaveFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start directory chooser
				Intent directoryPickerIntent = new Intent(getApplicationContext(), DirectoryChooser.class);
				// begin with current save path, or external storage if it is the app data dir
				if (sSavePath != null && sSavePath.equals(Settings.getAppDataDirPath(getApplicationContext())))
					sSavePath = Environment.getExternalStorageDirectory()
							.toString() + "/";
				// If the save path is the app data dir, the chooser starts at the external storage
				// root instead. sSavePath itself is overwritten with that root plus "/".
				directoryPickerIntent.putExtra("StartPath", sSavePath);
				startActivityForResult(directoryPickerIntent, SAVE_FOLDER);
			}
		});
		// COMPRESSION SEEK BAR HANDLE
		sbCompression.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// store the new value
				nCompression = seekBar.getProgress();
				tvComprProgress.setText("" + nCompression + " %");
				// Only the end of a drag writes the result extra. onProgressChanged updates just
				// the field and the label while dragging.
				resultData.putExtra("Compression", nCompression);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// show the progress of the seekbar
				nCompression = seekBar.getProgress();
				tvComprProgress.setText("" + nCompression + " %");
			}
		});
		// JPG CHECK BOX
		rbFormatJPG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The two radio buttons clear each other by hand. This listener also fires on
				// uncheck, so it acts only when JPG becomes checked. Unchecking PNG below
				// re-enters PNG's listener, which then does nothing.
				if (rbFormatJPG.isChecked()) {
					isFileFormatJpg = true;
					rbFormatPNG.setChecked(false);
					showOrHideQuality(isFileFormatJpg);
					resultData.putExtra("FileFormatIsJpg", isFileFormatJpg);
				}
			}
		});
		// PNG CHECK BOX
		rbFormatPNG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Mirror of the JPG listener: it acts only when PNG becomes checked.
				if (rbFormatPNG.isChecked()) {
					isFileFormatJpg = false;
					rbFormatJPG.setChecked(false);
					showOrHideQuality(isFileFormatJpg);
					resultData.putExtra("FileFormatIsJpg", isFileFormatJpg);
				}
			}
		});
		// OBSERVER CHECK BOX
		cbObserver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isObserverOn = cbObserver.isChecked();
				resultData.putExtra("ObserverOn", isObserverOn);
			}
		});
		// NOTIFICATION CHECK BOX
		cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				notificationOn = cbNotification.isChecked();
				resultData.putExtra("NotificationOn", notificationOn);
			}
		});
		// KEEP ORIGINAL CHECK BOX
		cbKeepOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				resultData.putExtra("KeepOriginal", b);
			}
		});
		cbShowShareMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				showShareMessage = cbShowShareMessageCheckBox.isChecked();
				resultData.putExtra("ShowShareMessage", showShareMessage);
			}
		});
		// DIRECTORY RESTORE BUTTON
		btnRestoreScreenshotFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Candidate screenshot folders
				String sSuspectedScreenshotPath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES) + "/Screenshots/";
				String sSuspectedScreenshotPath2 = Environment.getExternalStorageDirectory() + "/Screenshots/";
				String sSuspectedScreenshotPath3 = Environment.getExternalStorageDirectory() + "/"
						+ Environment.DIRECTORY_DCIM + "/Screenshots/";
				// Fall back to the next candidate if the folder holds fewer than two files

				File path = new File(sSuspectedScreenshotPath);
				// The Pictures candidate is kept when its listing is null, meaning the folder is
				// absent or unreadable. Only a readable folder with fewer than two entries, e.g.
				// one file, moves on to the next candidate, and the same rule decides between the
				// second and third.
				if (path.listFiles() != null && path.listFiles().length < 2) {
					path = new File(sSuspectedScreenshotPath2);
					if (path.listFiles() != null && path.listFiles().length < 2) {
						path = new File(sSuspectedScreenshotPath3);
					}
				}
				// Store the restored path, with the trailing slash that File drops
				sScreenshotPath = path.toString() + "/";
				// Set result for returning the value
				resultData.putExtra("ScreenshotPath", sScreenshotPath);
			}
		});
		// RESTORE SAVE PATH BUTTON
		btnRestoreSavePath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set internal save as the save path
				sSavePath = Settings.getAppDataDirPath(getApplicationContext());
				// Set the returnValue
				resultData.putExtra("SavePath", sSavePath);

			}
		});
	}

	// Back button
	@Override
	public void onBackPressed() {
		// Return to main-activity
		if (resultData.getExtras() != null)
			setResult(RESULT_OK, resultData);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screenshot path
		if (requestCode == SCREENSHOT_FOLDER && resultCode == Activity.RESULT_OK) {
			// A chooser result replaces the path only on RESULT_OK. The screenshot path gets a
			// trailing slash again, the form the screenshot chooser trims off.
			sScreenshotPath = data.getStringExtra("Folder") + "/";
			btnChooseScrnFolder.setText(sScreenshotPath);
			resultData.putExtra("ScreenshotPath", sScreenshotPath);
		}
		// Save path
		if (requestCode == SAVE_FOLDER && resultCode == Activity.RESULT_OK) {
			// The save path is stored without the slash; the button adds it only for display.
			sSavePath = data.getStringExtra("Folder");
			btnChooseSaveFolder.setText(sSavePath + "/");
			resultData.putExtra("SavePath", sSavePath);
		}

	}

	// Method helps to hide the quality bar if we will convert to png
	private void showOrHideQuality(boolean isShown) {
		// Show if it is true and hide if it is false
		if (isShown) {
			// Compression applies to JPG only. GONE removes the seek bar, value and title from the
			// layout, not just from view.
			sbCompression.setVisibility(View.VISIBLE);
			tvComprProgress.setVisibility(View.VISIBLE);
			tvComprTitle.setVisibility(View.VISIBLE);
		} else {
			sbCompression.setVisibility(View.GONE);
			tvComprProgress.setVisibility(View.GONE);
			tvComprTitle.setVisibility(View.GONE);
		}
	}
}
