/*
 * Parses an alarm image record from JSON and maps it to a file under the app's private files
 * directory plus StorageHelper.AlarmPath. The file name is built from the encoded hash and the
 * name.
 */
package application.library.models;

import android.content.Context;

import application.helpers.PmHelper;
import application.helpers.StorageHelper;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

public class AlarmImage  {

    public String _Hash;
    public String _Name;
    public int _No;
    public String _Path;
    public String _Type;

    /**
     * Both the encoded hash and _Name go into the name, with an underscore between them, so the
     * hash is part of what locates the file.
     */
    private String getFileName() {
        return PmHelper.encodeHash(_Hash)+"_"+_Name;
    }
    public String getFilePath() {
        Context cntx = MyApplication.getAppCntx();
        return cntx.getFilesDir().getAbsolutePath() + StorageHelper.AlarmPath + getFileName();
    }

    /**
     * A null or empty string returns null without calling Gson. Otherwise Gson fills the public
     * fields from JSON keys that match the field names.
     */
    public static AlarmImage getAlarmImage(String json) {
        if (json != null && !json.equals("")) {
            Gson gson = new Gson();
            return gson.fromJson(json, AlarmImage.class);
        }
        return  null;
    }

}
