/*
 * Removes from local storage and the database whatever the latest sync payload no longer contains.
 * executeDeletions takes one entity type at a time: it reads every stored row through that type's
 * repository, gathers the matching objects from the synced Data (campaign children, playlist
 * items, questionnaire children, app files and icons, quest style files, overlays), and has
 * ListComparator pick the stored rows that are absent. It then deletes those rows and, for types
 * that own files, their files or folders too. Each step wrapped in try reports its failure through
 * SynchronizeCallback.onSyncFailed, and the later steps still run. deleteNewSchema and
 * clearAllSqliteTables are separate public entry points that wipe the MyData folder and the listed
 * tables.
 */
package application.synchronize;

import application.classlib.db.CntOverlayTable;
import application.fileUtils.FileDeleter;
import application.helpers.AppsHelper;
import application.helpers.ListComparator;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.helpers.StorageHelper;
import application.helpers.SynchronizeHelper;
import application.library.Data;
import application.library.PmDatabase;
import application.library.models.Answer;
import application.library.models.Campaign;
import application.library.models.CampaignDay;
import application.library.models.CampaignPage;
import application.library.models.CampaignPageTrigger;
import application.library.models.CampaignTime;
import application.library.models.CntOverlay;
import application.library.models.ContentSettings;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.models.PmApp;
import application.library.models.PmAppButtonIcon;
import application.library.models.PmAppFile;
import application.library.models.QuestStyle;
import application.library.models.QuestStyleFile;
import application.library.models.Question;
import application.library.models.Questionnaire;
import application.library.repositories.AnswerRepository;
import application.library.repositories.CampaignDayRepository;
import application.library.repositories.CampaignPageRepository;
import application.library.repositories.CampaignPageTriggerRepository;
import application.library.repositories.CampaignRepository;
import application.library.repositories.CampaignTimeRepository;
import application.library.repositories.CntOverlayRepository;
import application.library.repositories.ContentSettingsRepository;
import application.library.repositories.PlaylistItemRepository;
import application.library.repositories.PlaylistRepository;
import application.library.repositories.PmAppButtonIconRepository;
import application.library.repositories.PmAppFileRepository;
import application.library.repositories.PmAppRepository;
import application.library.repositories.QuestStyleFileRepository;
import application.library.repositories.QuestionRepository;
import application.library.repositories.QuestionnaireRepository;
import application.productmedev.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * All members are static and the class holds no fields, so every call reads current state from the
 * repositories and the app's files directory rather than from anything cached here.
 */
public class DeleteSync {

    /**
     * Callers pass the freshly synced Data; every step compares it against what is stored now, so
     * this should run after the new rows have been written, otherwise newly synced content could
     * be picked as missing.
     */
    public static void executeDeletions(
            Data data,
            SynchronizeCallback callback
    ) {
        // Each delete step below builds its own synced list from data._Campaigns, so the steps do
        // not depend on each other's results and their order only decides which deletions happen
        // first.
        deleteCampaigns(data._Campaigns, callback);
        deleteCampaignPages(data._Campaigns, callback);
        deleteCampaignPageTriggers(data._Campaigns, callback);
        deletePlaylists(data._Campaigns, callback);
        deletePlaylistItems(data._Campaigns, callback);
        deleteCampaignDaysAndTimes(data._Campaigns, callback);
        deleteContentSettings(data._Campaigns, callback);
        deleteQuestionnaires(data._Campaigns, callback);
        deleteQuestions(data._Campaigns, callback);
        deleteAnswers(data._Campaigns, callback);
        // Quest style files come from the single data._QuestStyle object rather than from the
        // campaigns; a null style makes the synced list empty.
        deleteQuestStyleFiles(data._QuestStyle, callback);
        // App files and button icons are handled before the apps themselves, and getAllPmApps is
        // rebuilt for each call from the same campaign list, so both calls see the same set of
        // synced apps.
        deletePmAppFiles(getAllPmApps(data._Campaigns), callback);
        deletePmAppButtonIcon(getAllPmApps(data._Campaigns), callback);
        deletePmApps(data._Campaigns, callback);
        deleteOverlays(data._Overlays, callback);
        // Unlike the steps above, deleteTempHtmlFiles has no try of its own, so an exception there
        // leaves executeDeletions before deleteOldSchema runs.
        deleteTempHtmlFiles();
        // Runs last and swallows every exception, so a failure there is never reported to the
        // callback.
        deleteOldSchema();
    }

