/*
 * Connects the main screen's toolbar image buttons and its overflow menu overlay to a
 * caller-supplied MenuClickedListener. createMenu must run before anything else: it finds every
 * button in the given layout, sets the image buttons' starting alpha and scale, and attaches click
 * handlers. Most handlers pass the tap on to the listener, and many also hide the overlay
 * afterwards. Help, about, wallpaper, recommend and enter-key are handled here directly with
 * dialogs or intents. Until createMenu or a setter assigns them, the button getters and
 * getmOverlay return null.
 */
package com.elnevex.snap.toolboxes;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnevex.snap.R;
import com.elnevex.snap.dialog.DialogCreator;
import com.elnevex.snap.dialog.DialogEnterKey;
import com.elnevex.snap.dialog.DialogHelp;
import com.elnevex.snap.dialog.HelpOverlay;
import com.elnevex.snap.dialog.MenuOverlay;
import com.elnevex.snap.utils.GeneralUtils;
import com.elnevex.snap.utils.IntentCreator;

public class MenuBox extends Toolbox {
	private ImageButton btnLoadPic;
	private ImageButton btnAshWeb;
	private ImageButton btnTakePic;
	private ImageButton btnSharePic;
	private ImageButton btnOverflow;

	private View btnSave;
	private View btnSettings;
	private View btnResetPic;
	private View btnDiscardPic;
	private View btnQuit;

	private MenuOverlay mOverlay;

	public MenuBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuBox(Context context) {
		super(context);
	}

	/**
	 * Set once by createMenu and read by every forwarding handler, so passing a null listener
	 * makes those taps throw NullPointerException.
	 */
	private MenuClickedListener clickedListener;
	
	public interface MenuClickedListener{
		void onTakePic();
		void onShowSettings();
		void onLoadPic(Intent photoPickerIntent);
		void onDiscardPic();
		void onSave();
		void onReset();
		void onQuit();
		void onUseAshWeb();
		void onShare();
	}

