/*
 * Synchronizes the app package named by a playlist item. It finds the matching PmApp, compares its
 * files with those stored in PmAppFileRepository, downloads files and the button icon whose hash
 * differs from disk, saves the package JSON and records everything in the repositories. For PlayMe
 * apps it then pushes the files on through PlayMeHelper when something changed or the last push
 * did not succeed, and keeps that outcome in Prefs. An item with no matching app falls back to a
 * plain file sync when it has a supporting playlist item ID.
 */
package application.synchronize;

import application.helpers.AppsHelper;
import application.helpers.DownloadManager;
import application.helpers.ListComparator;
import application.helpers.PDec;
import application.helpers.PlayMeHelper;
import application.helpers.Prefs;
import application.library.models.PlaylistItem;
import application.library.models.PmApp;
import application.library.models.PmAppFile;
import application.library.repositories.PmAppButtonIconRepository;
import application.library.repositories.PmAppFileRepository;
import application.library.repositories.PmAppRepository;
import application.productmedev.MyApplication;
import application.tvadvisor.TvAdvisorHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PmAppsSync {

    public static boolean synchronize(PlaylistItem playlistItem, ArrayList<PmApp> pmApps, SynchronizeCallback callback) {
        try {
            PmApp pmApp;
            // PAIRME items match on PacketID first and then on PacketSecID; other types match on
            // PacketID only.
            if(playlistItem.Type.equals(PlaylistItem.TYPE.PAIRME.get())){
                pmApp = pmApps.stream().filter(data -> data.getPacketID().equals(playlistItem.getForeignItemID())).findFirst().orElse(null);
                if(pmApp == null)
                {
                    pmApp = pmApps.stream().filter(data -> data.getPacketSecID().equals(playlistItem.getForeignItemID())).findFirst().orElse(null);
                }
            }
            else{
                pmApp = pmApps.stream().filter(data -> data.getPacketID().equals(playlistItem.getForeignItemID())).findFirst().orElse(null);
            }

            if (pmApp != null) {
                pmApp.loadAllFilesWithCategory();
                ArrayList<PmAppFile> deleteFiles = (ArrayList<PmAppFile>) PmAppFileRepository.getByPmApp(pmApp.getPacketID());

                // These are the stored files missing from the current list and the current files
                // missing from the stored list, both compared with PmAppFile::compare; here both
                // lists serve only to set the extraFiles flag.
                List extraFilesToDelete = ListComparator.findExtraItems(deleteFiles, pmApp.AllFiles, PmAppFile::compare);
                ArrayList<PmAppFile> extraFilesToDownload = new ArrayList<>(ListComparator.findExtraItems(pmApp.AllFiles, deleteFiles, PmAppFile::compare));

                boolean jsonChanged, extraFiles;

                jsonChanged = PmAppsSync.handleAppJson(pmApp, callback);
                extraFiles = (extraFilesToDelete != null && !extraFilesToDelete.isEmpty()) || !extraFilesToDownload.isEmpty();

                // A failed download is reported and the loop goes on; only fetched or already
                // current files, and non-file entries, are inserted into the repository.
                for (PmAppFile appFile : pmApp.AllFiles) {
                    if (appFile.isFile) {
                        if (FilesSync.mustDownload(appFile.getFilePath(), appFile._Hash)) {
                            // Takes the directory part of the local path, e.g.
                            // /apps/12/img/logo.png minus logo.png gives /apps/12/img/, and
                            // creates it under the files directory.
                            createPathDirs(appFile._LocalPath.replace(appFile._Name, ""));
                            if (DownloadManager.downloadFile(appFile._Value, appFile.getFilePath(), false, false, false, appFile._Hash, callback, true))
                                PmAppFileRepository.insert(appFile);
                            else {
                                callback.onSyncFailed("PmAppsSync.synchronize", appFile._Value, null);
                            }
                        } else {
                            PmAppFileRepository.insert(appFile);
                        }
                    } else {
                        PmAppFileRepository.insert(appFile);
                    }
                }

                if (pmApp.ButtonIcon != null) {
                    if (FilesSync.mustDownload(pmApp.getButtonIconPath(), pmApp.ButtonIcon._Hash)) {
                        createPathDirs(pmApp.getButtonIconPath().replace(pmApp.ButtonIcon._Name, ""));
                        if (DownloadManager.downloadFile(pmApp.ButtonIcon._Path, pmApp.getButtonIconPath(), false, false, false, pmApp.ButtonIcon._Hash, callback, true))
                            PmAppButtonIconRepository.insert(pmApp.ButtonIcon);
                        else
                            callback.onSyncFailed("PmAppsSync.synchronize", pmApp.ButtonIcon._Path, null);
                    } else {
                        PmAppButtonIconRepository.insert(pmApp.ButtonIcon);
                    }
                }

                TvAdvisorHelper.getTvAdvisorOverlays(null, pmApp, callback);

                // PLAYME_MODE defaults to j; modes b and x skip the push entirely.
                if (pmApp.isPlayMe() && !Prefs.getString(PDec.PLAYME_MODE, "j").equals("b") && !Prefs.getString(PDec.PLAYME_MODE, "j").equals("x")) {
                    // A stored false, or no stored value, forces a push even when nothing changed,
                    // so a failed push is retried on the next sync.
                    if (jsonChanged || extraFiles || !Prefs.getBoolean(PDec.PLAYME_FILES_SEND, false)) {
                        if (PlayMeHelper.sendFiles2Raspberry(null, pmApp, MyApplication.getAppCntx()) == false) {
                            callback.onSyncFailed("PmAppsSync.synchronize.PlayMeHelper.sendFiles2Raspberry", pmApp.getPacketID(), null);
                            Prefs.setPref(PDec.PLAYME_FILES_SEND, false);
                        }
                        else
                        {
                            Prefs.setPref(PDec.PLAYME_FILES_SEND, true);
                        }
                    }
                }
                // The app is saved and true is returned once it is found, even if some file
                // downloads failed.
                PmAppRepository.insert(pmApp);

                return true;
            } else {
                if(playlistItem.getSupportsPlaylistItemID() != null) {
                    // With no matching app, an item that has a supporting playlist item ID is
                    // synced as an ordinary file.
                    return FilesSync.synchronize(playlistItem, callback);
                }
                else {
                    callback.onSyncFailed("PmAppsSync.synchronize", playlistItem.getID() + "_" + playlistItem.getForeignItemID() + "-app not found", null);
                }
            }
        }
        catch (Exception e)
        {
            callback.onSyncFailed("PmAppsSync.synchronize", playlistItem.getID() + "_" + playlistItem.getForeignItemID(), e);
        }

        return false;
    }

    /**
     * Returns whether the JSON on disk differs from the package's AppPacketJson. The read has to
     * happen before saveAppJson overwrites the file. A missing file reads as an empty string, so a
     * first sync counts as changed unless AppPacketJson is empty too.
     */
    private static boolean handleAppJson(PmApp pmApp, SynchronizeCallback callback) {
        boolean appPacketJsonDifference;
        String localJson = readAppJson(pmApp);
        appPacketJsonDifference = localJson.compareTo(pmApp.AppPacketJson) != 0;

        saveAppJson(pmApp, callback);

        return appPacketJsonDifference;
    }

    /**
     * Creates the package folder and the file when they are missing, then writes AppPacketJson
     * using the platform default charset; failures are only reported.
     */
    private static void saveAppJson(PmApp pmApp, SynchronizeCallback callback) {
        try {
            File folder = new File(AppsHelper.getMyDataAppPacketPath(pmApp));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String appJsonPath = AppsHelper.getMyDataAppPacketPath(pmApp) + AppsHelper.appJsonName;
            File myAppJson = new File(appJsonPath);
            if (!myAppJson.exists()) {
                myAppJson.createNewFile();
            }

            try (FileOutputStream outputStream = new FileOutputStream(myAppJson)) {
                outputStream.write(pmApp.AppPacketJson.getBytes());
            }
        }
        catch (Exception e)
        {
            callback.onSyncFailed("PmAppsSync.saveAppJson", pmApp.getPacketID(), e);
        }
    }

    public static String readAppJson(PmApp pmApp) {
        try{
            return readFile(AppsHelper.getMyDataAppPacketPath(pmApp) + AppsHelper.appJsonName);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns the file text decoded as UTF-8, with lines joined and no line breaks kept; any
     * IOException, including a missing file, gives an empty string.
     */
    public static String readFile(String filePath)
    {
        try (FileInputStream fin = new FileInputStream(filePath);
             InputStreamReader inputStreamReader = new InputStreamReader(fin, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(inputStreamReader))
        {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        }
        catch (IOException e)
        {
            return "";
        }
    }

    /**
     * The path is appended to the absolute files directory, so it must begin with a separator to
     * form a subfolder.
     */
    private static void createPathDirs(String path) {
        File dest = new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + path);
        if (!dest.exists()) {
            dest.mkdirs();
        }
    }
}
