/*
 * Describes a button icon and loads it as a Bitmap. It first tries a file named _Name under the
 * app's files directory plus StorageHelper.ButtonIconsPath, and falls back to a bundled drawable
 * resource.
 */
package application.library.models;

import android.content.Context;
import android.graphics.Bitmap;

import application.classlib.BitmapHelper;
import application.helpers.StorageHelper;
import application.productmedev.MyApplication;

import java.io.File;

public class ButtonIcon  {

    public String _Hash;
    public String _Name;
    public String _Path;

    /**
     * Transient, so Gson leaves the decoded image out of its JSON.
     */
    public transient Bitmap bitmap = null;

    /**
     * Two icons match only when both name and hash are equal.
     */
    public boolean compare(ButtonIcon buttonIcon) {
        return _Name.equals(buttonIcon._Name) && _Hash.equals(buttonIcon._Hash);
    }

    public String getFilePath() {
        Context cntx = MyApplication.getAppCntx();
        return cntx.getFilesDir().getAbsolutePath() + StorageHelper.ButtonIconsPath + _Name;
    }
    /**
     * Returns the file only if it exists. Any exception while building or checking the path gives
     * null, which setBitmap treats as no file.
     */
    public File getFile() {
        File f = null;
        try {
            f = new File(getFilePath());
            if (f.exists()) {
                return f;
            }
        } catch (Exception ex) { }
        return null;
    }
    /**
     * Decodes at size by size pixels. Exceptions are swallowed and leave bitmap unchanged, which
     * is null for a freshly made icon.
     */
    public void setBitmap(int resOrDrawable, Context con, int size) {
        try {
            File f = getFile();
            if (f != null){
                bitmap = BitmapHelper.decodeSampledBitmapFromFile(f.getAbsolutePath(), size, size);
            } else {
                bitmap = BitmapHelper.decodeSampledBitmapFromResource(con.getResources(), resOrDrawable, size, size);
            }
        } catch (Exception ex) {}
    }

    /**
     * Names that Campaign looks up among the stored icons for the three built-in buttons.
     */
    public static class IconName {

        public static String TRY_ME = "TryMeIcon.png";
        public static String SOCIAL_MEDIA = "SocialMediaIcon.png";
        public static String ASK_ME = "QuestIcon.png";

    }


}
