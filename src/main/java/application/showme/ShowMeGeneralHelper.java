package application.showme;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import application.fileUtils.FileDeleter;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.StorageHelper;
import application.library.models.Campaign;
import application.productmedev.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowMeGeneralHelper {

	// Setup default content dimensions
	public static void setupDefaultContentDimensions(Campaign c, int webservicesHeight, int webservicesWidth) {
		try {

			int virtual_html_height = webservicesHeight;

	        if(c.CountButtons > 0) {

	            if(c.ContentSettings._HideButtons) {
	                // With buttons shown but not hidden, the height stays full; hiding them
	                // shrinks it to 88%, e.g. 1000 becomes 880.
	                virtual_html_height = (int) Math.round((double)webservicesHeight * 0.88);
	            }
	            else {
	               virtual_html_height = Math.round((float) webservicesHeight);
	            }

	        }

	        // The auto-hide preference wins over the 88% cut and restores the full height.
	        if(c.CountButtons > 0 && Prefs.getBoolean(PDec.BTNS_AUTO_HIDE, false)) {
	        	virtual_html_height = Math.round((float) webservicesHeight);
	        }

	        String datajs = Prefs.getString(PDec.DATA_JS, "");
	        // A missing or empty template leaves any existing data.js as it was.
	        if(datajs != null && !datajs.equals("")) {
	            // Only the placeholders _HtmlHeight_ and _HtmlWidth_ are filled in; other text is
	            // written unchanged.
	            datajs = datajs.replace("_HtmlHeight_", String.valueOf(virtual_html_height));
	            datajs = datajs.replace("_HtmlWidth_", String.valueOf(webservicesWidth));

	    		// This overwrites data.js inside the default content folder under the app's files
	    		// directory.
	    		try (FileOutputStream fos = new FileOutputStream(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + StorageHelper.DefaultContentPath + "data.js")) {
	    			fos.write(datajs.getBytes());
	    		}
	        }

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void clearDevice(Context ctx) {
        // Any exception stops the rest of the cleanup without a trace.
        try {

		// Clearing runs when the preference has never been set.
		if(Prefs.getBoolean(PDec.CLEAR_DEVICE_AFTER_TRYME, true)) {
			File sdd = new File("sdcard/DCIM/Camera");
			if (sdd.exists()) {
				for (String s : sdd.list())
				{
					File ff = new File(sdd, s);
					// The MediaStore row is removed before the file, and a failed row delete still
					// lets the file delete go ahead.
					try {
						ctx.getContentResolver().delete(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.Media.DATA + "=?",
								new String[] { ff.getPath() });
					} catch(Exception ex)
					{
						ex.printStackTrace();
					}
					FileDeleter.deleteFile(ff);
				}
			}

			sdd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (sdd.exists()) {
				// "Camera/" is looked up inside "100MEDIA/" when that folder exists
				File media = new File(sdd, "100MEDIA/");
				if (media.exists()) {
					for (String s : media.list())
					{
						File ff = new File(media, s);
						try {
							ctx.getContentResolver().delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA + "=?",
									new String[] { ff.getPath() });
						} catch(Exception ex)
						{
							ex.printStackTrace();
						}
						FileDeleter.deleteFile(ff);
					}
					sdd = media;
				}

				sdd = new File(sdd, "Camera/");
				if (sdd.exists()) {
					for (String s : sdd.list())
					{
						File ff = new File(sdd, s);
						try {
							ctx.getContentResolver().delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA + "=?",
									new String[] { ff.getPath() });
						} catch(Exception ex)
						{
							ex.printStackTrace();
						}
						FileDeleter.deleteFile(ff);
					}
				}
			}
		}

		} catch (Exception ex) {}
	}

}