    /**
     * Asks SynchronizeHelper for the HTML temp entries under the files directory plus
     * StorageHelper.HtmlsPath, starting from an empty accumulator list, and deletes each returned
     * entry recursively; no database rows are touched.
     */
    private static void deleteTempHtmlFiles() {
        ArrayList<File> htmlFolders = new ArrayList<>(
            SynchronizeHelper.listAllHtmlTempFiles(
                new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.HtmlsPath),
                new ArrayList<>(),
                true
            )
        );

        if (!htmlFolders.isEmpty()) {
            for (File folder : htmlFolders) {
                StorageHelper.deleteFileOrDirectoryRecursively(folder);
            }
        }
    }

    /**
     * Compares only the top-level campaigns; it removes database rows and never touches files,
     * which the later per-type steps handle for their own entities.
     */
    private static void deleteCampaigns(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            ArrayList<Campaign> dbCampaigns = CampaignRepository.getAll();
            // For example, with stored campaigns A, B and C and synced campaigns A and C, only B
            // is returned, provided Campaign::compare matches A and C to their stored rows.
            ArrayList<Campaign> campaignsToDelete = ListComparator.findMissingItems(dbCampaigns, campaigns, Campaign::compare);
            campaignsToDelete.forEach(CampaignRepository::delete);
        } catch (Exception e) {
            // The null id marks a failure of the whole step rather than of one item; a throw
            // partway through forEach leaves the rows already deleted gone and the rest kept.
            callback.onSyncFailed("DeleteSync.deleteCampaigns", null, e);
        }
    }

    private static void deleteCampaignPages(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            ArrayList<CampaignPage> dbPages = CampaignPageRepository.getAll();
            ArrayList<CampaignPage> campaignPages = getAllCampaignPages(campaigns);
            ArrayList<CampaignPage> pagesToDelete = ListComparator.findMissingItems(dbPages, campaignPages, CampaignPage::compare);
            pagesToDelete.forEach(CampaignPageRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteCampaignPages", null, e);
        }
    }

    /**
     * Campaigns whose Pages list is null are skipped instead of failing the stream, so with no
     * synced pages the comparison receives an empty list.
     */
    private static ArrayList<CampaignPage> getAllCampaignPages(ArrayList<Campaign> campaigns) {
        return campaigns
                .stream()
                .filter(c -> c.Pages != null)
                .flatMap(
                        c -> c.Pages.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static void deleteCampaignPageTriggers(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            ArrayList<CampaignPageTrigger> campaignPageTriggers = getAllCampaignPageTriggers(campaigns);
            ArrayList<CampaignPageTrigger> dbPageTriggers = CampaignPageTriggerRepository.getAll();
            ArrayList<CampaignPageTrigger> pageTriggersToDelete = ListComparator.findMissingItems(dbPageTriggers, campaignPageTriggers, CampaignPageTrigger::compare);
            pageTriggersToDelete.forEach(CampaignPageTriggerRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteCampaignPageTriggers", null, e);
        }
    }

    /**
     * Page triggers and button triggers are stored through the same repository, so both lists are
     * merged into one before comparing; leaving either out would make all stored triggers of that
     * kind look missing.
     */
    private static ArrayList<CampaignPageTrigger> getAllCampaignPageTriggers(ArrayList<Campaign> campaigns){
        ArrayList<CampaignPageTrigger> pageTriggers = campaigns
                .stream()
                .filter(c -> c.PageTriggers != null)
                .flatMap(
                        c -> c.PageTriggers.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));

        ArrayList<CampaignPageTrigger> buttonTriggers = campaigns
                .stream()
                .filter(c -> c.ButtonTriggers != null)
                .flatMap(
                        c -> c.ButtonTriggers.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));

        // pageTriggers is a fresh list built by the stream above, so adding to it does not alter
        // any campaign's own lists.
        pageTriggers.addAll(buttonTriggers);
        return pageTriggers;
    }

    private static void deletePlaylists(ArrayList<Campaign> campaigns, SynchronizeCallback callback){
        try {
            ArrayList<Playlist> campaignPlaylists = getAllPlayListsInCampaigns(campaigns);
            ArrayList<Playlist> dbPlaylists = PlaylistRepository.getAll();
            ArrayList<Playlist> playlistsToDelete = ListComparator.findMissingItems(dbPlaylists, campaignPlaylists, Playlist::compare);
            playlistsToDelete.forEach(PlaylistRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deletePlaylists", null, e);
        }
    }

    /**
     * Shared by deletePlaylists and deletePlaylistItems; campaigns with a null Playlists list add
     * nothing.
     */
    private static ArrayList<Playlist> getAllPlayListsInCampaigns(ArrayList<Campaign> campaigns){
        return campaigns
                .stream()
                .filter(c -> c.Playlists != null)
                .flatMap(
                    c -> c.Playlists.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Deletes missing playlist items together with their media file or HTML folder, but leaves the
     * file on disk when a synced item with the same hashed name still needs it.
     */
    private static void deletePlaylistItems(ArrayList<Campaign> campaigns, SynchronizeCallback callback){
        try {
            ArrayList<Playlist> campaignPlaylists = getAllPlayListsInCampaigns(campaigns);
            ArrayList<PlaylistItem> campaignPlaylistItems = getAllPlayListItems(campaignPlaylists);
            ArrayList<PlaylistItem> dbPlaylistItems = PlaylistItemRepository.getAll();
            // Matches by PlaylistItem::getID through findMissingItemsPerformance instead of a
            // compare method, so an item counts as kept only when a synced item has the same ID.
            ArrayList<PlaylistItem> playlistItemsToDelete = ListComparator.findMissingItemsPerformance(dbPlaylistItems, campaignPlaylistItems, PlaylistItem::getID);
            // Only flat media and HTML items own files on disk, so only those synced items are
            // kept to test whether a deleted item's file is still in use.
            ArrayList<PlaylistItem> playlistItems = campaignPlaylistItems.stream()
                    .filter(
                            pi -> PlaylistItem.TYPE.FLAT_MEDIA_TYPES.contains(pi.Type) ||
                                    PlaylistItem.TYPE.HTML.get().equals(pi.Type)
                    )
                    .collect(Collectors.toCollection((ArrayList::new)));

            playlistItemsToDelete.forEach(playlistItem -> {
                // Example: stored item 7 is missing from the sync, but synced item 9 has the same
                // hashed name, so the shared file stays and only row 7 is removed; with no such
                // item the file is deleted as well.
                if(
                    PlaylistItem.TYPE.FLAT_MEDIA_TYPES.contains(playlistItem.Type) &&
                    !getByNameHash(playlistItems, playlistItem) &&
                    playlistItem.getFile() != null
                ){
                    // The null check on getFile guards items that have no file path, which would
                    // otherwise fail inside the recursive delete.
                    StorageHelper.deleteFileOrDirectoryRecursively(playlistItem.getFile());
                }

                // HTML items own a folder rather than a single file; the folder is only removed
                // when it exists and is a directory, so a missing folder is simply skipped.
                if(
                        PlaylistItem.TYPE.HTML.get().equals(playlistItem.Type) &&
                        !getByNameHash(playlistItems, playlistItem)
                ){
                    File htmlFolder = new File(playlistItem.getHtmlFolderPath());
                    if(htmlFolder.exists() && htmlFolder.isDirectory()){
                        StorageHelper.deleteFileOrDirectoryRecursively(htmlFolder);
                    }
                }
                // The row is deleted in every case, whether or not any file was removed.
                PlaylistItemRepository.delete(playlistItem);
            });
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deletePlaylistItems", null, e);
        }
    }

    /**
     * Linear scan that returns true at the first synced item whose compareHashName matches; an
     * empty list returns false, so the caller deletes the file. Cost grows with deleted items
     * times synced items.
     */
    private static boolean getByNameHash(ArrayList<PlaylistItem> playlistItems, PlaylistItem item){
        for (PlaylistItem pi: playlistItems) {
            if(pi.compareHashName(item)){
                return true;
            }
        }
        return false;
    }

    private static ArrayList<PlaylistItem> getAllPlayListItems(ArrayList<Playlist> playlistList){
        return playlistList
                .stream()
                .filter(playlist -> playlist.PlaylistItems != null)
                .flatMap(
                        playlist -> playlist.PlaylistItems.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Days and times share one try, so if day deletion throws, the stale times are not processed
     * in this run; the callback tag names only the days.
     */
    private static void deleteCampaignDaysAndTimes(ArrayList<Campaign> campaigns, SynchronizeCallback callback){
        try {
            ArrayList<CampaignDay> campaignDays = getAllCampaignDays(campaigns);
            ArrayList<CampaignDay> dbCampaignDays = CampaignDayRepository.getAll();
            ArrayList<CampaignDay> daysToDelete = ListComparator.findMissingItems(dbCampaignDays, campaignDays, CampaignDay::compare);
            daysToDelete.forEach(CampaignDayRepository::delete);

            // Times exist only inside synced days, so they are gathered through each campaign's
            // DateTimes and each day's _Times rather than directly from the campaign.
            ArrayList<CampaignTime> campaignTimes = getAllCampaignTimes(campaigns);
            ArrayList<CampaignTime> dbCampaignTimes = CampaignTimeRepository.getAll();
            ArrayList<CampaignTime> timesToDelete = ListComparator.findMissingItems(dbCampaignTimes, campaignTimes, CampaignTime::compare);
            timesToDelete.forEach(CampaignTimeRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteCampaignDays", null, e);
        }
    }

    private static ArrayList<CampaignDay> getAllCampaignDays(ArrayList<Campaign> campaigns){
        return campaigns
                .stream()
                .filter(c -> c.DateTimes != null)
                .flatMap(
                        c -> c.DateTimes.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Null DateTimes lists and null _Times lists are skipped at each level, so a campaign without
     * a schedule adds no times.
     */
    private static ArrayList<CampaignTime> getAllCampaignTimes(ArrayList<Campaign> campaigns){
        ArrayList<CampaignTime> campaignTimes = new ArrayList<>();

        for(Campaign campaign : campaigns){
            if(campaign.DateTimes != null){
                for(CampaignDay campaignDay : campaign.DateTimes){
                    if(campaignDay._Times != null){
                        campaignTimes.addAll(campaignDay._Times);
                    }
                }
            }
        }

        return campaignTimes;
    }

    private static void deleteContentSettings(ArrayList<Campaign> campaigns, SynchronizeCallback callback){
        try {
            ArrayList<ContentSettings> campaignContentSettings = getAllContentSettings(campaigns);
            ArrayList<ContentSettings> dbContentSettings = ContentSettingsRepository.getAll();
            ArrayList<ContentSettings> settingsToDelete = ListComparator.findMissingItems(dbContentSettings, campaignContentSettings, ContentSettings::compare);
            settingsToDelete.forEach(ContentSettingsRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteContentSettings", null, e);
        }
    }

    /**
     * Each campaign carries at most one ContentSettings object, hence map instead of flatMap; null
     * settings are filtered out.
     */
    private static ArrayList<ContentSettings> getAllContentSettings(ArrayList<Campaign> campaigns){
        return campaigns
                .stream()
                .filter(c -> c.ContentSettings != null)
                .map(
                        c -> c.ContentSettings
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Removes each missing overlay's folder and row, then promotes newly downloaded overlay images
     * from the temp folder.
     */
    private static void deleteOverlays(ArrayList<CntOverlay> overlays, SynchronizeCallback callback){
        try {
            ArrayList<CntOverlay> dbOverlays = CntOverlayRepository.getAll();
            for (CntOverlay overlay : ListComparator.findMissingItems(dbOverlays, overlays, CntOverlay::compare)) {
                // The folder is named by the overlay's campaign ID, not by its own ID, so one
                // folder per campaign under StorageHelper.OverlaysPath is removed.
                File directory = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.OverlaysPath + overlay.getCampaignID() + "/");
                if (directory.exists()) {
                    SynchronizeHelper.DeleteRecursive(directory);
                }

                // The inner try lets one failed row delete report that overlay's ID and go on with
                // the rest, instead of ending the loop.
                try {
                    CntOverlayRepository.delete(overlay);
                } catch (Exception ex) {
                    callback.onSyncFailed("OverlaySync.deleteOldOverlays", overlay.getID(), ex);
                }
            }
            // Runs only after the stale overlay folders are gone, so a temp image moved in for a
            // campaign is not removed again by this loop; an earlier throw outside the inner try
            // skips the move.
            moveTempOverlayFolder(callback);
        } catch (Exception e) {
            callback.onSyncFailed("OverlaySync.deleteOldOverlays", null, e);
        }
    }

    /**
     * Moves each temp overlay.png into the matching campaign folder under OverlaysPath, replacing
     * any previous image, then removes the temp folder.
     */
    private static void moveTempOverlayFolder(SynchronizeCallback callback) {
        try {
            File tempSourceDir = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.TempOverlaysPath);
            File resultDestinationDir = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.OverlaysPath);
            // Nothing is moved unless both the temp root and the destination root already exist.
            if(tempSourceDir.exists() && resultDestinationDir.exists()) {


                File[] fileList = tempSourceDir.listFiles();
                //loop through the files
                for (File temp : fileList) {
                    // Only temp folders that contain something are processed; empty ones stay in
                    // place.
                    if(temp.listFiles().length > 0) {
                        String fileName = temp.getName();
                        File olddFile = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.OverlaysPath + fileName + "/overlay.png");
                        // The old image is removed first, since renameTo may fail when the target
                        // file already exists.
                        FileDeleter.deleteFile(olddFile);
                        File destinationDir = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.OverlaysPath + fileName);
                        if (!destinationDir.exists())
                            destinationDir.mkdirs();
                        File sourceFile = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.TempOverlaysPath + fileName + "/overlay.png");
                        File destinationFile = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.OverlaysPath + fileName + "/overlay.png");
                        // A failed rename throws, which ends the whole loop in the outer catch, so
                        // later temp folders are left for a later run.
                        if (!sourceFile.renameTo(destinationFile)) {
                            throw new java.io.IOException("Could not move overlay to " + destinationFile.getPath());
                        }
                        // The temp folder is deleted only after its image has been moved, so a
                        // failed move keeps the downloaded file.
                        File delOveirlayDir = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.TempOverlaysPath + fileName);
                        if (delOveirlayDir.exists()) SynchronizeHelper.DeleteRecursive(delOveirlayDir);
                    }
                }
            }
        } catch (Exception ex) {
            callback.onSyncFailed("OverlaySync.moveTempOverlayFolder", null, ex);
        }
    }

    /**
     * Compares the questionnaires of all campaigns with the stored ones and deletes the missing
     * rows; no files are involved.
     */
    private static void deleteQuestionnaires(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            ArrayList<Questionnaire> questionnaires = getAllQuestionnaires(campaigns);
            ArrayList<Questionnaire> dbQuestionnaires = QuestionnaireRepository.getAll();
            ArrayList<Questionnaire> questionnairesToDelete = ListComparator.findMissingItems(dbQuestionnaires, questionnaires, Questionnaire::compare);
            questionnairesToDelete.forEach(QuestionnaireRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteQuestionnaires", null, e);
        }
    }

    private static ArrayList<Questionnaire> getAllQuestionnaires(ArrayList<Campaign> campaigns) {
        return campaigns
                .stream()
                .filter(c -> c.Questionnaires != null)
                .flatMap(
                        c -> c.Questionnaires.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static void deleteQuestions(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            // Questionnaires are collected again rather than shared with the previous step, so
            // each step stands alone if another one failed.
            ArrayList<Questionnaire> n = getAllQuestionnaires(campaigns);
            ArrayList<Question> questions = getAllQuestions(n);
            ArrayList<Question> dbQuestions = QuestionRepository.getAll();
            ArrayList<Question> questionsToDelete = ListComparator.findMissingItems(dbQuestions, questions, Question::compare);
            questionsToDelete.forEach(QuestionRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteQuestions", null, e);
        }
    }

    /**
     * Questionnaires with a null _Questions list add nothing.
     */
    private static ArrayList<Question> getAllQuestions(ArrayList<Questionnaire> questionnaires) {
        return questionnaires
                .stream()
                .filter(c -> c._Questions != null)
                .flatMap(
                        c -> c._Questions.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same pattern as deleteQuestions, with answers taken from each synced questionnaire's
     * _Answers.
     */
    private static void deleteAnswers(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            ArrayList<Questionnaire> n = getAllQuestionnaires(campaigns);
            ArrayList<Answer> answers = getAllAnswers(n);
            ArrayList<Answer> dbAnswers = AnswerRepository.getAll();
            ArrayList<Answer> answersToDelete = ListComparator.findMissingItems(dbAnswers, answers, Answer::compare);
            answersToDelete.forEach(AnswerRepository::delete);
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteAnswers", null, e);
        }
    }

    private static ArrayList<Answer> getAllAnswers(ArrayList<Questionnaire> questionnaires) {
        return questionnaires
                .stream()
                .filter(c -> c._Answers != null)
                .flatMap(
                        c -> c._Answers.stream()
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Deletes stored quest style files that the synced style no longer lists, along with their
     * files on disk.
     */
    private static void deleteQuestStyleFiles(QuestStyle questStyle, SynchronizeCallback callback) {
        try {
            ArrayList<QuestStyleFile> dbQuestStyleFiles = QuestStyleFileRepository.getAll();
            ArrayList<QuestStyleFile> resultQuestStyleFiles = new ArrayList<>();

            // When the style or its file list is null the synced list stays empty, so every stored
            // style file becomes a candidate for deletion.
            if (questStyle != null && questStyle._Files != null) {
                resultQuestStyleFiles = questStyle._Files;
            }

            ArrayList<QuestStyleFile> filesToDelete = ListComparator.findMissingItems(dbQuestStyleFiles, resultQuestStyleFiles, QuestStyleFile::compare);
            filesToDelete.forEach(f -> {
                File file = new File(f.getFilePath());
                // If the file is the only entry in its folder the whole folder is removed, so
                // deleting the last file leaves no empty directory behind.
                if (StorageHelper.isFileAloneInDirectory(file)) {
                    StorageHelper.deleteFileOrDirectoryRecursively(file.getParentFile());

                } else {
                    StorageHelper.deleteFileOrDirectoryRecursively(file);
                }

                // The row is deleted after the file, so if the file deletion throws, the row stays
                // for a later run.
                QuestStyleFileRepository.delete(f);
            });
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deleteQuestStyleFiles", null, e);
        }
    }

    /**
     * Removes each missing app's packet folder and row; runs after its files and button icons have
     * been handled.
     */
    private static void deletePmApps(ArrayList<Campaign> campaigns, SynchronizeCallback callback) {
        try {
            ArrayList<PmApp> n = getAllPmApps(campaigns);
            ArrayList<PmApp> dbApps = PmAppRepository.getAll();
            ArrayList<PmApp> appsToDelete = ListComparator.findMissingItems(dbApps, n, PmApp::compare);

            appsToDelete.forEach(a -> {
                // The packet folder path comes from AppsHelper.getMyDataAppPacketPath for the
                // stored app.
                StorageHelper.deleteFileOrDirectoryRecursively(new File(AppsHelper.getMyDataAppPacketPath(a)));
                PmAppRepository.delete(a);

                // When the removed app is a TV advisor, its stored overlay statuses preference is
                // cleared to null as well.
                if (a.isTvAdvisor()) {
                    Prefs.setPref(PDec.TV_ADVISOR_OVERLAY_STATUSES, null);
                }
            });
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deletePmApps", null, e);
        }
    }

    /**
     * Campaigns with a null Apps list add nothing; called three times by executeDeletions and
     * deletePmApps.
     */
    private static ArrayList<PmApp> getAllPmApps(ArrayList<Campaign> campaigns) {
        return campaigns
            .stream()
            .filter(c -> c.Apps != null)
            .flatMap(
                c -> c.Apps.stream()
            )
            .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same file-then-row pattern as deleteQuestStyleFiles, applied to the files of the synced
     * apps.
     */
    private static void deletePmAppFiles(ArrayList<PmApp> apps, SynchronizeCallback callback) {
        try {
            ArrayList<PmAppFile> n = getAllPmAppFiles(apps);
            ArrayList<PmAppFile> dbFiles = PmAppFileRepository.getAll();
            ArrayList<PmAppFile> filesToDelete = ListComparator.findMissingItems(dbFiles, n, PmAppFile::compare);
            filesToDelete.forEach(f -> {
                File file = new File(f.getFilePath());
                if (StorageHelper.isFileAloneInDirectory(file)) {
                    StorageHelper.deleteFileOrDirectoryRecursively(file.getParentFile());

                } else {
                    StorageHelper.deleteFileOrDirectoryRecursively(file);
                }

                PmAppFileRepository.delete(f);
            });
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deletePmAppFiles", null, e);
        }
    }

    /**
     * loadAllFilesWithCategory must run before AllFiles is read, since AllFiles is what gets added
     * here for each app.
     */
    private static ArrayList<PmAppFile> getAllPmAppFiles(ArrayList<PmApp> apps) {
        ArrayList<PmAppFile> files = new ArrayList<>();

        for (PmApp app : apps) {
            app.loadAllFilesWithCategory();
            files.addAll(app.AllFiles);
        }
        return files;
    }

    /**
     * Same file-then-row pattern for button icons; each synced app contributes at most one icon.
     */
    private static void deletePmAppButtonIcon(ArrayList<PmApp> apps, SynchronizeCallback callback) {
        try {
            ArrayList<PmAppButtonIcon> n = getAllPmAppButtonIcons(apps);
            ArrayList<PmAppButtonIcon> dbBtnIcons = PmAppButtonIconRepository.getAll();
            ArrayList<PmAppButtonIcon> iconsToDelete = ListComparator.findMissingItems(dbBtnIcons, n, PmAppButtonIcon::compare);
            iconsToDelete.forEach(f -> {
                // Uses the icon's getFile rather than a path string; the parent folder is removed
                // when the icon is its only entry.
                File file = f.getFile();
                if (StorageHelper.isFileAloneInDirectory(file)) {
                    StorageHelper.deleteFileOrDirectoryRecursively(file.getParentFile());
                } else {
                    StorageHelper.deleteFileOrDirectoryRecursively(file);
                }

                PmAppButtonIconRepository.delete(f);
            });
        } catch (Exception e) {
            callback.onSyncFailed("DeleteSync.deletePmAppButtonIcon", null, e);
        }
    }

    private static ArrayList<PmAppButtonIcon> getAllPmAppButtonIcons(ArrayList<PmApp> apps) {
        return apps
            .stream()
            .filter(c -> c.ButtonIcon != null)
            .map(
                a -> a.ButtonIcon
            )
            .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Deletes every top-level entry in the files directory except MyData and the screenshot file,
     * then clears the old overlay table.
     */
    private static void deleteOldSchema(){
        try {
            File[] files = MyApplication.getAppCntx().getFilesDir().listFiles();
            if(files != null){
                for(File file : files){
                    // Comparison is by exact name, so only these two entries survive; anything
                    // else at the top level is removed.
                    if(
                            !file.getName().equals("MyData") &&
                            !file.getName().equals(ScreenShotHelper.SCREENSHOT_FILE_NAME)
                    ){
                        StorageHelper.deleteFileOrDirectoryRecursively(file);
                    }
                }
            }

            // Runs even when files is null, since the table clear is outside the null check.
            CntOverlayTable.deleteAllOverlays();

        } catch (Exception e) {}
    }

    /**
     * Deletes only the MyData entry of the files directory and then clears the tables; exceptions
     * are swallowed, so the caller gets no sign of failure.
     */
    public static void deleteNewSchema(){
        try {
            File[] files = MyApplication.getAppCntx().getFilesDir().listFiles();
            if(files != null){
                for(File file : files){
                    if(
                            file.getName().equals("MyData")
                    ){
                        StorageHelper.deleteFileOrDirectoryRecursively(file);
                    }
                }
            }

            // Skipped if the file deletion throws, because both share the same try.
            clearAllSqliteTables();
        } catch (Exception e) {}
    }

    /**
     * Clears the listed tables through each DAO's deleteAll; it has no try, so an exception from a
     * DAO stops the remaining clears and reaches the caller.
     */
    public static void clearAllSqliteTables(){
        PmDatabase.getInstance(MyApplication.getAppCntx()).answerDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).buttonIconDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignTimeDao().deleteAll();
        // Campaign days are removed row by row through the repository rather than with a DAO
        // deleteAll.
        CampaignDayRepository.getAll().forEach(CampaignDayRepository::delete);
        PmDatabase.getInstance(MyApplication.getAppCntx()).cntOverlayDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).contentSettingsDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppButtonIconDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppFileDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).questionDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).questionnaireDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleDao().deleteAll();
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleFileDao().deleteAll();
    }

}