	/**
	 * mainLayout must contain every id looked up below. Quit, clear, discard, settings and save
	 * are cast to Button even though their fields are typed View, so they must really be Buttons.
	 * adMobLayout is only handed on to DialogEnterKey.
	 */
	public void createMenu(final Context mContext, View mainLayout, final LinearLayout adMobLayout, final MenuClickedListener menuClickedListener) {
		clickedListener = menuClickedListener;
		
		// Get all buttons and overlay
		Button btnHelp = (Button) mainLayout.findViewById(R.id.help_btn);
		Button btnUseAsWp = (Button) mainLayout.findViewById(R.id.use_as_wp_btn);
		Button btnAbout = (Button) mainLayout.findViewById(R.id.about_btn);
		Button btnRecommend = (Button) mainLayout.findViewById(R.id.recommend_btn);
		
		btnQuit = (Button) mainLayout.findViewById(R.id.quit_btn);
		btnResetPic = (Button) mainLayout.findViewById(R.id.clear_btn);
		btnDiscardPic = (Button) mainLayout.findViewById(R.id.discard_btn);
		btnSettings = (Button) mainLayout.findViewById(R.id.settings_btn);
		btnSave = (Button) mainLayout.findViewById(R.id.save_btn);
		Button btnEnterKey = (Button) mainLayout.findViewById(R.id.enter_key_btn);
		View line = mainLayout.findViewById(R.id.enter_key_line);
		btnLoadPic = (ImageButton) mainLayout.findViewById(R.id.load_pic_btn);
		btnTakePic = (ImageButton) mainLayout.findViewById(R.id.take_pic_btn);
		btnSharePic = (ImageButton) mainLayout.findViewById(R.id.share_btn);

		btnAshWeb = (ImageButton) mainLayout.findViewById(R.id.ash_web_btn);
		btnOverflow = (ImageButton) mainLayout.findViewById(R.id.overflow_btn);
		mOverlay = (MenuOverlay) mainLayout.findViewById(R.id.overflow_menu_layout);

		// Set the enter key button
		// Show it only if app free version
		int showEnterKey = GeneralUtils.isPro(mContext) == 1 ? 0 : 1;

		// To update the alpha value of the buttons to match the non highlighted state
		ButtonHighlighting.setAlphaAndScaleButton(btnLoadPic, 204, 1.0f);
		ButtonHighlighting.setAlphaAndScaleButton(btnAshWeb, 204, 1.0f);
		ButtonHighlighting.setAlphaAndScaleButton(btnTakePic, 204, 1.0f);
		ButtonHighlighting.setAlphaAndScaleButton(btnSharePic, 204, 1.0f);
		ButtonHighlighting.setAlphaAndScaleButton(btnOverflow, 204, 1.0f);

		// 1. LOAD PIC BUTTON
		getBtnLoadPic().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Create Intent
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				photoPickerIntent.setType("image/*");

				clickedListener.onLoadPic(photoPickerIntent);
			}
		});

		// 2. Save BUTTON
		getBtnSave().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onSave();
				mOverlay.hide();
			}
		});

		// 3. TAKE PIC Button
		getBtnTakePic().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onTakePic();
			}
		});

		// 4. SHARE PIC Button
		getBtnSharePic().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onShare();
			}
		});

		// Overlay on click closes the overlay
		mOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOverlay.hide();
			}
		});

		// Overflow button
		btnOverflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, whether INVISIBLE or GONE, counts as closed, so
				// the next tap shows the overlay.
				if (mOverlay.getVisibility() != View.VISIBLE) {
					mOverlay.show();
				} else {
					mOverlay.hide();
				}
			}
		});

		// Show help dialog
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This findViewById is the toolbox's own lookup, not mainLayout's, so
				// help_overlay_layout has to be found from this MenuBox or DialogHelp receives
				// null.
				DialogHelp dialogHelp = new DialogHelp(mContext, (HelpOverlay) findViewById(R.id.help_overlay_layout));
				dialogHelp.show();
				mOverlay.hide();
			}
		});

		// Settings Button
		getBtnSettings().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onShowSettings();
				mOverlay.hide();
			}
		});

		// Clear Picture
		getBtnResetPic().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onReset();
				mOverlay.hide();
			}
		});

		// Discard Picture
		getBtnDiscardPic().setOnClickListener(new View.OnClickListener() {
			// Unlike save, settings, reset and quit, the discard handler leaves the overlay open.
			@Override
			public void onClick(View view) {
				clickedListener.onDiscardPic();
			}
		});

		// ASH WEB BUTTON
		getBtnAshWeb().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onUseAshWeb();
				mOverlay.hide();
			}
		});

		// Quit Button
		getBtnQuit().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedListener.onQuit();
				mOverlay.hide();
			}
		});
		// Show enter key button only in the free version
		if (showEnterKey != 0) {
			btnEnterKey.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			btnEnterKey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Show dialog
					DialogEnterKey dialogEnterKey = new DialogEnterKey(mContext, adMobLayout);
					dialogEnterKey.show();
					mOverlay.hide();
				}
			});
		}

		// Show about dialog
		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCreator.createAboutDialog(mContext);
				mOverlay.hide();
			}
		});
		// Use as WP
		btnUseAsWp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
				mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.use_as_wallpaper)));
				mOverlay.hide();
			}
		});
		// recommend
		btnRecommend.setOnClickListener(new View.OnClickListener() {
			// Unlike the other overflow items, recommend does not hide the overlay after starting
			// its intent.
			@Override
			public void onClick(View v) {
				// Create recommend intent
				Intent intentRec = IntentCreator.createRecommendIntent(mContext);
				mContext.startActivity(intentRec);
			}
		});
	}

	/**
	 * Always returns true, whatever the highlighting did.
	 */
	public boolean highlight(ImageButton img) {
		ButtonHighlighting.highlightButton(img);
		return true;
	}

	/**
	 * Always returns true, like highlight.
	 */
	public boolean unhighlight(ImageButton img) {
		ButtonHighlighting.resetHighlightButton(img);
		return true;
	}

	public ImageButton getBtnLoadPic() {
		return btnLoadPic;
	}

	/**
	 * createMenu attaches its listener to whatever button this field holds at that moment, so a
	 * button set after createMenu gets no click handler.
	 */
	public void setBtnLoadPic(ImageButton loadPicBtn) {
		btnLoadPic = loadPicBtn;
	}

	public ImageButton getBtnAshWeb() {
		return btnAshWeb;
	}

	public void setBtnAshWeb(ImageButton ashWebBtn) {
		btnAshWeb = ashWebBtn;
	}

	public ImageButton getBtnTakePic() {
		return btnTakePic;
	}

	public void setBtnTakePic(ImageButton takePicBtn) {
		btnTakePic = takePicBtn;
	}

	public ImageButton getBtnSharePic() {
		return btnSharePic;
	}

	public void setBtnSharePic(ImageButton sharePicBtn) {
		btnSharePic = sharePicBtn;
	}

	public ImageButton getBtnOverflow() {
		return btnOverflow;
	}

	public void setBtnOverflow(ImageButton btnOverflow) {
		this.btnOverflow = btnOverflow;
	}

	public View getBtnSave() {
		return btnSave;
	}

	public View getBtnSettings() {
		return btnSettings;
	}

	public View getBtnResetPic() {
		return btnResetPic;
	}

	public View getBtnDiscardPic() {
		return btnDiscardPic;
	}

	public View getBtnQuit() {
		return btnQuit;
	}

	/**
	 * Returns null until createMenu has looked up the overlay.
	 */
	public MenuOverlay getmOverlay() {
		return mOverlay;
	}
}
