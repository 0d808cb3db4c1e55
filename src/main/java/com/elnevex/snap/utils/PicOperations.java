/*
 * Holds the state of the picture being edited and provides the file and MediaStore work around it.
 * The instance fields record the decoded bitmap, its file name, its path and its orientation;
 * loadScreenshot or loadPicFromGallery fill them, autoSave and savePic write the bitmap out, and
 * discardPic or isDiscardable act on the same name and path afterwards. The static methods work
 * without that state: loadPicFromPath decodes a file with retries, savePic writes a bitmap to
 * disk, and it announces the file to the media scanner. A file counts as one of the app's own
 * screenshots when its name or path contains "elnevex_snap", and that test picks the save, load
 * and discard behaviour.
 */
package com.elnevex.snap.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.elnevex.snap.R;
import com.elnevex.snap.dialog.MenuOverlay;
import com.elnevex.snap.settings.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Pic Operations - a helper class to handle the screenshot...
 */
@SuppressWarnings("unused")
public class PicOperations extends Activity {


    /**
     * Public but not read by any method here; discardPic and isDiscardable take a parameter of the
     * same name instead.
     */
    public String screenshotPath = "";

	/** Tag */
	@SuppressWarnings("unused")
	private static final String TAG = "Snap4Android (picops)";
	
	/** Picture Data */
	private Bitmap piEditedBitmap; // Bitmap that stores the pixel data needed
						 // for the picture
	static final float maxBmpSizeFactor = 1.1f;
	
	/**
	 * File name only, with extension; autoSave, discardPic and isDiscardable treat "" as "no
	 * picture loaded".
	 */
	private String currentPictureName = "";

	/**
	 * Set from a file path, a content Uri string or a built external-storage path, depending on
	 * which method last changed it.
	 */
	private String currentPicturePath = "";
	
	/**
	 * Orientation value from ImageFileDecoder.getOrientationFromGalleryPic; only
	 * loadPicFromGallery sets it.
	 */
	private int currentPictureOri = 0;
			
			
			
	// Chose the name of the screenshot and put it into the imageview
	public void loadScreenshot(final String path, String selectedImagePath, DisplayMetrics dm, final Context mContext) {
        // With a null path nothing changes and the old bitmap, name and path stay in place; the
        // path and name parameters are not used.
        if(selectedImagePath != null){
				setCurrentPicturePath(selectedImagePath);

	        // Load the pic here instead of onStart();
	        setEditedBitmap(loadPicFromPath(selectedImagePath, dm, mContext));
	        // The name comes from the last path segment, so "/sdcard/x/elnevex_snap_2.png" gives
	        // "elnevex_snap_2.png".
	        File f = new File(selectedImagePath);
	        setCurrentPictureName(f.getName());
        }

	}

