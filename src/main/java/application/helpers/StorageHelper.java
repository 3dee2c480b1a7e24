/*
 * Builds the app's data folder layout from folder names joined under a common root and creates
 * each folder inside the app's files directory. Creation failures go to the caller's
 * SynchronizeCallback. Recursive delete and lone-file checks work on any File.
 */
package application.helpers;

import application.fileUtils.FileDeleter;
import application.productmedev.MyApplication;
import application.synchronize.SynchronizeCallback;

import java.io.File;
import java.util.ArrayList;

public class StorageHelper {


    public static String Media = "Media/";
    public static String Alarm = "Alarm/";
    public static String Htmls = "Htmls/";
    public static String DefaultContent = "DefaultContent/";
    public static String QuestStyle = "QuestStyle/";
    public static String ButtonIcons = "ButtonIcons/";
    public static String Apps = "apps/";
    public static String Overlays = "Overlays/";
    public static String TempOverlays = "TempOverlays/";

    /**
     * The leading slash is not an absolute location here: createDirectories joins these paths onto
     * getFilesDir() with File(parent, child).
     */
    public static String root = "/MyData/";
    public static String MediaPath = root + Media;
    public static String HtmlsPath = root + Htmls;
    /**
     * DefaultContent sits inside the Htmls folder, not directly under root.
     */
    public static String DefaultContentPath = root + Htmls + DefaultContent;
    public static String QuestStylePath = root + QuestStyle;
    public static String ButtonIconsPath = root + ButtonIcons;
    public static String AppsPath = root + Apps;
    public static String OverlaysPath = root + Overlays;
    public static String TempOverlaysPath = root + TempOverlays;
    public static String AlarmPath = root + Alarm;


    /**
     * A new list is built on each call, so callers may modify it freely.
     */
    public static ArrayList<String> getPathsToCreate() {
        ArrayList<String> list = new ArrayList<>();
        list.add(MediaPath);
        list.add(HtmlsPath);
        list.add(QuestStylePath);
        list.add(DefaultContentPath);
        list.add(ButtonIconsPath);
        list.add(AppsPath);
        list.add(OverlaysPath);
        list.add(TempOverlaysPath);
        list.add(AlarmPath);
        return list;
    }

    /**
     * Each path is tried on its own, so one failure does not stop the rest. When mkdirs returns
     * false, the callback gets a null exception.
     */
    public static void createDirectories(SynchronizeCallback callback) {
        for (String item : getPathsToCreate()) {
            try {
                File file = new File(MyApplication.getAppCntx().getFilesDir(), item);
                // Folders that already exist are skipped and report nothing.
                if (!(file.exists())) {
                    boolean created = file.mkdirs();
                    if (!created) {
                        callback.onSyncFailed("createDirectories", item, null);
                    }
                }
            } catch (Exception e) {
                callback.onSyncFailed("createDirectories", item, e);
            }
        }
    }

    /**
     * Deletes file or directory recursively
     *
     * @param content             Can be file or directory
     * @return Returns true if the given file or directory itself was deleted
     */
    public static boolean deleteFileOrDirectoryRecursively(File content) {
        // Children are deleted first so the directory is empty when it is removed. If listFiles
        // returns null, the children are skipped. Results for the children are ignored, and only
        // the top-level result is returned.
        if (content.isDirectory()) {
            File[] list = content.listFiles();

            if (list != null) {
                for (File x : list) {
                    deleteFileOrDirectoryRecursively(x);
                }
            }
        }

        return FileDeleter.deleteFileWithParts(content);
    }

    /**
     * Checks if file is alone in the directory where it exists
     *
     * @param file File to check
     * @return true if file is in a directory with no other files
     */
    public static boolean isFileAloneInDirectory(File file) {
        File directory = file.getParentFile();
        if (directory == null || !directory.isDirectory()) {
            return false;
        } else {
            File[] directoryContentList
                    = directory.listFiles();

            // True only when the parent lists exactly one entry and that entry equals the file.
            // For example, a folder holding just a.txt gives true for a.txt, and false once b.txt
            // is added.
            return directoryContentList != null && directoryContentList.length == 1 && directoryContentList[0].equals(file);
        }
    }
}
