/*
 * Builds storage paths for each app packet under the application's internal files directory, and
 * writes or reads a packet's JSON text there. saveAppJson creates the packet folder if needed and
 * overwrites the JSON file. ReadAppJson resolves the same path through getAppPacketPath and reads
 * it back with ReadFile, so both sides agree on where the file lives. Failures come back as false
 * or an empty string rather than as exceptions.
 */
package application.helpers;

import android.content.Context;

import application.classlib.Apps.PmApp;
import application.productmedev.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AppsHelper {

    public static String AppsFolderName = "apps";
    public static String AppPacketFiles = "appPacketFiles";
    public static String AppTemplateFiles = "appTemplateFiles";
    public static String appJsonName = "appJson.js";
    public static String AppDataObjectFiles = "appObjectDataFiles";

    /**
     * Any exception gives false, including a null appObj or null AppPacketJson; the mkdirs result
     * is not checked, so a folder that cannot be made fails later at the write.
     */
    public static boolean saveAppJson(PmApp appObj) {
        try {

            File dirRoot = new File(getAppPacketPath(appObj));
            if (!dirRoot.exists()) {
                dirRoot.mkdirs();
            }
            //save json
            String targetPath = getAppPacketPath(appObj) + appJsonName;

            File fileTarget = new File(targetPath);
            if (!fileTarget.exists()) {
                fileTarget.createNewFile();
            }
            // getBytes() uses the platform default charset, which is UTF-8 on Android and so
            // matches ReadFile's decoding.
            byte[] data = appObj.AppPacketJson.getBytes();
            // The stream truncates any existing content, so the file holds only the new JSON.
            try (FileOutputStream fos = new FileOutputStream(fileTarget)) {
                fos.write(data);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * If path building throws, the initial empty string is returned.
     */
    public static String ReadAppJson(Context context, PmApp app) {
        String value = "";
        try {
            String filePath = getAppPacketPath(app) + appJsonName;
            value = ReadFile(filePath, context);

            return value;
        } catch (Exception ex) {
            return value;
        }
    }

    public static String ReadFile(String path, Context context) {
        try{
            File file=new File(path);
            try (FileInputStream is = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                 BufferedReader bufferedReader = new BufferedReader(isr)) {
                StringBuilder total = new StringBuilder();
                // readLine drops line terminators, so "a\nb" comes back as "ab"; a missing file
                // raises FileNotFoundException, an IOException, and yields "".
                for (String line; (line = bufferedReader.readLine()) != null; ) {
                    total.append(line);
                }
                return total.toString();
            }
        }
        catch (IOException ex){
            return "";
        }
    }

    /**
     * Linear search returning the first app whose PacketID matches, or null for an empty list or
     * no match; a null packetID throws.
     */
    public static PmApp appExistsInList(ArrayList<PmApp> appsList, String packetID) {
        for (PmApp app : appsList) {
            if (packetID.equals(app.PacketID)) {
                return app;
            }
        }
        return null;
    }

    /**
     * For PacketID "p1" this gives filesDir/apps/p1/; the trailing slash lets callers append a
     * file name directly.
     */
    public static String getAppPacketPath(PmApp app) {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + AppsFolderName + "/" + app.PacketID + "/";
    }

    public static String getAppPacketFilesPath(PmApp app) {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + AppsFolderName + "/" + app.PacketID + "/" + AppPacketFiles + "/";
    }

    /**
     * StorageHelper.root and StorageHelper.Apps are joined with no separator, so the layout
     * depends on any slashes those values carry.
     */
    public static String getMyDataAppPacketPath(application.library.models.PmApp app) {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + StorageHelper.root + StorageHelper.Apps + app.getPacketID() + "/";
    }

    public static String getMyDataAppPacketFilesPath(application.library.models.PmApp app) {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + StorageHelper.root + StorageHelper.Apps + app.getPacketID() + "/" + AppPacketFiles + "/";
    }
}