    /** Load the picture from the gallery stream, decoding it scaled down if it is too big for the display. */
	public boolean loadPicFromGallery(Context cContext, Intent selectedImageIntent, ContentResolver cResolver, DisplayMetrics dm){
		ImageFileDecoder imgFileDec = new ImageFileDecoder();
		boolean returner = true;

        Uri selectedImageUri = selectedImageIntent.getData();
        int orientation = ImageFileDecoder.getOrientationFromGalleryPic(cContext, selectedImageUri);
        setCurrentPictureOri(orientation);

        setCurrentPicturePath(selectedImageUri.toString());
        // The previous bitmap is freed before decoding. If the stream cannot be opened, the method
        // returns false with no bitmap.
        recycleEditedBitmap();
		InputStream is;

		try {
			is = cResolver.openInputStream(selectedImageUri);
			// Sizing reads the stream, so the Uri is opened a second time to give the decoder a
			// stream that starts at the beginning.
			int isBigStreamCode = imgFileDec.isStreamBigPic(is, dm);
			is = cResolver.openInputStream(selectedImageUri);

			// Code 2 means the picture is larger than the display and gets a scaled decode, 1
			// means a normal decode, and any other code leaves no bitmap and a false result.
			if (isBigStreamCode == 2) {
				setEditedBitmap(imgFileDec.decodeStreamBigPic(is, dm));
			} else if (isBigStreamCode == 1) {
				setEditedBitmap(imgFileDec.decodeStreamSmallPic(is));
			} else {
				returner = false;
			}
			try {
				is.close();
			} catch (IOException e) {
                e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
            e.printStackTrace();
			returner = false;
		}

        // Replaces the Uri string stored above with a file path resolved by ImageFilePath, and
        // this happens even when decoding failed.
        String path = ImageFilePath.getPath(cContext, selectedImageUri);

        setCurrentPicturePath(path);
		return returner;
	}
	
	/**
	 * Saves the current edit and shows the location in a toast. A missing or recycled bitmap gives
	 * an "error" toast and null.
	 */
	public Uri savePic(String savePath, Boolean fileFormatIsJpg, final int quality, Context cContext, final boolean isTemporary, String fileName){
		Uri url = null;
		if(getEditedBitmap() != null && getEditedBitmap().isRecycled() == false){
	        // Delegates to the static savePic, which creates the folder, picks the file name and
	        // triggers the media scan.
	        url = savePic(getEditedBitmap(), savePath, fileFormatIsJpg, quality, cContext, isTemporary, fileName);
	        if(url != null){
	        	Toast.makeText(cContext, cContext.getString(R.string.saved_to) + " " + url.toString(), Toast.LENGTH_LONG).show();
	        }
		} else {
		    url = null;
            Toast.makeText(cContext, "error", Toast.LENGTH_LONG).show();
        }
        return url;
	}
	
	private boolean isPicElnevexSnapPic(String keyPath){
		return keyPath.contains("elnevex_snap");
	}

	public boolean autoSave(String savePath, Context cContext){
		boolean returner = false;
		// Nothing is saved until a picture name is known, so a picture with a bitmap but no name
		// is skipped and false is returned.
		if(!currentPictureName.equals("") && getEditedBitmap() != null){
			 // here we save... no matter if we got the path to the pic in gallery or the picture
			// from a screenshot or whatever
            if(isPicElnevexSnapPic(currentPictureName)){
				// The app's own screenshots are written back as PNG under their own name,
				// overwriting the file. The last four characters are taken as the extension, e.g.
				// "elnevex_snap_3.png" becomes "elnevex_snap_3".
				savePic(getEditedBitmap(), savePath, false, 100, cContext, false, currentPictureName.substring(0, currentPictureName.length() - 4));
                setCurrentPicturePath(savePath + "/" + currentPictureName);
			} else {
				// Looks for the first free numbered name: if default_file_name + "1.png" exists
				// but "2.png" does not, the picture is written as number 2.
				int picCounter = 1;
				File file;
				do {
					file = new File(savePath, cContext.getString(R.string.default_file_name) + picCounter + ".png");
					picCounter++;
				} while(file.exists());

                savePic(getEditedBitmap(), savePath, false, 100, cContext, false, file.getName().substring(0, file.getName().length() - 4));
		        // The current name and path now point at the new file, so discardPic and
		        // isDiscardable work on this copy and not on the picture that was loaded.
		        setCurrentPictureName(file.getName());

                setCurrentPicturePath(savePath + "/" + file.getName());
			
			}
			// True means a save was started; the Uri from the static savePic, which is null on
			// failure, is not checked.
			returner = true;
		}
		return returner;
	}
	
    /**
     * recycle() frees the pixel memory, and nulling the field keeps getEditedBitmap from handing
     * out a recycled bitmap.
     */
    public void recycleEditedBitmap(){
    	if(piEditedBitmap != null){
    		piEditedBitmap.recycle();
    		piEditedBitmap = null;
    	}
    }
	
	
	
// GETTERS & SETTERS PICTURE MANIPULATING ----- *************************** PICTURES GETTERS AND SETTERS SESSION *************************** -----

	public String getLastAutoSavePath(Settings mySettings){
		// The newest matching file (the last autosave) wins. The current picture name is set to
		// it as a side effect.
		String lastPicPath = "";
		// An empty string is returned when the folder is missing, when listFiles gives null
		// because the path is not a readable directory, or when no file name has the marker.
		File appDir = new File(mySettings.getAppPath());
		if(appDir.exists()){
			File[] chkFiles = appDir.listFiles();
			String currPicName;
			if(chkFiles != null){
				for(int i = 0; i < chkFiles.length; i++){
					currPicName = chkFiles[i].getName();
					if(isPicElnevexSnapPic(currPicName) && (lastPicPath.equals("")
							|| chkFiles[i].lastModified() > new File(lastPicPath).lastModified())){
						lastPicPath = chkFiles[i].toString();
                        setCurrentPictureName(chkFiles[i].getName());
					}
				}
			}
		}
		return lastPicPath;
	}
	// setters / getters : edited bitmap ----------------------------------------------------------------
	public Bitmap getEditedBitmap(){
		return piEditedBitmap;
	}
	public String getCurrentPictureName(){
		return this.currentPictureName;
	}
	public void setCurrentPictureName(String myName){
		this.currentPictureName = myName;
	}
	public void setEditedBitmap(Bitmap myBmp){
		piEditedBitmap = myBmp;
	}
	// ******************************** PIC ROOT *********************************************************************
	// Retries decoding the file up to 50 times, 200 ms apart, until a bitmap is obtained
	public static Bitmap loadPicFromPath(String selectedImagePath, DisplayMetrics dm, Context mContext){
		int isBigFileCode;
		Bitmap editedBitmap = null;
		if(selectedImagePath != null){
			File screenShotFile = new File(selectedImagePath);
			if(!screenShotFile.exists()){
				return null;
			} else {
				boolean rootOrientation = false;
				ImageFileDecoder imgFileDec = new ImageFileDecoder();	
					int loopCounter = 0;
					// Each attempt sleeps 200 ms on the calling thread after a failure, so a file
					// that never decodes blocks for about 10 seconds (50 × 200 ms) before the
					// toast.
					do{
						if(rootOrientation){
							return null;
						}
						
						loopCounter++;
						// The app's own screenshots skip the size check and are always decoded at
						// full size.
						if(selectedImagePath.contains("elnevex_snap")){
							isBigFileCode = 1;
						} else {
							isBigFileCode = imgFileDec.isFileBigPic(selectedImagePath, dm);
						}
						
						
						
						// A code other than 1 or 2 matches no case, leaves editedBitmap null and
						// uses up one attempt.
						switch(isBigFileCode){ // here we check if the loaded file is too big, in which case
										   // we will scale it
						case 2: editedBitmap = imgFileDec.decodeFileBigPic(selectedImagePath, dm);
								 // The toast is shown on each attempt that decodes a big picture,
								 // but such an attempt returns at once if the bitmap is not null.
								 Toast.makeText(mContext, mContext.getString(R.string.the_picture_was_resized_to_speed_up_editing), Toast.LENGTH_LONG).show();
								break;

						case 1: editedBitmap = imgFileDec.decodeFileSmallPic(selectedImagePath); break;
						}
						if(editedBitmap != null){
							return editedBitmap;
						} else {
							// rootOrientation starts false and is reset to false here, so the
							// early return at the top of the loop is never taken.
							rootOrientation = false;
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
                                e.printStackTrace();
							}
						}
					} while(loopCounter != 50);

                    Toast.makeText(mContext, R.string.could_not_open_screenshot_please_retry, Toast.LENGTH_LONG).show();
					return null;

			}
		} else {
			return null;
		}
		
	}
	public static Uri savePic(Bitmap picToSave, String savePath, Boolean fileFormatIsJpg, final int quality, Context cContext, final boolean isTemporary, String fileName){
		Uri savedUri = null;
		if(picToSave == null){
			Toast.makeText(cContext, cContext.getString(R.string.could_not_save_the_pic), Toast.LENGTH_LONG).show();
		} else {
			File root;
			// A null savePath falls back to a folder named after the app in external storage.
			if(savePath == null)
				root = new File(Environment.getExternalStorageDirectory().toString(), cContext.getString(R.string.app_name)); // use external storage provided by Android
			else
				root = new File(savePath);
		    
		    // Both calls create only the last folder level with mkdir, so a missing parent folder
		    // still leaves root absent.
		    checkFileForExistence(root);
            if(!root.exists()) {
            	root.mkdir();
            }
		    
		    OutputStream outStream = null;
		    File file;
		    
		    // File naming has three cases: a given fileName plus ".jpg" or ".png", the first free
		    // numbered default name when fileName is null, or for temporary files one fixed shared
		    // name that is overwritten each time.
		    if(isTemporary == false){
		    			if(fileName != null){
			    			if(fileFormatIsJpg){
								file = new File(root, fileName+ ".jpg");
							} else {
								file = new File(root, fileName+ ".png");
							}
		    			} else {
							int picCounter = 1;
							do {
				    			if(fileFormatIsJpg){
									file = new File(root, cContext.getString(R.string.default_file_name) + picCounter + ".jpg");
								} else {
									file = new File(root, cContext.getString(R.string.default_file_name) + picCounter  + ".png");
								}
								picCounter++;
							} while(file.exists());
		    			}
					    
			     } else {
				    	file = new File(root, cContext.getString(R.string.default_shared_file_name) + ".jpg");
			    }
			    
			    // An old MediaStore entry for an existing file is removed before the file is
			    // overwritten, and the scan broadcast below adds it again.
			    if (file.exists()) {
			    	deleteThumbnail(cContext, file);
	            }
	            
	            
	            try {
	                outStream = new FileOutputStream(file);
	            } catch (FileNotFoundException e) {
                    e.printStackTrace();
	                // Only a failure to open the stream gives null; a later failure in compress,
	                // flush or close is only printed and the Uri is still returned.
	                return null;
	            }
	            
			    // Temporary files use JPEG even when fileFormatIsJpg is false, and their extension
			    // is always ".jpg" to match.
			    if(!isTemporary && !fileFormatIsJpg){ // temporary pics (for sharing) are always JPEG
                    picToSave.compress(Bitmap.CompressFormat.PNG, quality, outStream);
	            } else {
	            	//Save image file
				    picToSave.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
	            }
			    String savedPath=file.getAbsolutePath();
			    try {
				    outStream.flush();
				    outStream.close();
				    	    
	                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                Uri contentUri = Uri.fromFile(file);
	                intent.setData(contentUri);
	                cContext.sendBroadcast(intent);
				 } catch (IOException e) {
                    e.printStackTrace();
	            }
			    // Made from a bare absolute path, so the Uri has no scheme, for example
			    // "/storage/emulated/0/Snap/pic1.png".
			    savedUri = Uri.parse(savedPath);
				}
				return savedUri;
			}
	
	
	/**
	 * Only builds the File object and, if needed, one level of folder; the file itself is not
	 * created and the context is not used.
	 */
	public static File createTempFile(Context cContext, String fileName, String savePath){
		
		File dir = new File(savePath);
		if(!dir.exists()){
			dir.mkdir();
		}
		
		File file = new File(dir, fileName);
		
		return file;
	}
	
	
	
	
	/**
	 * Get Real Path From Gallery Path
	 */
	public static String getPathFromGalleryPath (Uri contentUri, ContentResolver myContentResolver){
		// Returns "" when either argument is null, when the query gives no usable cursor, when the
		// DATA column is missing or when the result has no row.
		String path = "";
		String [] proj      = {MediaStore.Images.Media.DATA};
	
		if (myContentResolver == null || contentUri == null){
			return path;
		}
		Cursor cursor  = myContentResolver.query(contentUri, proj, null, null, null);
		if (cursor != null && cursor.getColumnCount() > 0) // Some devices return an empty Cursor and others return null under unclear conditions.
		{
		    int column_index = cursor.getColumnIndex(proj[0]);
		
		    if (column_index != -1 && cursor.moveToFirst() == true)
		    {
		        /*
		         * If the Uri was pointing to a file, the Cursor should have the one entry pointing to that file.
		         * If the Uri was pointing to a directory or non-existant file, the Cursor will be empty.
		         * The check above is for the latter case.
		         */
		        path = cursor.getString(column_index);

		    }
		}
		if (cursor != null) cursor.close();
		
		return path;
	}
	
