/*
 * Prunes HTML content folders in internal storage and their mirror copies in external storage.
 * clearCameraHtmlFolders walks each subfolder of files/<htmlFolderName> whose name lacks the
 * _FINAL suffix and reads config.json from every campaign folder. A subfolder is kept when some
 * config names it and that config's finishMillis is still in the future. Kept folders lose only
 * direct entries older than an hour; the others are deleted recursively, together with their
 * _FINAL sibling and external mirror. The work runs on an AsyncTask, and any exception ends it
 * silently.
 */
package application.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import application.classlib.Campaign;
import application.classlib.CampaignJson;
import application.fileUtils.FileDeleter;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

public class ClearHtmlImgFoldersHelper{

    @SuppressLint("StaticFieldLeak")
    public static void clearCameraHtmlFolders(Context ctx, String htmlFolderName) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Gson gson = new Gson();
                    ArrayList<String> htmlPaths = getHtmlFoldersPaths(ctx, htmlFolderName);
                    ArrayList<String> campaignFolderPaths = getContentCampaignPaths(ctx);
                    getHtmlFoldersPathsSDcard(ctx, htmlFolderName);

                    for (String htmlFolarpth : htmlPaths) {
                        boolean deleteFolder = true;

                        // Every campaign config is reread for each HTML folder; one matching
                        // unexpired config is enough to keep it, and a non-numeric finishMillis
                        // aborts the whole pass through the outer catch.
                        for (String campPth : campaignFolderPaths) {
                            if (dirContainsFile(campPth, "config.json")) {
                                Scanner s = new Scanner(new File(campPth + "/config.json"));
                                String json;
                                try {
                                    // The \\Z delimiter makes next() return the whole file as one
                                    // token.
                                    json = s.useDelimiter("\\Z").next();
                                } finally {
                                    s.close();
                                }
                                HtmlConfig htmlConfig = gson.fromJson(json, HtmlConfig.class);
                                if (new File(htmlFolarpth).getName().equals(htmlConfig.folderName) &&
                                        Calendar.getInstance().getTimeInMillis() < Long.parseLong(htmlConfig.finishMillis))
                                    deleteFolder = false;
                            }
                        }

                        if (deleteFolder) {
                            //no active campaign uses this folder
                            DeleteRecursive(new File(htmlFolarpth));
                            DeleteRecursive(new File(htmlFolarpth + "_FINAL"));
                            // Maps the internal path to its external mirror by swapping the
                            // files-dir prefix, e.g. <filesDir>/html/a becomes
                            // <externalRoot>/html/a.
                            String path2 = htmlFolarpth.replace(ctx.getFilesDir().getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath());
                            DeleteRecursive(new File(path2));
                        } else {
                            DeleteOldFiles(new File(htmlFolarpth));
                            String path2 = htmlFolarpth.replace(ctx.getFilesDir().getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath());
                            DeleteOldFiles(new File(path2));
                        }
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        };
        asyncTask.execute();
    }

    /**
     * Checks direct children only, not recursively, and deletes those whose lastModified is over
     * an hour (3,600,000 ms) old; a lastModified of 0, returned when the time cannot be read,
     * keeps the entry.
     */
    public static void DeleteOldFiles(File fileOrDirectory) {
        File[] elements = fileOrDirectory.listFiles();
        if (elements == null)
            return;
        for(File fil: elements ){
            long modified = fil.lastModified();
            long difference = Calendar.getInstance().getTimeInMillis() - modified;

            if (modified > 0 && difference > 1 * 60 * 60 * 1000) {
                FileDeleter.deleteFile(fil);
            } else {
                Log.d("","");
            }
        }
    }

    /**
     * Deletes children before their parent directory.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        FileDeleter.deleteFile(fileOrDirectory);
    }

    /**
     * True only for a regular file with exactly that name directly inside dirPath; false when the
     * directory is missing.
     */
    public static boolean dirContainsFile(String dirPath, String fileName) {
        File dir = new File(dirPath);

        if (!dir.exists())
            return false;

        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.isFile()) {
                if (file.getName().equals(fileName))
                    return true;
            }
        }

        return false;
    }

    public static ArrayList<String> getHtmlFoldersPaths(Context ctx, String htmlFolderName) {
        String html5FolderPath = ctx.getFilesDir() + "/" + htmlFolderName + "/";
        ArrayList<String> htmlFilesPaths = new ArrayList<>();
        listOfDirs(html5FolderPath, htmlFilesPaths, "_FINAL");
        return htmlFilesPaths;
    }

    public static ArrayList<String> getHtmlFoldersPathsSDcard(Context ctx, String htmlFolderName) {
        String html5FolderPath = Environment.getExternalStorageDirectory() + "/" + htmlFolderName + "/";
        ArrayList<String> htmlFilesPaths2 = new ArrayList<>();
        listOfDirs(html5FolderPath, htmlFilesPaths2, "_FINAL");
        return htmlFilesPaths2;
    }

    /**
     * Builds candidate campaign folders: always files/Content_ first, then files/<name>_ for each
     * campaign, e.g. a campaign named Promo gives files/Promo_.
     */
    public static ArrayList<String> getContentCampaignPaths(Context ctx) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(ctx.getFilesDir() + "/Content_");
        CampaignJson campJason = CampaignJson.ReadJson(ctx);

        if (campJason != null && campJason._Campaigns != null && campJason._Campaigns.size() > 0) {
            for (Campaign cmp : campJason._Campaigns) {
                paths.add(ctx.getFilesDir() + "/" + cmp._Name + "_");
            }
        }

        return paths;
    }

    /**
     * Creates path if missing, then appends to nFilesList the absolute path of each direct
     * subdirectory not ending in wittout_substring; with _FINAL, abc is added and abc_FINAL is
     * skipped.
     */
    public static void listOfDirs(String path, ArrayList<String> nFilesList, String wittout_substring) {
        File f = new File(path);

        if (!f.exists())
            f.mkdirs();

        File[] files = f.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                if (!(file.getAbsolutePath().endsWith(wittout_substring)))
                    nFilesList.add(file.getAbsolutePath());
            }
        }
    }
}