	public static Uri getImageContentUri(Context context, File imageFile) {
		Uri uri = null;
		
		// Without the storage permissions no query runs and null is returned.
		if(PermissionUtils.hasPermission(context)) {
			String filePath = imageFile.getAbsolutePath();
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
					MediaStore.Images.Media.DATA + "=? ",
					new String[]{filePath}, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				cursor.close();
                // The content Uri is built by adding the found _ID to the external images base,
                // giving for example ".../images/media/42".
                Uri baseUri = Uri.parse("content://media/external/images/media");
				uri = Uri.withAppendedPath(baseUri, "" + id);
			} else {
				// When no row matches the path, a new row is inserted for an existing file; a
				// missing file leaves uri null.
				if (cursor != null) cursor.close();
				if (imageFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					uri = context.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
		}

		return uri;
	}

	public static void deleteThumbnail(final Context context, final File file){
		// For an existing file with no MediaStore row, getImageContentUri inserts one first, and
		// this delete then removes it again.
		Uri uri = getImageContentUri(context, file);
		if(uri != null){
			context.getContentResolver().delete(uri, null, null);
		}
	}

    public static void deleteThumbnailFromUri(final Context context, final Uri uri){
        if(uri != null){
            context.getContentResolver().delete(uri, null, null);
        }
    }

	
	
	/**
	 * A case-sensitive check of the last four characters: "a.png" and "x.jpg" pass, while "A.JPG",
	 * "b.jpeg" and a bare ".png" of length 4 fail.
	 */
	public static boolean isImageFile(final String path) {
		return 
		(path !=null) && (path.length() > 4) && (
				(path.substring(path.length() - 4, path.length()).equals(".jpg")) || (path.substring(path.length() - 4, path.length()).equals(".png"))
				);
	}

	
	public static void checkFileForExistence(File file){
		
	    if(!file.exists()) {
	    	file.mkdir();
	    }
	    
	}

	/**
	 * Scales only when the pixel count is above 1.1 times the display's; example: 4000x3000
	 * (12.0M) against 1080x1920 (2.07M, limit 2.28M) gives factor 4000 / 1920 ≈ 2.083 and a
	 * 1920x1440 result.
	 */
	public static Bitmap resizePicToDisplaySize(Bitmap newBitmap, DisplayMetrics dvDisplay) {
		float biggestBitmapSize;

		float bmpSize = newBitmap.getWidth() * newBitmap.getHeight();

		float disSize = dvDisplay.widthPixels * dvDisplay.heightPixels;
		if(bmpSize > maxBmpSizeFactor * disSize){

			if(newBitmap.getWidth() > newBitmap.getHeight())
				biggestBitmapSize = newBitmap.getWidth();
			else
				biggestBitmapSize = newBitmap.getHeight();

			float biggestDisplaySize;
			if(dvDisplay.heightPixels > dvDisplay.widthPixels)
				biggestDisplaySize = dvDisplay.heightPixels;
			else
				biggestDisplaySize = dvDisplay.widthPixels;

			float factor = biggestBitmapSize / biggestDisplaySize;
			// A bitmap over the pixel limit whose longest side is still shorter than the
			// display's, such as 1900x1300 against 1920, comes back unchanged.
			if(factor < 1)
				return newBitmap; 
			int width = (int) (newBitmap.getWidth() / factor);
			int height = (int) (newBitmap.getHeight() / factor);

			// The original bitmap is not recycled here, so the caller still owns both bitmaps when
			// a scaled copy is made.
			newBitmap = Bitmap.createScaledBitmap(
                newBitmap,
                width,
                height,
                true
			);

			return newBitmap;
		}

		else
			return newBitmap;
	}
	public String getCurrentPicturePath() {
		return currentPicturePath;
	}
	public void setCurrentPicturePath(String currentPicturePath) {
		this.currentPicturePath = currentPicturePath;
	}
	public int getCurrentPictureOri() {
		return currentPictureOri;
	}
	public void setCurrentPictureOri(int currentPictureOri) {
		this.currentPictureOri = currentPictureOri;
	}
			
	/**
	 * Returns false when no picture is loaded or when a file from elsewhere still exists, and true
	 * both when the app's own screenshot was deleted and when no file could be found at either
	 * path.
	 */
	public boolean discardPic(String screenshotPath, Context cContext){
		boolean returner = true;
		if(currentPicturePath != null && !currentPictureName.equals("") && getEditedBitmap() != null){
			File f = new File(currentPicturePath);
			// If the stored path does not exist, for example because it came from a content Uri,
			// the picture is looked for again in the app's folder in external storage.
			if(!f.exists()){
				// we have to try the elnevex dir save path here
				currentPicturePath = Environment.getExternalStorageDirectory().
						toString() + "/" + cContext.getString(R.string.app_name) + "/"
						+ currentPictureName;
				
				f = new File(currentPicturePath);
				if(!f.exists()){
					return returner;
				}
			}
			// The marker is checked on the full path here, whereas isDiscardable checks only the
			// name.
			if(isPicElnevexSnapPic(currentPicturePath)){
					deleteFile(f);
					Toast.makeText(cContext, cContext.getString(R.string.screenshot_has_been_discarded), Toast.LENGTH_LONG).show();
			} else {
				if(f.exists()){
						returner = false;
				}
			}
		} else {
			returner = false;
		}
			return returner;
	}
	
	public boolean isDiscardable(String screenshotPath, Context cContext){
		boolean returner = false;
		// Looks only in the app's folder in external storage, never at currentPicturePath.
		if(!currentPictureName.equals("") && getEditedBitmap() != null){
			// only the app's own screenshots can be discarded
			if(isPicElnevexSnapPic(currentPictureName)){
				File f = new File(Environment.getExternalStorageDirectory().
						toString(), cContext.getString(R.string.app_name) + "/" + currentPictureName);
					if(f.exists()){
						returner = true;
				}
			}
		}
		return returner;
	}
	
	public boolean deleteFile(File file){
		boolean returner = false;
	    if (file.exists()) {
	        file.delete();
	        // True only means the file existed; the result of delete() is not checked.
	        returner = true;
	    }
	    return returner;
	}

    public void updateGallery(Context mContext, MenuOverlay mOverlay, File f) {

        Uri contentUri = null;

        // From KitKat on, only this file is scanned; older versions send MEDIA_MOUNTED for the
        // parent folder, which asks for a rescan of that whole path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            mContext.sendBroadcast(mediaScanIntent);
        } else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + f.getParent())));
        }

        mOverlay.hide();

    }
		
}
