/*
 * Brings the device's local files and settings into line with the content the server sends, as a
 * background task. doInBackground gets a DeviceData, then handles default content, quest style,
 * main content, button icons, each campaign, apps and overlays in that order. Each step downloads
 * what changed into the app's files directory and queues removals in filestodelete, which
 * DeleteOldFiles works through at the end. A failing step clears the shared flag syncSuccedded
 * instead of stopping the run. On the UI thread onPostExecute calls SynchronizeCompleted, which
 * publishes unpacked HTML, writes preferences and records the sync time only if the flag stayed
 * true.
 */
package application.servicehandlers;

import RalvoNor.SynchronizeDataRequest;
import RalvoNor.SynchronizeResponse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import application.classlib.Apps.AppsJson;
import application.classlib.Apps.PmApp;
import application.library.models.PmAppFile;
import application.classlib.Apps.TvAdvisor.TvAdvisorOverlayStatus;
import application.library.models.ButtonIcon;
import application.classlib.ButtonIconsJson;
import application.classlib.Campaign;
import application.classlib.CampaignJson;
import application.classlib.Content;
import application.classlib.ContentSettings;
import application.classlib.Device;
import application.classlib.DeviceData;
import application.classlib.Files2Delete;
import application.classlib.Media;
import application.classlib.MediaXml;
import application.classlib.PairedDevice;
import application.classlib.PmUser;
import application.classlib.QuestStyle;
import application.library.models.QuestStyleFile;
import application.classlib.Questionnaire;
import application.classlib.QuestionnarieXml;
import application.classlib.UiSettings;
import application.classlib.db.CntOverlayTable;
import application.defaultcontent.DefaultContent;
import application.defaultcontent.TemplateFile;
import application.fileUtils.FileDeleter;
import application.helpers.AppsHelper;
import application.helpers.DownloadManager;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.PDec;
import application.helpers.PlayMeHelper;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.SynchronizeHelper;
import application.overlay.CntOverlay;
import application.overlay.DeleteOverlayFileRequest;
import application.overlay.DeviceOverlayFile;
import application.overlay.GetOverlayFileRequest;
import application.overlay.GetOverlayFileResponse;
import application.productme.R;
import application.productmedev.MyApplication;
import application.services.ProductMeService;
import application.synchronize.DeleteSync;
import application.synchronize.SynchronizeCallback;
import application.tvadvisor.TvAdvisorHelper;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import networking.ServerLib;

/**
 * Runs as an AsyncTask. The three String params are copied into the sync request as its second,
 * third and sixth arguments, so at least three must be passed. The result is the main content's
 * media list, or null on failure. It implements SynchronizeCallback because it passes itself to
 * DownloadManager and TvAdvisorHelper, which report failed downloads through onSyncFailed.
 */
public class Synchronize extends AsyncTask<String, Integer, ArrayList<Media>> implements SynchronizeCallback {


    /**
     * Set in doInBackground and read in onPostExecute, where it decides whether an empty media
     * list still counts as something to show.
     */
    boolean hasDefaultContent = false;
    /**
     * Created anew at the start of each run that got device data. The handlers append to it, and
     * DeleteOldFiles consumes it. It is null until then, so the handlers cannot be called on their
     * own before doInBackground reaches that point.
     */
    ArrayList<Files2Delete> filestodelete;
    /**
     * The installed package's versionCode as text, sent with each sync request; it stays empty if
     * the package lookup fails.
     */
    String VersionCode = "";
    /**
     * Starts true and only ever becomes false here; any step may clear it. SynchronizeCompleted
     * reads it to decide whether the last-sync timestamp is committed and reported.
     */
    public boolean syncSuccedded = true;
    /**
     * Read from preferences at the start of each run. When true, every download URL is rebuilt to
     * point at ProductMeService.bestServerAddress instead of the path the server sent.
     */
    boolean syncLocal = false;
    Device device;
    PmUser pmuser;
    /**
     * Both folders are relative to the files directory and end in a slash, so a content name can
     * be appended directly, as in "Overlays/" + name + "/overlay.png".
     */
    public static String OVERLAYS_FOLDER = "Overlays/";
    /**
     * New overlay images land here first and are moved into OVERLAYS_FOLDER by
     * moveTempOverlayFolder only after stale overlays were removed.
     */
    public static String TEMP_OVERLAYS_FOLDER = "TempOverlays/";
    /**
     * When not null, its oldDeviceData is synchronized and no server is called.
     */
    SynchronizeResponse syncResponse = null;

    /**
     * Looks up the package versionCode once. A missing package marks the sync as failed from the
     * start, but the task can still run and do its file work.
     */
    public Synchronize(PmUser _pmuser, Device _device, SynchronizeResponse _syncResponse) {
        device = _device;
        pmuser = _pmuser;
        syncResponse = _syncResponse;
        try {
            PackageManager manager = MyApplication.getAppCntx().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.getAppCntx().getPackageName(), 0);
            VersionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            syncSuccedded = false;
        }
    }

    /**
     * Only marks the run as failed; the packet id, path and exception are not used, so one failed
     * download is enough to keep the timestamp from advancing.
     */
    @Override
    public void onSyncFailed(String appPacketID, String path, Exception e) {
        syncSuccedded = false;
    }

    // Call server
    @Override
    protected ArrayList<Media> doInBackground(String... params) {
        // Any exception thrown below, for example from a null list in the received data, lands in
        // the catch at the end: the run is marked failed and null is returned, so onPostExecute
        // will not call SynchronizeCompleted.
        try {
            DeviceData deviceData;
            // The data source is chosen in this order: a response passed to the constructor, then
            // the local server when ServerLib.checkBestServer() is true, otherwise the cloud. Both
            // server calls return null on any error.
            if(syncResponse != null){
                deviceData = syncResponse.oldDeviceData;
            }
            else if(ServerLib.checkBestServer())
                deviceData = callLocal(params);
            else
                deviceData = callCloud(params);

            // Null device data skips all file work and falls through to the failure mark below,
            // returning null.
            if (deviceData != null) {

                filestodelete = new ArrayList<>();

                // Read before any handler runs, because every handler and downloadAppFiles builds
                // URLs from this flag.
                syncLocal = Prefs.getBoolean(PDec.SYNC_LOCALLY, false);

                // The tile is turned back into JSON with Gson and stored as a preference; when
                // there is no tile, the stored value from an earlier sync is left unchanged.
                if(deviceData._VideoWallTile != null){
                    Gson gson = new Gson();
                    String _VideoWallTileJson = gson.toJson(deviceData._VideoWallTile);
                    if(_VideoWallTileJson != null && !_VideoWallTileJson.isEmpty()){
                        Prefs.setPref(PDec.VIDEO_WALL_TILE,_VideoWallTileJson);
                    }
                }

                //region Default Content
                DefaultContent defContent = deviceData._DefaultContent;
                // Default content counts only when it has both template files and JsData.
                // Otherwise GetDefaultContent is not called, so no old template files are queued
                // for removal on this run.
                if(defContent._TemplateFiles == null || defContent._TemplateFiles.isEmpty()||
                        defContent._JsData == null || defContent._JsData.isEmpty()){
                    hasDefaultContent = false;
                }
                else {
                    hasDefaultContent = GetDefaultContent(defContent);
                }
                //endregion

                //region Quest Style
                QuestStyle qStyle = deviceData._QuestStyle;
                // Called even for null, because GetQuestStyle uses null to queue the old style
                // files for removal.
                GetQuestStyle(qStyle);
                //endregion


                //region Content
                Content cnt = deviceData._Content;

                //region Content Media Files

                ArrayList<Media> mediaFiles = cnt._Media;
                // Main content files get the prefix "Content_" so they can share the files
                // directory with campaign files; "intro.mp4" is stored as "Content_intro.mp4". The
                // Media objects themselves are renamed, so the list returned at the end carries
                // the prefixed names.
                MediaXml MediaXml = new MediaXml();
                MediaXml._Files = mediaFiles;
                for (Media file:MediaXml._Files) {
                    file._Name = "Content_" + file._Name;
                }
                HandleMedia(MediaXml,"Content_");
                //endregion


                //region Content Questionnarie
                ArrayList<Questionnaire> cntQuest = cnt._Questionnaires;
                // Each settings file is either rewritten with the prefix or deleted, so the files
                // on disk always match what this sync sent; a failed save marks the run failed but
                // does not stop it.
                if (cntQuest != null && !cntQuest.isEmpty()) {
                    QuestionnarieXml QuestXml = new QuestionnarieXml();
                    QuestXml.Questionnaries = cntQuest;
                    if (!QuestXml.SaveXml(MyApplication.getAppCntx(),"Content_"))
                        syncSuccedded = false;
                } else {
                    FileDeleter.deleteFile(    new File(MyApplication.getAppCntx().getFilesDir(), "Content_" + "QuestionnarieXml.txt"));
                }
                //endregion


                //region Content Uisettings
                UiSettings cntUiSttngs = cnt._UiSettings;
                if (cntUiSttngs != null) {
                    if (!cntUiSttngs.SaveXml(MyApplication.getAppCntx(),"Content_" ))
                        syncSuccedded = false;
                } else {
                    FileDeleter.deleteFile(   new File(MyApplication.getAppCntx().getFilesDir(), "Content_" + "UiSettings.txt"));
                }
                //endregion


                //region Content content Settings
                ContentSettings cntSettings = cnt._ContentSettings;
                if (cntSettings != null) {
                    // The settings file is given the content's name before it is saved.
                    cntSettings._ContentName = cnt._Name;
                    if (!cntSettings.SaveJson(MyApplication.getAppCntx(),"Content_"))
                        syncSuccedded = false;
                } else {
                    FileDeleter.deleteFile(   new File(MyApplication.getAppCntx().getFilesDir(), "Content_" + "ContentSettings.txt"));
                }
                //endregion


                //region Button Icons.
                ButtonIconsJson btnIcons = new ButtonIconsJson();
                btnIcons._ButtonIcons = deviceData._ButtonIcons;
                HandleButtonIcons(btnIcons);
                //endregion

                //endregion


                //region Campaigns
                ArrayList<Campaign> cmpgns = deviceData._Campaigns;
                // The campaign list saved by the previous sync is read before it is overwritten
                // below, so that campaigns the server dropped can still be found.
                CampaignJson oldCmpg = CampaignJson.ReadJson(MyApplication.getAppCntx());
                if (cmpgns != null && !cmpgns.isEmpty()) {

                    //region Check files to delete
                    if (oldCmpg != null && oldCmpg._Campaigns != null && !oldCmpg._Campaigns.isEmpty()) {
                        // Campaigns are matched by name only. An old campaign whose name is
                        // missing from the new list is queued whole, and DeleteOldFiles then
                        // removes its folder and every file starting with its prefix.
                        for (Campaign c1 : oldCmpg._Campaigns) {
                            boolean exist_
                                    = false;
                            for (Campaign c : cmpgns) {
                                if (c1._Name.equals(c._Name)) {
                                    exist_= true;
                                    break;
                                }
                            }
                            if (!exist_) {
                                Files2Delete f2d = new Files2Delete(null, null, null, null, c1, null);
                                filestodelete.add(f2d);
                            }
                        }
                    }
                    //endregion

                    for (Campaign cmp : cmpgns) {


                        //region Media files

                        ArrayList<Media> Cmediafiles = cmp._Media;
                        // A campaign's prefix is its name plus "_": for campaign "Summer",
                        // "clip.mp4" becomes "Summer_clip.mp4", and its HTML is unpacked into
                        // "Summer_Temp" before SynchronizeCompleted moves it to "Summer_".
                        MediaXml cMediaXml = new MediaXml();
                        cMediaXml._Files = Cmediafiles;
                        for (Media file:cMediaXml._Files) {
                            file._Name = cmp._Name+"_"+file._Name;
                        }
                        HandleMedia(cMediaXml, cmp._Name+"_");
                        //endregion


                        //region Questionnarie
                        ArrayList<Questionnaire> cmpgQuest = cmp._Questionnaires;
                        if (cmpgQuest != null && !cmpgQuest.isEmpty()) {

                            QuestionnarieXml QuestXml1 = new QuestionnarieXml();
                            QuestXml1.Questionnaries = cmpgQuest;
                            if (!QuestXml1.SaveXml(MyApplication.getAppCntx(),cmp._Name+"_"))
                                syncSuccedded = false;

                        } else {
                            FileDeleter.deleteFile(    new File(MyApplication.getAppCntx().getFilesDir(), cmp._Name+"_" + "QuestionnarieXml.txt"));
                        }
                        //endregion


                        //region Uisettings
                        UiSettings uiSttngs = cmp._UiSettings;
                        if (uiSttngs != null) {
                            if (!uiSttngs.SaveXml(MyApplication.getAppCntx(),cmp._Name+"_" ))
                                syncSuccedded = false;
                        } else {
                            FileDeleter.deleteFile(   new File(MyApplication.getAppCntx().getFilesDir(), cmp._Name+"_" + "UiSettings.txt"));
                        }
                        //endregion


                        //region Content content Settings
                        ContentSettings cmpgSettings = cmp._CampaignSettings;
                        if (cmpgSettings != null) {
                            cmpgSettings._ContentName = cmp._Name;
                            if (!cmpgSettings.SaveJson(MyApplication.getAppCntx(),cmp._Name+"_"))
                                syncSuccedded = false;
                        } else {
                            FileDeleter.deleteFile(   new File(MyApplication.getAppCntx().getFilesDir(), cmp._Name+"_" + "ContentSettings.txt"));
                        }
                        //endregion



                        //region Start Page
                        if(cmp._HtmlStartPage != null && !cmp._HtmlStartPage.isEmpty()){

                            // The start page is stored under a preference whose key is the
                            // campaign's prefix, as "Content_" is used for the main content below.
                            Prefs.setPref(cmp._Name+"_",cmp._HtmlStartPage);
                        }
                        //endregion

                        //Get Apps & Packets
                        GetPmApps(cmp._Apps,cmp._Name);

                    }

                    // The campaign list is saved only after every campaign was handled;
                    // SynchronizeCompleted later reads this file to find the HTML folders to
                    // publish.
                    CampaignJson Cjson = new CampaignJson();
                    Cjson._Campaigns = cmpgns;
                    if (!Cjson.SaveJson(MyApplication.getAppCntx()))
                        syncSuccedded = false;
                } else {

                    // With no campaigns received, every old campaign is queued for removal and the
                    // saved campaign list is deleted.
                    if (oldCmpg != null && oldCmpg._Campaigns != null && !oldCmpg._Campaigns.isEmpty()) {
                        for (Campaign c : oldCmpg._Campaigns) {
                            Files2Delete f2d = new Files2Delete(null, null, null, null, c, null);
                            filestodelete.add(f2d);
                        }
                    }

                    FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), "CampaignJson.txt"));
                }
                //endregion

                if(cnt._HtmlStartPage != null && !cnt._HtmlStartPage.isEmpty()){

                    Prefs.setPref("Content_",cnt._HtmlStartPage);
                }

                //Get Apps & Packets
                GetPmApps(cnt._Apps,"Content");


                //Overlays
                if(!GetOverlays(deviceData))
                    syncSuccedded = false;

                // Runs after all handlers, so that every download has been tried before the queued
                // files, the overlays no longer sent, and the items DeleteSync handles are
                // removed.
                DeleteOldFiles(deviceData);

                // Only the main content's media decide the result; campaign media never change
                // what onPostExecute sees.
                return MediaXml._Files;
            }

            syncSuccedded = false;
        } catch (Exception ex) {
            syncSuccedded = false;
            return null;
        }

        return null;
    }

    /**
     * Posts the request JSON as the form field "data" to the local server's /synchronizeData and
     * parses the reply with Gson. An empty reply or any exception, such as fewer than three
     * params, returns null, which doInBackground treats as a failed sync.
     */
    private DeviceData callLocal(String... params) {
        try {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
            HashMap<String, String> data_to_post = new HashMap<>();
            boolean product_selected = Prefs.getBoolean(PDec.PRODUCT_SELECTED,false);
            String pairedDeviceId = PairedDevice.getPairedDeviceID();
            ArrayList<TvAdvisorOverlayStatus> statuses_items = TvAdvisorOverlayStatus.GetStatuses();
            SynchronizeDataRequest s_req = new SynchronizeDataRequest(String.valueOf(0),params[0],
                    params[1],pairedDeviceId,product_selected,params[2],VersionCode,environment, PmHelper.GetTimeInMillisNow(),
                    PmHelper.isJalroLia(),TvAdvisorHelper.GetKeyForTvAdvisorLicense(),statuses_items);

            String req_json = s_req.getJson();
            data_to_post.put("data",req_json);

            String ret=ServerLib.callWebService(ProductMeService.bestServerAddress.ip+"/synchronizeData", data_to_post,true);
            if (!ret.isEmpty()) {
                Gson gson = new Gson();
                return gson.fromJson(ret, DeviceData.class);
            }
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST","Synchronize local----------"+ex.getMessage());
        }
        return null;
    }

    /**
     * Posts the request JSON to the clients server's SynchronizeData endpoint with the shared base
     * headers and two 300000 ms (five minute) timeouts. Any exception is logged and returns null.
     */
    private DeviceData callCloud(String... params){
        try {
        String mUrl = ServiceHandlersHelper.getClientsServerUrl() + "SynchronizeData";

        String postData = createRequest(params);

        HttpResponse responseHttp = HttpHelper.makeHttpRequest(mUrl, "POST", ServiceHandlersHelper.getBaseHeaders(), postData,
                300000,300000);

        Gson gson = new Gson();
        return gson.fromJson(responseHttp.getResponseBody(), DeviceData.class);
        }catch (Exception e){
            Log.d("SERVER_REQUEST","Synchronize----------"+e.getMessage());
            return null;
        }
    }

    /**
     * Builds the same request as callLocal: application code "0", params[0], params[1], the paired
     * device id, the product-selected flag, params[2], the version code, the environment resource,
     * the current time in milliseconds and the TV advisor data. It returns the request's JSON.
     */
    private String createRequest(String... params){
        String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
        boolean product_selected = Prefs.getBoolean(PDec.PRODUCT_SELECTED,false);
        String pairedDeviceId =  PairedDevice.getPairedDeviceID();
        ArrayList<TvAdvisorOverlayStatus> statuses_items = TvAdvisorOverlayStatus.GetStatuses();
        SynchronizeDataRequest s_req = new SynchronizeDataRequest(String.valueOf(0),params[0],
                params[1],pairedDeviceId,product_selected,params[2],VersionCode,environment, PmHelper.GetTimeInMillisNow(),
                PmHelper.isJalroLia(),TvAdvisorHelper.GetKeyForTvAdvisorLicense(),statuses_items);

        return s_req.getJson();

    }

    /**
     * Deletes depth first, removing children before their directory, because a directory generally
     * has to be empty before it can be deleted.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        FileDeleter.deleteFile(fileOrDirectory);
    }


    /**
     * Always stops the music service and re-enables the sync UI, even after a failure. A null
     * result ends here. An empty list completes only when default content exists, and otherwise
     * reports NoMediaFound. A non-empty list always completes and passes on whether default
     * content exists.
     */
    @Override
    protected void onPostExecute(ArrayList<Media> s) {
        PmHelper.SendBroadcast("MusicAction", "STOP", "MUSIC_SERVICE_NOTIFICATION");
        PmHelper.SendBroadcast("Notification","SyncUiEnable","MAIN_ACTIVITY_NOTIFICATION");

        if (s != null) {
            if (s.isEmpty()) {
                if(hasDefaultContent){
                    SynchronizeCompleted(true);
                }
                else{
                    PmHelper.SendBroadcast("Notification","NoMediaFound","MAIN_ACTIVITY_NOTIFICATION");
                }
            } else {
                SynchronizeCompleted(hasDefaultContent);
            }
        }
    }
    /**
     * Publishes the HTML unpacked during the sync for each saved campaign and for the main
     * content. A "<prefix>Temp" folder is renamed to "<prefix>" when that folder does not exist
     * yet; otherwise its entries are merged in by moveUnpackedHtml. It then stores preferences and
     * starts the show whether or not the sync succeeded.
     */
    public void SynchronizeCompleted(boolean hasDefContent) {

        CampaignJson cmpgJson = CampaignJson.ReadJson(MyApplication.getAppCntx());
        if(cmpgJson != null && cmpgJson._Campaigns != null){
            for (Campaign cmpg:cmpgJson._Campaigns) {

                // Campaigns come from the list doInBackground just saved, so a campaign dropped on
                // this sync is no longer published here.
                File f =new File(MyApplication.getAppCntx().getFilesDir()+"/"+cmpg._Name+"_");
                if(!f.exists()){
                    File ftemp = new File(MyApplication.getAppCntx().getFilesDir()+"/"+cmpg._Name+"_Temp");
                    if(ftemp.exists()){
                        ftemp.renameTo(f);
                    }
                }
                else
                    moveUnpackedHtml(new File(MyApplication.getAppCntx().getFilesDir()+"/"+cmpg._Name+"_Temp"), f);
            }

        }
        File f =new File(MyApplication.getAppCntx().getFilesDir()+"/Content_");
        if(!f.exists()){
            File ftemp = new File(MyApplication.getAppCntx().getFilesDir()+"/Content_Temp");
            if(ftemp.exists()){
                ftemp.renameTo(f);
            }
        }
        else
            moveUnpackedHtml(new File(MyApplication.getAppCntx().getFilesDir()+"/Content_Temp"), f);

        Prefs.setPref(PDec.VIDEO_ERROR_NOTIF, false);
        // Stored on every completion, so an empty media list without default content never reaches
        // this point and keeps the earlier value.
        Prefs.setPref(PDec.HAS_DEFAULT_CONTENT,hasDefContent);

        // The timestamp is committed only when every step succeeded. LAST_SYNC_TIMESTAMP_TEMP, or
        // "0" when unset, becomes LAST_SYNC_TIMESTAMP and is reported with the branch and device
        // ids, so a failed sync is fetched again next time from the same point.
        if(syncSuccedded) {
            String lastSyncTS = Prefs.getString(PDec.LAST_SYNC_TIMESTAMP_TEMP, "0");
            Prefs.setPref(PDec.LAST_SYNC_TIMESTAMP, lastSyncTS);
            UpdateLastSync update = new UpdateLastSync();
            update.execute(new String[]{pmuser._BranchID,device._ID,lastSyncTS});
        }

        // The show is started even after a partial failure, using whatever files are now on disk.
        PmHelper.startShowMe();

    }
    /**
     * An HTML file updated under its old name keeps the folder it was unpacked to, so what was
     * unpacked into the temporary folder replaces the entries of the same name there.
     */
    private void moveUnpackedHtml(File ftemp, File f) {
        // listFiles gives null when the temporary folder does not exist, in which case there is
        // nothing to merge.
        File[] unpacked = ftemp.listFiles();
        if (unpacked == null)
            return;
        for (File entry : unpacked) {
            File old = new File(f, entry.getName());
            // The old entry of the same name is removed first so the rename has a free target.
            SynchronizeHelper.DeleteRecursive(old);
            entry.renameTo(old);
        }
        // The temporary folder is removed afterwards, together with any entry whose rename did not
        // take place.
        SynchronizeHelper.DeleteRecursive(ftemp);
    }

    /**
     * Each queued entry carries one kind of removal, and the else-if chain takes the first
     * non-null one in this order: default content files, a campaign, media files, app files. Stale
     * overlays and DeleteSync's items are handled after the queue on every call.
     */
    public void DeleteOldFiles(DeviceData deviceData) {
        for (Files2Delete f2d : filestodelete) {
            if (f2d._DefContentFiles != null) {
                for (TemplateFile file : f2d._DefContentFiles) {
                    // Here _SubFolder is already the absolute default content folder ending in
                    // "/", so the name is appended directly.
                    File mediafile = new File(f2d._SubFolder + file._Name);
                    FileDeleter.deleteFile(mediafile);
                }
            } else if (f2d._Campaign != null) {
                // A campaign's folder "<name>_" is removed, then every entry in the files
                // directory whose name starts with "<name>_": its media, settings, saved lists and
                // its "<name>_Temp" folder.
                File mediafile = new File(MyApplication.getAppCntx().getFilesDir() + "/" + f2d._Campaign._Name+"_");
                SynchronizeHelper.DeleteRecursive(mediafile);
                String dir= String.valueOf(MyApplication.getAppCntx().getFilesDir());
                File fdir = new File(dir);
                for (File file: fdir.listFiles()) {
                    if(file.getName().startsWith(f2d._Campaign._Name+"_")){
                        FileDeleter.deleteFileWithParts(file);
                    }
                }
            } else if (f2d._Files != null) {
                for (Media file : f2d._Files) {
                    // Non-HTML media are deleted by their prefixed name. HTML media were unpacked
                    // into the prefix folder named by _SubFolder, so that whole folder is removed
                    // along with any archive left under that path.
                    if (!file._Type.equals("Html")) {
                        File mediafile = new File(MyApplication.getAppCntx().getFilesDir() + "/" + file._Name);
                        FileDeleter.deleteFileWithParts(mediafile);
                    } else {
                        File fldr = new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + f2d._SubFolder);
                        SynchronizeHelper.DeleteRecursive(fldr);
                        File zfile = new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + f2d._SubFolder + file._Name);
                        FileDeleter.deleteFileWithParts(zfile);
                    }
                }
            } else if (f2d._AppFiles != null) {
                // Only app files still on disk are deleted. Each file's folder is found by cutting
                // its name out of _LocalPath, and empty parent folders are then removed up to the
                // app's root folder for that file kind.
                for (PmAppFile file : f2d._AppFiles) {
                    File appfile = new File(MyApplication.getAppCntx().getFilesDir() + "/" + file._LocalPath);
                    if (appfile.exists()) {
                        FileDeleter.deleteFileWithParts(appfile);
                        deleteAppFileEmptyParentFolders(MyApplication.getAppCntx().getFilesDir() + "/" + file._LocalPath.replace(file._Name,""), AppsHelper.getAppPacketPath(f2d._PmAppOfAppFiles)+f2d._AppFilesRootFolder);
                    }
                }
            }
        }
        if ( deviceData != null ){
            deleteOldOverlays(deviceData._Overlays);
        }
        DeleteSync.deleteNewSchema();
    }

    /**
     * The saved list "<prefix>_" + AppsJsonFilename holds the apps of the previous sync for this
     * content or campaign. Apps that are no longer sent lose their packet folder. Kept apps are
     * downloaded as a diff against their old entry. New apps, or all apps when no old list can be
     * read, are downloaded in full. When no apps arrive, every old app's packet folder is deleted.
     */
    public void GetPmApps(ArrayList<PmApp> rcvApps, String prefix) {
        AppsJson oldApps;
        AppsJson rcv_apps_json = new AppsJson();
        rcv_apps_json.Apps = rcvApps;
        if (rcvApps != null && !rcvApps.isEmpty()) {
            if (PmHelper.FileExist(prefix + "_" + AppsJson.AppsJsonFilename, MyApplication.getAppCntx())) {
                oldApps = AppsJson.ReadJson(MyApplication.getAppCntx(),prefix+"_");
                if (oldApps != null && oldApps.Apps != null) { // check for deleted apps or packets
                    for (PmApp oldapp : oldApps.Apps) {
                        // Apps are matched by PacketID. Removing a TV advisor app also clears the
                        // stored TV advisor overlay statuses.
                        if (AppsHelper.appExistsInList(rcvApps, oldapp.PacketID) == null) {
                            File f = new File(AppsHelper.getAppPacketPath(oldapp));
                            SynchronizeHelper.deleteDir(f);
                            if (oldapp.isTvAdvisor()) Prefs.setPref(PDec.TV_ADVISOR_OVERLAY_STATUSES, null);
                        }
                    }

                    for (PmApp rcv_app : rcvApps) {
                        String rjson = AppsHelper.ReadAppJson(MyApplication.getAppCntx(),rcv_app);
                        boolean jsonchanged = false;
                        // The app JSON saved by the last sync is compared as text with the
                        // received one; any difference makes downloadAppFiles resend PlayMe files
                        // even when no file changed.
                        if(rjson.compareTo(rcv_app.AppPacketJson) != 0 ){
                            jsonchanged =true;
                        }
                        if(!AppsHelper.saveAppJson(rcv_app)){
                            syncSuccedded = false;
                        }
                        downloadAppFiles(oldApps.Apps, rcv_app,jsonchanged);
                    }
                    // The old list is deleted before saving so a failed save cannot leave the
                    // previous app list in place.
                    FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), prefix+"_" + AppsJson.AppsJsonFilename));
                    if (!rcv_apps_json.SaveJson(MyApplication.getAppCntx(),prefix))
                        syncSuccedded = false;

                } else {
                    for (PmApp rcv_app : rcvApps) {
                        if(!AppsHelper.saveAppJson(rcv_app)){
                            syncSuccedded = false;
                        }
                        // With no old entry to compare against, every file is downloaded and the
                        // JSON counts as changed.
                        downloadAppFiles(new ArrayList<>(), rcv_app,true);
                    }
                    if (!rcv_apps_json.SaveJson(MyApplication.getAppCntx(),prefix))
                        syncSuccedded = false;
                }
            } else {
                for (PmApp rcv_app : rcvApps) {
                    if(!AppsHelper.saveAppJson(rcv_app)){
                        syncSuccedded = false;
                    }
                    downloadAppFiles(new ArrayList<>(), rcv_app,true);
                }

                if (!rcv_apps_json.SaveJson(MyApplication.getAppCntx(),prefix))
                    syncSuccedded = false;
            }
        } else { // delete old apps if was secnario with apps
            if (PmHelper.FileExist(prefix + "_" + AppsJson.AppsJsonFilename, MyApplication.getAppCntx())) {
                oldApps = AppsJson.ReadJson(MyApplication.getAppCntx(), prefix + "_");
                for (PmApp app : oldApps.Apps) {
                    File f = new File(AppsHelper.getAppPacketPath(app));
                    SynchronizeHelper.deleteDir(f);
                    if (app.isTvAdvisor()) Prefs.setPref(PDec.TV_ADVISOR_OVERLAY_STATUSES, null);
                }
            }
        }
    }

    /**
     * For an app seen before, three file lists (template files, packet files, packet objects) are
     * each diffed with CompareAppsLists: the first result is downloaded and the second is queued
     * for removal. An unseen app has all three lists downloaded. In local mode the URL becomes the
     * server address + "/" + _LocalPath with spaces written as %20.
     */
    public void downloadAppFiles(ArrayList<PmApp> oldApps, PmApp rcv_app, boolean jsonchanged) {
        boolean changed = false;
        PmApp oldApp = AppsHelper.appExistsInList(oldApps, rcv_app.PacketID);
        File fileDir = new File(MyApplication.getAppCntx().getFilesDir(), "");
        if (oldApp != null) {
            ArrayList<ArrayList<PmAppFile>> resulTemplate = CompareAppsLists(oldApp.AppTemplateFiles, rcv_app.AppTemplateFiles);
            ArrayList<PmAppFile> toDownTemplate = resulTemplate.get(0);
            Files2Delete f2DelTemplate = new Files2Delete(null, null, null, resulTemplate.get(1), null, fileDir.getAbsolutePath());
            ArrayList<PmAppFile> toDel = new ArrayList<>();
            // Queued removals run in DeleteOldFiles after all downloads, so an old template file
            // whose path and name are being downloaded again is kept off the removal list.
            for (PmAppFile af : f2DelTemplate._AppFiles
                 ) {
                if(toDownTemplate.stream().filter(a -> a._LocalPath.equals(af._LocalPath)
                        && a._Name.equals(af._Name)).findFirst().orElse(null) == null){
                    toDel.add(af);
                }
            }
            if(!toDel.isEmpty()){
                f2DelTemplate._AppFiles = toDel;
                f2DelTemplate._PmAppOfAppFiles = oldApp;
                f2DelTemplate._AppFilesRootFolder = AppsHelper.AppTemplateFiles;
                filestodelete.add(f2DelTemplate);
            }

            // changed records whether anything was downloaded or removed; below it decides,
            // together with jsonchanged, whether PlayMe files are resent.
            if((toDownTemplate != null && !toDownTemplate.isEmpty()) || (f2DelTemplate._AppFiles != null && !f2DelTemplate._AppFiles.isEmpty()))
                changed = true;

            for (PmAppFile pmAppFile : toDownTemplate) {
                if (pmAppFile.isFile) {
                    String url = pmAppFile._Value;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+"/"+pmAppFile._LocalPath;
                        url = url.replace(" ","%20");
                    }

                    String localPath = pmAppFile._LocalPath;
                    // Cutting the file name out of _LocalPath leaves its folder, which is created
                    // first so the download has somewhere to go; "a/b/x.js" with name "x.js" gives
                    // "a/b/".
                    String path = localPath.replace(pmAppFile._Name,"");
                    File p = new File(MyApplication.getAppCntx().getFilesDir() + "/"+path);
                    if (!p.exists()) p.mkdirs();

                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+localPath, true, false, false, pmAppFile._Hash, this,false);
                }
            }

            ArrayList<ArrayList<PmAppFile>> result = CompareAppsLists(oldApp.AppPacketFiles, rcv_app.AppPacketFiles);
            ArrayList<PmAppFile> toDown = result.get(0);
            Files2Delete f2Del2 = new Files2Delete(null, null, null, result.get(1), null, fileDir.getAbsolutePath());
            f2Del2._PmAppOfAppFiles = oldApp;
            f2Del2._AppFilesRootFolder = AppsHelper.AppPacketFiles;
            // The packet files and packet objects removal entries are queued even when empty; an
            // empty entry removes nothing.
            filestodelete.add(f2Del2);

            if((toDown != null && !toDown.isEmpty()) || (f2Del2._AppFiles != null && !f2Del2._AppFiles.isEmpty()))
                changed = true;

            for (PmAppFile pmAppFile : toDown) {
                if (pmAppFile.isFile) {
                    String url = pmAppFile._Value;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+"/"+pmAppFile._LocalPath;
                        url = url.replace(" ","%20");
                    }

                    String localPath = pmAppFile._LocalPath;
                    String path = localPath.replace(pmAppFile._Name,"");
                    File p = new File(MyApplication.getAppCntx().getFilesDir() + "/"+path);
                    if (!p.exists()) p.mkdirs();
                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+localPath, false, false, false, pmAppFile._Hash, this,false);
                }
            }
             ArrayList<ArrayList<PmAppFile>> result2 = CompareAppsLists(oldApp.AppPacketObjects, rcv_app.AppPacketObjects);
            ArrayList<PmAppFile> toDown2 = result2.get(0);
            Files2Delete f2Del3 = new Files2Delete(null, null, null, result2.get(1), null, fileDir.getAbsolutePath());
            f2Del3._PmAppOfAppFiles = oldApp;
            f2Del3._AppFilesRootFolder = AppsHelper.AppDataObjectFiles;
            filestodelete.add(f2Del3);

            if((toDown2 != null && !toDown2.isEmpty()) || (f2Del3._AppFiles != null && !f2Del3._AppFiles.isEmpty()))
                changed = true;

            for (PmAppFile pmAppFile : toDown2) {
                if (pmAppFile.isFile) {
                    String url = pmAppFile._Value;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+"/"+pmAppFile._LocalPath;
                        url = url.replace(" ","%20");
                    }

                    String localPath = pmAppFile._LocalPath;
                    String path = localPath.replace(pmAppFile._Name,"");
                    File p = new File(MyApplication.getAppCntx().getFilesDir() + "/"+path);
                    if (!p.exists()) p.mkdirs();
                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir() + "/"+localPath, false, false, false, pmAppFile._Hash, this,false);
                }
            }

            // The icon and the TV advisor overlays are handled for every known app, even when none
            // of its files changed.
            DownloadAppButtonIcon( oldApp, rcv_app);
            TvAdvisorHelper.getTvAdvisorOverlays(rcv_app,null,this);

            // PlayMe files are sent when mode is not "b" or "x" (default "j") and something
            // changed, the JSON changed, or the last send did not complete. The result is stored
            // in PLAYME_FILES_SEND, so a failed send is tried again on the next sync even if
            // nothing changed.
            if(rcv_app.isPlayMe() && !Prefs.getString(PDec.PLAYME_MODE,"j").equals("b") && !Prefs.getString(PDec.PLAYME_MODE,"j").equals("x")){
                if(rcv_app.isPlayMe() &&
                        ((changed || jsonchanged || !Prefs.getBoolean(PDec.PLAYME_FILES_SEND,false))))
                    if(!PlayMeHelper.sendFiles2Raspberry(rcv_app, null, MyApplication.getAppCntx())){
                        syncSuccedded = false;
                        Prefs.setPref(PDec.PLAYME_FILES_SEND,false);
                    }
                    else{
                        Prefs.setPref(PDec.PLAYME_FILES_SEND,true);
                    }
            }

        } else {
            for (PmAppFile pmAppFile : rcv_app.AppTemplateFiles) {
                if (pmAppFile.isFile) {
                    String url = pmAppFile._Value;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+"/"+pmAppFile._LocalPath;
                        url = url.replace(" ","%20");
                    }

                    String localPath = pmAppFile._LocalPath;
                    String path = localPath.replace(pmAppFile._Name,"");
                    File p = new File(MyApplication.getAppCntx().getFilesDir() + "/"+path);
                    if (!p.exists()) p.mkdirs();

                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+localPath, false, false, false, pmAppFile._Hash, this,false);
                }
            }
            for (PmAppFile pmAppFile : rcv_app.AppPacketFiles) {
                if (pmAppFile.isFile) {
                    String url = pmAppFile._Value;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+"/"+pmAppFile._LocalPath;
                        url = url.replace(" ","%20");
                    }

                    String localPath = pmAppFile._LocalPath;
                    String path = localPath.replace(pmAppFile._Name,"");
                    File p = new File(MyApplication.getAppCntx().getFilesDir() + "/"+path);
                    if (!p.exists()) p.mkdirs();
                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+localPath, false, false, false, pmAppFile._Hash, this,false);
                }
            }
            for (PmAppFile pmAppFile : rcv_app.AppPacketObjects) {
                if (pmAppFile.isFile) {
                    String url = pmAppFile._Value;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+"/"+pmAppFile._LocalPath;
                        url = url.replace(" ","%20");
                    }
                    String localPath = pmAppFile._LocalPath;
                    String path = localPath.replace(pmAppFile._Name,"");
                    File p = new File(MyApplication.getAppCntx().getFilesDir() + "/"+path);
                    if (!p.exists()) p.mkdirs();
                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+localPath, false, false, false, pmAppFile._Hash, this,false);
                }
            }

            DownloadAppButtonIcon( null, rcv_app);
            TvAdvisorHelper.getTvAdvisorOverlays(rcv_app,null,this);

            if(rcv_app.isPlayMe() && !Prefs.getString(PDec.PLAYME_MODE,"j").equals("b")){
                if(rcv_app.isPlayMe() )
                    if(!PlayMeHelper.sendFiles2Raspberry(rcv_app, null, MyApplication.getAppCntx())){
                        syncSuccedded = false;
                        Prefs.setPref(PDec.PLAYME_FILES_SEND,false);
                    }
                    else{
                        Prefs.setPref(PDec.PLAYME_FILES_SEND,true);
                    }
            }
        }

    }
    /**
     * With an old icon and a new one, the icon is downloaded again when the hashes differ, when
     * the file is missing, or when the file's own hash no longer matches; otherwise it is kept. If
     * the old app had an icon and the new one has none, nothing happens. With no old icon, a
     * received icon is always downloaded. Any exception marks the run failed.
     */
    private void DownloadAppButtonIcon(PmApp oldApp,PmApp rcv_app) {
        try {
            if(oldApp != null && oldApp.ButtonIcon != null ){ // maybe an update
                if(rcv_app.ButtonIcon != null){
                    if(!oldApp.ButtonIcon._Hash.equals(rcv_app.ButtonIcon._Hash)){
                        FileDeleter.deleteFileWithParts(new File(oldApp.getButtonIconPath()));

                        // The files directory is cut off the icon's absolute path to give a
                        // relative path such as "/apps/x/icon.png"; in local mode this is appended
                        // to the server address, and the download goes to the files directory plus
                        // that path.
                        String iconPath = rcv_app.getButtonIconPath().replace
                                (MyApplication.getAppCntx().getFilesDir().getAbsolutePath(),"");
                        String url = rcv_app.ButtonIcon._Path;
                        if(syncLocal){
                            url = ProductMeService.bestServerAddress.ip+iconPath;
                            url = url.replace(" ","%20");
                        }

                        DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+iconPath, false, false, false, rcv_app.ButtonIcon._Hash, this,false);
                    }
                    else{
                        File btnico = new File(oldApp.getButtonIconPath());
                        if(!btnico.exists()){
                            String iconPath = rcv_app.getButtonIconPath().replace
                                    (MyApplication.getAppCntx().getFilesDir().getAbsolutePath(),"");
                            String url = rcv_app.ButtonIcon._Path;
                            if(syncLocal){
                                url = ProductMeService.bestServerAddress.ip+iconPath;
                                url = url.replace(" ","%20");
                            }

                            DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+iconPath, false, false, false, rcv_app.ButtonIcon._Hash, this,false);
                        }
                        else{
                            String btnhash = PmHelper.getFileHash(btnico);
                            if(!btnhash.equals(rcv_app.ButtonIcon._Hash)){
                                FileDeleter.deleteFileWithParts(btnico);

                                String iconPath = rcv_app.getButtonIconPath().replace
                                        (MyApplication.getAppCntx().getFilesDir().getAbsolutePath(),"");
                                String url = rcv_app.ButtonIcon._Path;
                                if(syncLocal){
                                    url = ProductMeService.bestServerAddress.ip+iconPath;
                                    url = url.replace(" ","%20");
                                }
                                DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+iconPath, false, false, false, rcv_app.ButtonIcon._Hash, this,false);
                            }
                        }
                    }
                }
            }
            else{
                if(rcv_app.ButtonIcon != null){
                    String iconPath = rcv_app.getButtonIconPath().replace
                            (MyApplication.getAppCntx().getFilesDir().getAbsolutePath(),"");
                    String url = rcv_app.ButtonIcon._Path;
                    if(syncLocal){
                        url = ProductMeService.bestServerAddress.ip+iconPath;
                        url = url.replace(" ","%20");
                    }
                    // newly added
                    DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+iconPath, false, false, false, rcv_app.ButtonIcon._Hash, this,false);
                }
            }
        }
        catch (Exception e){
            syncSuccedded =false;
        }
    }

    private ArrayList<ArrayList<PmAppFile>> CompareAppsLists(ArrayList<PmAppFile> oldApp, ArrayList<PmAppFile> rcv_app) {
        ArrayList<PmAppFile> toDelete = new ArrayList<>(oldApp);
        for (PmAppFile fold : oldApp) {
            for (PmAppFile fnew : rcv_app) {
                if (fold._Hash.equals(fnew._Hash) && fold._Name.equals(fnew._Name) && fold._LocalPath.equals(fnew._LocalPath)) {
                    toDelete.remove(fold);
                    break;
                }
            }
        }

        ArrayList<PmAppFile> toDownload = new ArrayList<>(rcv_app);
        for (PmAppFile fnew : rcv_app) {
            for (PmAppFile fold : oldApp) {
                if (fnew._Hash.equals(fold._Hash) && fnew._Name.equals(fold._Name) && fnew._LocalPath.equals(fold._LocalPath)) {
                    File file = new File(MyApplication.getAppCntx().getFilesDir(), fnew._LocalPath);
                    if (file.exists() && PmHelper.getFileHash(file).equals(fnew._Hash)) {
                        toDownload.remove(fnew);
                        break;
                    }
                }
            }
        }
        ArrayList<ArrayList<PmAppFile>> result = new ArrayList<>();
        result.add(toDownload);
        result.add(toDelete);
        return result;
    }
    /**
     * Walks up from parentPath, deleting each empty folder until it meets appFilesRootFolder or a
     * non-empty folder. The stop test compares strings exactly, so both paths must be written in
     * the same form. Errors while deleting end the walk silently.
     */
    private static void deleteAppFileEmptyParentFolders(String parentPath, String appFilesRootFolder) {
        if (parentPath.equals (appFilesRootFolder)) return;
        File file = new File(parentPath);
        boolean isFolder =  file.isDirectory();
        if(isFolder && file.exists() ){
            int length = file.listFiles().length;
            if (length == 0){ // list empty
                try {
                    FileDeleter.deleteFile(file);
                    deleteAppFileEmptyParentFolders(file.getParentFile().getAbsolutePath(), appFilesRootFolder);
                }catch (Exception e) {  }
            }
        }
    }

    /**
     * Uses "<prefix>Files.txt" from the last sync as the old list. With an old list, only entries
     * CompareLists picks are downloaded and the rest are queued for removal; without one,
     * everything is downloaded. UrlMedia entries have no file and are skipped. HTML archives are
     * unpacked into "<prefix>Temp" and then deleted whether or not unpacking worked. The list file
     * is rewritten afterwards.
     */
    private void HandleMedia(MediaXml MediaXml, String Prefix) {
        if (!MediaXml._Files.isEmpty()) {
            if (PmHelper.FileExist(Prefix+"Files.txt", MyApplication.getAppCntx())) {
                ArrayList<Media> OldMedia = MediaXml.ReadXml(MyApplication.getAppCntx(),Prefix)._Files;
                ArrayList<ArrayList<Media>> result = CompareLists(OldMedia, MediaXml._Files);
                ArrayList<Media> toDownload = result.get(0);

                Files2Delete f2d = new Files2Delete(result.get(1), null, null, null, null,Prefix);
                filestodelete.add(f2d);

                for (Media file : toDownload) {
                    if (!file._Type.equals("UrlMedia")) {
                        String url = file._Path;
                        if(syncLocal){
                            // In local mode the URL is rebuilt from the path and the prefixed
                            // name, under the media library folder.
                            url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.Media);
                        }
                        // _ForceDownload was set by CompareLists when a changed file reuses an old
                        // name.
                        DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+file._Name, false, false, file._ForceDownload, file._Hash, this,false);
                        if (file._Type.equals("Html")) {
                            if (unpackZip(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/", file._Name,Prefix)) {
                                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath(), file._Name));
                            } else {
                                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath(), file._Name));
                                syncSuccedded = false;
                            }
                        }
                    }
                }
                // The old list is deleted before saving, so a failed save leaves no list and the
                // next sync downloads everything again.
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), Prefix+"Files.txt"));
                try {
                    MediaXml.SaveXml(MyApplication.getAppCntx(),Prefix);
                } catch (IOException ex) {
                    syncSuccedded = false;
                }
            } else // First Download
            {
                for (Media file : MediaXml._Files) {
                    if (!file._Type.equals("UrlMedia")) {
                        String url = file._Path;
                        if(syncLocal){
                            url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.Media);
                        }
                        DownloadManager.downloadFile(url, MyApplication.getAppCntx().getFilesDir()+"/"+file._Name, false, false, file._ForceDownload, file._Hash, this,false);
                        if (file._Type.equals("Html")) {
                            if (unpackZip(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/", file._Name,Prefix)) {
                                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath(), file._Name));
                            } else {
                                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath(), file._Name));
                                syncSuccedded = false;
                            }
                        }
                    }
                }
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), Prefix+"Files.txt"));
                try {
                    MediaXml.SaveXml(MyApplication.getAppCntx(),Prefix);
                } catch (IOException ex) {
                    syncSuccedded = false;
                }
            }
        } else {
            // With no media, the previous list's files are deleted, then the prefix's settings
            // files; doInBackground saves those settings after this call, so they come back
            // whenever the server still sends them.
            if (PmHelper.FileExist(Prefix+"Files.txt", MyApplication.getAppCntx())) {
                MediaXml oldXml = MediaXml.ReadXml(MyApplication.getAppCntx(),Prefix);
                for (Media file : oldXml._Files) {
                    FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), file._Name));
                }
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), Prefix+"Files.txt"));
            }

            FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), Prefix+"ContentSettings.txt"));
            FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), Prefix+"UiSettings.txt"));
            FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), Prefix+"QuestionnarieXml.txt"));
        }
    }

    /**
     * Extracts path + name into path + prefix + "Temp", for example "Content_Temp", which
     * SynchronizeCompleted later publishes. A failed entry only marks the run failed and
     * extraction goes on, so the method still returns true; only failing to open or read the
     * archive returns false.
     */
    private boolean unpackZip(String path, String name,String Prefix) {
        String outPath = Prefix+"Temp";
        SynchronizeHelper._dirChecker("",path + outPath);
        int size;
        int BUFFER = 1024;
        try (FileInputStream fis = new FileInputStream(path + name);
             ZipInputStream zipInputStream = new ZipInputStream(fis)) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    Log.v("Decompress", "Unzipping " + zipEntry.getName());
                    File entryFile = new File(path + outPath + "/" + zipEntry.getName());
                    // Entries whose resolved path falls outside the temporary folder raise an
                    // IOException here, so that entry is skipped and the run marked failed.
                    if (!isInsideFolder(new File(path + outPath), entryFile)) {
                        throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                    }
                    if (zipEntry.isDirectory()) {
                        SynchronizeHelper._dirChecker(zipEntry.getName(),path + outPath);
                    } else {
                        // The entry's parent folder is everything up to the last "/", and it is
                        // created before writing, because archives do not always list folder
                        // entries before their files.
                        String pathWithoutFilename = (path + outPath + "/" + zipEntry.getName());
                        if (pathWithoutFilename.contains("/")) {
                            pathWithoutFilename = pathWithoutFilename.substring(0, pathWithoutFilename.lastIndexOf('/')) + "/";
                        } else {
                            pathWithoutFilename = "";
                        }
                        File check_path = new File(pathWithoutFilename);
                        if (!check_path.exists()) {
                            SynchronizeHelper._dirChecker(pathWithoutFilename, "");
                        }
                        try (FileOutputStream fileoutputstream = new FileOutputStream(path + outPath + "/" + zipEntry.getName());
                             BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream)) {
                            byte[] buffer = new byte[BUFFER];
                            while ((size = zipInputStream.read(buffer)) != -1) {
                                bufferedoutputstream.write(buffer, 0, size);
                            }
                            // The entry is closed after its data is copied so getNextEntry moves
                            // on to the next one.
                            zipInputStream.closeEntry();
                            bufferedoutputstream.close();
                            fileoutputstream.close();
                        }
                    }
                } catch (Exception ex) {
                    syncSuccedded = false;
                    Log.v("Decompress", "Unzipping " + zipEntry.getName());
                }
            }
            zipInputStream.close();

        } catch (Exception e) {
            syncSuccedded = false;
            Log.e("Decompress", "unzip", e);
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and links, and the separator added to the base keeps a sibling
     * like "Content_TempX" from passing as inside "Content_Temp". An entry "../x" resolves to the
     * parent's "x", which does not start with the base.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Downloads a whole file into the private files directory under name, replacing any existing
     * file. The StrictMode policy permits network access on the calling thread. "%5c", an encoded
     * backslash, is turned into "/". A malformed URL is also an IOException, so every failure
     * deletes the partial file and marks the run failed.
     */
    public void downloadFileWithoutContinue(String remoteFilePath, String name) {
        InputStream input = null;
        FileOutputStream output = null;
        try {

            StrictMode.ThreadPolicy po = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(po);

            remoteFilePath = remoteFilePath.replace("%5c", "/");
            URL url = new URL(remoteFilePath);
            input = new BufferedInputStream(url.openStream());
            output = MyApplication.getAppCntx().openFileOutput(name, Context.MODE_PRIVATE);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data, 0, 1024)) != -1) {
                Log.d("downloading", "asdsadsadasdsad");
                output.write(data, 0, count);

            }
        } catch (FileNotFoundException e) {
            if (PmHelper.FileExist(name, MyApplication.getAppCntx())) {
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir() + "/" + name));
            }
            syncSuccedded = false;
        } catch (UnsupportedEncodingException e) {
            if (PmHelper.FileExist(name, MyApplication.getAppCntx())) {
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir() + "/" + name));
            }
            syncSuccedded = false;
        } catch (IOException e) {
            if (PmHelper.FileExist(name, MyApplication.getAppCntx())) {
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir() + "/" + name));
            }
            syncSuccedded = false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex2) {
                if (PmHelper.FileExist(name, MyApplication.getAppCntx())) {
                    FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir() + "/" + name));
                }
                syncSuccedded = false;
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                if (PmHelper.FileExist(name, MyApplication.getAppCntx())) {
                    FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir() + "/" + name));
                }
                syncSuccedded = false;
            }
        }
    }

    /**
     * Copies the URL into the absolute path toSdCardPath through a 23552-byte (1024 * 23) buffer.
     * A malformed URL is also an IOException, so any failure deletes the partial file and marks
     * the run failed. The streams are closed again in finally, with close errors ignored.
     */
    public void downloadFileDefaultCnt(String fileUrl, String toSdCardPath) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            StrictMode.ThreadPolicy po = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(po);

            fileUrl = fileUrl.replace("%5c", "/");
            URL url = new URL(fileUrl);
            fos = new FileOutputStream(toSdCardPath);
            in = url.openConnection().getInputStream();
            BufferedInputStream bufInputStream = new BufferedInputStream(in, 1024 * 23);
            byte[] data = new byte[1024 * 23];
            // count starts at 0, so the first pass writes nothing and each later pass writes what
            // the last read returned, until read gives -1.
            for (int count = 0; count != -1; count = bufInputStream.read(data, 0, data.length)) {
                fos.write(data, 0, count);
            }
            fos.close();
        }
        catch (IOException ex){
            if (PmHelper.FileExist(toSdCardPath, MyApplication.getAppCntx())) {
                FileDeleter.deleteFile(new File(toSdCardPath));
            }
            syncSuccedded = false;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex1) {

                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex1) {

                }
            }
        }
    }

    /**
     * Icons are stored as <name> + "Icon.png" and listed in ButtonIcons.txt. With a previous list,
     * CompareIconLists deletes stale icons at once and returns those to fetch; without one, all
     * are fetched. When no icons arrive, the icons named in the old list are deleted, or, with no
     * list at all, a fixed set of nine icon files.
     */
    public void HandleButtonIcons(ButtonIconsJson buttonIconsJson) {
        if (!buttonIconsJson._ButtonIcons.isEmpty()) {
            if (PmHelper.FileExist("ButtonIcons.txt", MyApplication.getAppCntx())) {
                ArrayList<ButtonIcon> oldButtonIcons = ButtonIconsJson.ReadJson(MyApplication.getAppCntx())._ButtonIcons;
                ArrayList<ButtonIcon> toDownload = CompareIconLists(oldButtonIcons, buttonIconsJson._ButtonIcons);
                for (ButtonIcon buttonIcon : toDownload) {
                    String url = buttonIcon._Path;
                    if(syncLocal){
                        url = SynchronizeHelper.getLocalServerPath(buttonIcon._Path,buttonIcon._Name,MediaType.ButtonIcons);

                    }
                    downloadFileWithoutContinue(url, buttonIcon._Name + "Icon.png");
                }
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), "ButtonIcons.txt"));
                if (!buttonIconsJson.SaveJson(MyApplication.getAppCntx()))
                    syncSuccedded = false;
            } else {
                for (ButtonIcon buttonIcon : buttonIconsJson._ButtonIcons) {
                    String url = buttonIcon._Path;
                    if(syncLocal){
                        url = SynchronizeHelper.getLocalServerPath(buttonIcon._Path,buttonIcon._Name,MediaType.ButtonIcons);

                    }
                    downloadFileWithoutContinue(url, buttonIcon._Name + "Icon.png");
                }
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), "ButtonIcons.txt"));
                if (!buttonIconsJson.SaveJson(MyApplication.getAppCntx()))
                    syncSuccedded = false;
            }
        } else {
            boolean exists = new File(MyApplication.getAppCntx().getFilesDir(), "ButtonIcons.txt").exists();
            if (exists) {
                ButtonIconsJson oldIconsJson = ButtonIconsJson.ReadJson(MyApplication.getAppCntx());
                if (oldIconsJson != null && oldIconsJson._ButtonIcons != null && !oldIconsJson._ButtonIcons.isEmpty()) {
                    for (ButtonIcon buttonIcon : oldIconsJson._ButtonIcons) {
                        File icon = new File(MyApplication.getAppCntx().getFilesDir(), buttonIcon._Name + "Icon.png");
                        FileDeleter.deleteFileWithParts(icon);
                    }
                }
                FileDeleter.deleteFile(new File(MyApplication.getAppCntx().getFilesDir(), "ButtonIcons.txt"));
            } else {
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "LabelIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "OfferIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "VideoIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "QuestIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "SocialMediaIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "TryMeIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "DefaultContentIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "HtmlIcon.png"));
                FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir(), "CallAssistantIcon.png"));
            }
        }
    }

    /**
     * Unlike media, stale icons are deleted here right away rather than queued. Icons match on
     * hash and name; a matched icon is skipped only if its file exists, without checking its
     * content. Old {Video h1}, new {Video h2} deletes VideoIcon.png and returns [Video h2].
     */
    public ArrayList<ButtonIcon> CompareIconLists(ArrayList<ButtonIcon> oldzip, ArrayList<ButtonIcon> rcvzip) {
        ArrayList<ButtonIcon> toDelete = new ArrayList<>(oldzip);
        for (ButtonIcon i : oldzip) {
            for (ButtonIcon j : rcvzip) {
                if (i._Hash.equals(j._Hash) && i._Name.equals(j._Name)) {
                    toDelete.remove(i);
                    break;
                }
            }
        }
        for (ButtonIcon b_i : toDelete) {
            File file = new File(MyApplication.getAppCntx().getFilesDir(), b_i._Name + "Icon.png");
            FileDeleter.deleteFileWithParts(file);
        }
        ArrayList<ButtonIcon> toDownload = new ArrayList<>(rcvzip);
        for (ButtonIcon i : rcvzip) {
            for (ButtonIcon j : oldzip) {
                if (i._Hash.equals(j._Hash) && i._Name.equals(j._Name)) {
                    File file = new File(MyApplication.getAppCntx().getFilesDir(), j._Name + "Icon.png");
                    if (file.exists()) {
                        toDownload.remove(i);
                        break;
                    }
                }
            }
        }
        return toDownload;
    }

    private ArrayList<ArrayList<Media>> CompareLists(ArrayList<Media> oldzip, ArrayList<Media> rcvzip) {
        ArrayList<Media> toDelete = new ArrayList<>(oldzip);
        for (Media i : oldzip) {
            for (Media j : rcvzip) {
                if (i._Hash.equals(j._Hash)) {
                    if (i._Name.equals(j._Name)) {
                        toDelete.remove(i);
                        break;
                    } else { // name is different check for alarm file
                        if (i._Type.equals("Alarm")) {
                            toDelete.remove(i);
                        }
                    }
                }
            }
        }
        ArrayList<Media> toDownload = new ArrayList<>(rcvzip);
        for (Media i : rcvzip) {
            for (Media j : oldzip) {
                if (i._Hash.equals(j._Hash) && i._Name.equals(j._Name)) {
                    if (!i._Type.equals("Html")) {
                        File file = new File(MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + i._Name);
                        if (file.exists()) {
                            if (PmHelper.getFileHash(file).equals(i._Hash)) {
                                toDownload.remove(i);
                                break;
                            }
                        }
                    } else {
                        toDownload.remove(i);
                        break;
                    }
                }
            }

        }
        ArrayList<Media> alreadyExists = new ArrayList<>();
        // A download whose name also appears in toDelete is marked for a forced download and its
        // old entry dropped, so DeleteOldFiles will not delete the new file. Old {a.mp4 h1}, new
        // {a.mp4 h2} gives a forced download of a.mp4 and nothing to delete.
        for (Media i : toDownload) {
            for (Media j : toDelete) {
                if (i._Name.equals(j._Name)) {
                    i._ForceDownload = true;
                    alreadyExists.add(j);
                }
            }
        }
        for ( Media m : alreadyExists) {
                toDelete.remove(m);
        }
        ArrayList<ArrayList<Media>> result = new ArrayList<>();
        result.add(toDownload);
        result.add(toDelete);
        return result;
    }

    /**
     * Folder names handed to the local-server URL helper to pick where each kind of file lives;
     * the media value already has its space written as %20.
     */
    public static class MediaType {
        public static final String Media = "My%20Library";
        public static final String ButtonIcons = "ButtonIcons";
        public static final String QuestStyle = "QuestStyle";
        public static final String DefaultContentTemplate = "DefaultContentTemplate";
    }

    /**
     * Templates live in files/DefaultContent/. With a saved DefaultContent, a template is
     * downloaded when its file is missing or its _Version differs from the saved one, and saved
     * templates no longer sent are queued for removal. Without one, all are downloaded. Download
     * errors only clear syncSuccedded; false is returned only on an exception.
     */
    public boolean GetDefaultContent(DefaultContent rcvDefaultContent) {
        try {
            String defContentPath = MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/DefaultContent/";
            File folder = new File(defContentPath);
            boolean exists = folder.exists();
            if (!(exists && folder.isDirectory())) {
                // mkdir makes a single level, which is enough because the files directory already
                // exists.
                folder.mkdir();
            }
            DefaultContent oldDefaultContent = DefaultContent.ReadJson(MyApplication.getAppCntx());
            if (oldDefaultContent != null) {
                for (TemplateFile file : rcvDefaultContent._TemplateFiles) {
                    exists = new File(defContentPath + file._Name).exists();
                    if (!exists) {
                        String url = file._Path;
                        if(syncLocal){
                            url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.DefaultContentTemplate);

                        }
                        downloadFileDefaultCnt(url, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/DefaultContent/" + file._Name);
                    } else {
                        for (TemplateFile file2 : oldDefaultContent._TemplateFiles) {
                            if (file2._Name.equals(file._Name)) {
                                if (!file2._Version.equals(file._Version)) {
                                    String url = file._Path;
                                    if(syncLocal){
                                        url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.DefaultContentTemplate);

                                    }
                                    downloadFileDefaultCnt(url, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/DefaultContent/" + file._Name);

                                }
                            }
                        }
                    }
                }
                ArrayList<TemplateFile> oldfiles = new ArrayList<>(oldDefaultContent._TemplateFiles);
                for (TemplateFile tmpfile : oldDefaultContent._TemplateFiles) {
                    for (TemplateFile defCntFile : rcvDefaultContent._TemplateFiles) {
                        if (defCntFile._Name.equals(tmpfile._Name)) {
                            oldfiles.remove(tmpfile);
                            break;
                        }
                    }
                }
                Files2Delete f2d = new Files2Delete(null, oldfiles, null, null, null, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/DefaultContent/");
                filestodelete.add(f2d);
            } else {
                for (TemplateFile file : rcvDefaultContent._TemplateFiles) {
                    String url = file._Path;
                    if(syncLocal){
                        url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.DefaultContentTemplate);

                    }
                    downloadFileDefaultCnt(url, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/DefaultContent/" + file._Name);
                }
            }
            if (!rcvDefaultContent.SaveJson(MyApplication.getAppCntx()))
                syncSuccedded = false;
        } catch (Exception ex) {
            syncSuccedded = false;
            return false;
        }
        return true;
    }

    /**
     * Same scheme as GetDefaultContent in files/QuestStyle/, but a present file is downloaded
     * again when its _Hash differs. A null style queues all old style files for removal and stores
     * an empty "_QuestStyle" preference.
     */
    public void GetQuestStyle(QuestStyle rcvQuestStyle) {
        try {
            String defContentPath = MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/QuestStyle/";
            File folder = new File(defContentPath);
            boolean exists = folder.exists();
            if (!(exists && folder.isDirectory())) {
                folder.mkdir();
            }

            if (rcvQuestStyle != null) {
                QuestStyle oldQuestStyle = QuestStyle.getQuestStyle(MyApplication.getAppCntx());
                if (oldQuestStyle != null) {
                    for (QuestStyleFile file : rcvQuestStyle._Files) {
                        exists = new File(defContentPath + file._Name).exists();
                        if (!exists) {
                            String url = file._Path;
                            if(syncLocal){
                                url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.QuestStyle);

                            }
                            downloadFileDefaultCnt(url, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/QuestStyle/" + file._Name);
                        } else {
                            for (QuestStyleFile file2 : oldQuestStyle._Files) {
                                if (file2._Name.equals(file._Name)) {
                                    if (!file2._Hash.equals(file._Hash)) {
                                        String url = file._Path;
                                        if(syncLocal){
                                            url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.QuestStyle);

                                        }
                                        downloadFileDefaultCnt(url, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/QuestStyle/" + file._Name);
                                    }
                                }
                            }
                        }
                    }
                    ArrayList<QuestStyleFile> oldfiles = new ArrayList<>(oldQuestStyle._Files);
                    for (QuestStyleFile tmpfile : oldQuestStyle._Files) {
                        for (QuestStyleFile defCntFile : rcvQuestStyle._Files) {
                            if (defCntFile._Name.equals(tmpfile._Name)) {
                                oldfiles.remove(tmpfile);
                                break;
                            }
                        }
                    }
                    Files2Delete f2d = new Files2Delete(null, null, oldfiles, null, null, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/QuestStyle/");
                    filestodelete.add(f2d);
                } else {
                    for (QuestStyleFile file : rcvQuestStyle._Files) {
                        String url = file._Path;
                        if(syncLocal){
                            url = SynchronizeHelper.getLocalServerPath(file._Path,file._Name,MediaType.QuestStyle);

                        }
                        downloadFileDefaultCnt(url, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/QuestStyle/" + file._Name);
                    }
                }
                QuestStyle.setQuestStyle(MyApplication.getAppCntx(), rcvQuestStyle);
            } else {
                QuestStyle oldQuestStyle = QuestStyle.getQuestStyle(MyApplication.getAppCntx());
                if (oldQuestStyle != null) {
                    ArrayList<QuestStyleFile> oldfiles = new ArrayList<>(oldQuestStyle._Files);
                    Files2Delete f2d = new Files2Delete(null, null, oldfiles, null, null, MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/QuestStyle/");
                    filestodelete.add(f2d);
                }
                Prefs.setPref("_QuestStyle","");
            }
        } catch (Exception ex) {
            syncSuccedded = false;
            return;
        }
        return;
    }

    /**
     * Image overlays that need fetching are downloaded directly. Other overlays go into one
     * GetOverlayFileRequest, with a pixel size of the screen size times the display percentage
     * over 100, using integer division: 1366 * 33 / 100 = 450. The server renders them and
     * callOverlay downloads the results. Returns false if any overlay failed or an exception
     * occurred.
     */
    public boolean GetOverlays(DeviceData deviceData) {
        try {
            ArrayList<Integer> dims = PmHelper.MeasureDimensions(MyApplication.getAppCntx()); // [0]=width,[1]=height

            File file = new File(MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(MyApplication.getAppCntx().getFilesDir() + "/"+TEMP_OVERLAYS_FOLDER);
            if (!file.exists()) {
                file.mkdirs();
            }

            boolean success = true;
            GetOverlayFileRequest req = new GetOverlayFileRequest();
            req.overlays = new ArrayList<>();

            for (CntOverlay o: deviceData._Overlays) {
                if (mustGetOverlay(o)) {
                    // Type and the percentages are parsed as integers; text that is not a number
                    // throws and ends the whole method with false.
                    if (Integer.parseInt(o.Type) == CntOverlay.OverlayType.Image.getValue()) {
                        String url = o.Path;
                        if (syncLocal) {
                            url = SynchronizeHelper.getLocalServerPath(o.Path, MediaType.Media);
                        }
                        // Image overlays pass an empty device id, which downloadOverlayImg stores
                        // as the overlay device id.
                        if (!downloadOverlayImg(deviceData, o.ContentName, url, CntOverlay.OverlayType.Image,""))
                            success = false;
                        continue;
                    }
                    DeviceOverlayFile overlayFile = new DeviceOverlayFile();
                    overlayFile.ContentName = o.ContentName;
                    overlayFile.Path = o.Path;
                    overlayFile.HtmlStartPage = o.HtmlStartPage;
                    int percentageWidth = Integer.parseInt(o.DisplayPercentageWidth);
                    int percentageHeight = Integer.parseInt(o.DisplayPercentageHeight);
                    overlayFile.Width = String.valueOf(dims.get(0) * percentageWidth / 100);
                    overlayFile.Height = String.valueOf(dims.get(1) * percentageHeight / 100);
                    req.overlays.add(overlayFile);
                }
            }

            if (!req.overlays.isEmpty()) {
                String environment = MyApplication.getAppCntx().getResources().getString(R.string.Environment);
                req.CompanyID = pmuser._CompanyID;
                req.CountryName = pmuser._CountryName;
                req.BranchID = pmuser._BranchID;
                req.DeviceID = device._ID;
                req.JsData = deviceData._DefaultContent._JsData;
                req.Environment = environment;
                req.ApplicationCode = String.valueOf(0);

                // After the rendered files are fetched, the same overlay list is sent back for
                // deletion: to /deleteOverlays on the local server, whose reply is not checked, or
                // through DeleteOverlaysFromStorage for the cloud.
                if (syncLocal){
                    if (!callOverlay(deviceData,req,true,req.DeviceID))
                        success = false;
                    DeleteOverlayFileRequest deleteOverlayRequest = new DeleteOverlayFileRequest(req.overlays, pmuser._CompanyID, pmuser._CountryName, pmuser._BranchID, device._ID, environment);

                    HashMap<String, String> data_to_post = new HashMap<>();
                    data_to_post.put("data", new Gson().toJson(deleteOverlayRequest));
                    ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/deleteOverlays", data_to_post, true);
                    data_to_post.clear();
                } else {
                    if (!callOverlay(deviceData,req,false,req.DeviceID))
                        success = false;
                    new DeleteOverlaysFromStorage(req.overlays).execute();
                }
           }

            return success;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * An overlay is fetched when the saved overlay device id is not this device's, when there is
     * no stored row for its content name, when its type changed, when an image's hash changed, or
     * when its ChangeTimestamp is newer: stored 1000 and received 1200 fetches. Any parse error
     * returns false and marks the run failed.
     */
    private boolean mustGetOverlay(CntOverlay o) {

        try {
            String deviceId = Prefs.getString(PDec.OVERLAY_DEVICEID, "");
            if ( !deviceId.equals(device._ID) )
                return true;
            CntOverlay existingOverlay = CntOverlayTable.findOverlayByContentName(o.ContentName);
            if (existingOverlay == null)
                return true;
            if ( !o.Type.equals(existingOverlay.Type) )
                return true;
            if (Integer.parseInt(o.Type) == CntOverlay.OverlayType.Image.getValue()) {
                if (!o.Hash.equals(existingOverlay.Hash))
                    return true;
                return Long.parseLong(o.ChangeTimestamp) > Long.parseLong(existingOverlay.ChangeTimestamp);
            }
            return Long.parseLong(o.ChangeTimestamp) > Long.parseLong(existingOverlay.ChangeTimestamp);
        }
        catch (Exception ex) {
            syncSuccedded = false;
            return false;
        }
    }

    /**
     * success comes from the response. Each returned path is downloaded only while success is
     * still true, so after the first failed download the rest are skipped. A null response returns
     * false.
     */
    private boolean callOverlay(DeviceData deviceData,GetOverlayFileRequest req,boolean syncLocal, String deviceId) {
        try {
            boolean success = false;
            GetOverlayFileResponse overlayFileResp = null;
            if(syncLocal){
                overlayFileResp = callLocalOverlay(req);
            }
            else {
                overlayFileResp = callCloudOverlay(req);
            }
            if(overlayFileResp != null){
                success = overlayFileResp.success;
                for (DeviceOverlayFile overlay : overlayFileResp.overlayPaths) {
                    if (success) {
                        if (!downloadOverlayImg(deviceData,overlay.ContentName,overlay.Path,CntOverlay.OverlayType.Html,deviceId)) {
                            success = false;
                        }
                    }
                }
            }
            return success;
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * Posts to the clients server's GetOverlayFile endpoint with the same 300000 ms timeouts as
     * callCloud and returns the parsed reply, or null on any exception.
     */
    private GetOverlayFileResponse callCloudOverlay(GetOverlayFileRequest overlayRequest) {
        try {
            String mUrl = ServiceHandlersHelper.getClientsServerUrl() + "GetOverlayFile";

            String postData = overlayRequest.getJson();

            HttpResponse responseHttp = HttpHelper.makeHttpRequest(mUrl, "POST", ServiceHandlersHelper.getBaseHeaders(), postData,
                    300000,300000);

            Gson gson = new Gson();
            return gson.fromJson(responseHttp.getResponseBody(), GetOverlayFileResponse.class);
        }catch (Exception e){
            Log.d("SERVER_REQUEST","GetOverlayFile----------"+e.getMessage());
            return null;
        }

    }

    /**
     * Posts the request as form field "data" to /getHtmlOverlay on the local server; a null or
     * empty reply gives null.
     */
    private GetOverlayFileResponse callLocalOverlay(GetOverlayFileRequest overlayRequest){
        try {
            GetOverlayFileResponse overlayFileResp = null;
            HashMap<String, String> data_to_post = new HashMap<>();
            String reqJson = overlayRequest.getJson();
            data_to_post.put("data",reqJson);
            String ret=ServerLib.callWebService(ProductMeService.bestServerAddress.ip+"/getHtmlOverlay", data_to_post,true);
            data_to_post.clear();
            if (ret != null && !ret.isEmpty()) {
                Gson gson = new Gson();
                overlayFileResp = gson.fromJson(ret, GetOverlayFileResponse.class);
            }
            return overlayFileResp;
        }catch (Exception ex) {
            Log.d("SERVER_REQUEST","GetOverlayFile local----------"+ex.getMessage());
            return null;
        }
    }

    /**
     * Downloads one overlay image to TempOverlays/<contentName>/overlay.png. It then updates the
     * matching overlay from deviceData with its final path under Overlays/, the screen size and
     * the image size from the percentages, and replaces its database row. A content name missing
     * from deviceData._Overlays ends in the catch and returns false.
     */
    private boolean downloadOverlayImg(DeviceData deviceData,String contentName, String path, CntOverlay.OverlayType type,String devId) {
        try {

            // Only rendered HTML overlays on the local server arrive as server-relative paths, so
            // only they get the server address prepended and encoded.
            if(syncLocal && type.equals(CntOverlay.OverlayType.Html)){
                path = SynchronizeHelper.GetEncodedOverlayHtmlPathForLocalServer(ProductMeService.bestServerAddress.ip+"/"+path);
            }

            CntOverlay overlay;
            ArrayList<Integer> dims = PmHelper.MeasureDimensions(MyApplication.getAppCntx()); // [0]=width,[1]=height

            // The per-overlay temporary folder is emptied and recreated first so no older image
            // can be moved into place by mistake.
            File tempfile = new File(MyApplication.getAppCntx().getFilesDir() + "/" + TEMP_OVERLAYS_FOLDER + contentName + "/");
            if (tempfile.exists()) {
                SynchronizeHelper.DeleteRecursive(tempfile);
            }
            tempfile.mkdirs();

            if (downloadOverlayFile(path, TEMP_OVERLAYS_FOLDER + contentName,  "overlay.png")) {
                overlay = deviceData._Overlays.stream().filter(o -> o.ContentName.equals(contentName)).findFirst().orElse(null);
                overlay.bgColor = "0x0000";
                overlay.display = "0";
                overlay.layer = "1";
                overlay.filePath = MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER + contentName + "/" + "overlay.png";
                overlay.screenWidth = dims.get(0);
                overlay.screenHeight = dims.get(1);
                overlay.imgWidth = overlay.screenWidth * Integer.parseInt(overlay.DisplayPercentageWidth) / 100;
                overlay.imgHeight = overlay.screenHeight * Integer.parseInt(overlay.DisplayPercentageHeight) / 100;

                // Image overlays are fitted to their box by SynchronizeHelper.fitImageAndOpacity,
                // which may replace the computed size; rendered HTML overlays only get their
                // opacity changed to Transparency.
                if (Integer.parseInt(overlay.Type) == CntOverlay.OverlayType.Image.getValue()) {
                    ArrayList<Integer> r = SynchronizeHelper.fitImageAndOpacity(MyApplication.getAppCntx().getFilesDir() + "/" + TEMP_OVERLAYS_FOLDER + contentName + "/" + "overlay.png", overlay, null);
                    if (r != null) {
                        overlay.imgWidth = r.get(0);
                        overlay.imgHeight = r.get(1);
                    }
                } else SynchronizeHelper.changeImageOpacity(MyApplication.getAppCntx().getFilesDir() + "/" + TEMP_OVERLAYS_FOLDER + contentName + "/overlay.png",overlay.Transparency);

                Prefs.setPref(PDec.OVERLAY_DEVICEID, devId);

                // An existing row for the content name is deleted before the insert, so each
                // content name has one row.
                CntOverlay exist = CntOverlayTable.findOverlayByContentName(contentName);
                if ( exist != null) {
                    CntOverlayTable.deleteOverlay(exist);
                    CntOverlayTable.insertOverlay(overlay);
                } else
                    CntOverlayTable.insertOverlay(overlay);

                return true;
            }
        }
        catch (Exception ex) {

        }
        return false;
    }
    /**
     * Saves the URL's content as folder/name under the files directory, creating the folder. It
     * returns true once the copy ends; close errors in finally only mark the run failed and do not
     * change that result. "%5c" becomes "/" as in the other downloads.
     */
    public boolean downloadOverlayFile(String fileUrl, String folder, String name){
        BufferedInputStream in = null;
        FileOutputStream fout = null;

        try {

            StrictMode.ThreadPolicy po = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(po);

            fileUrl = fileUrl.replace("%5c", "/");
            URL url = new URL(fileUrl);

            // Prepare files
            in = new BufferedInputStream(url.openStream());
            File storagePath = new File(MyApplication.getAppCntx().getFilesDir(), folder);
            storagePath.mkdirs();
            File myFile = new File(storagePath, name);

            fout = new FileOutputStream(myFile);

            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }
           return true;
        }
        catch (Exception ex){
            syncSuccedded = false;
            return false;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    syncSuccedded =false;
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    syncSuccedded =false;
                }
            }
        }
    }

    /**
     * Fits the image into overlay.imgWidth by overlay.imgHeight while keeping its aspect ratio. h
     * equals imgWidth * height / width and vw equals imgHeight * width / height. For a 400x200
     * image in a 300x300 box: h = (300 - 400) / 2 + 200 = 150, which fits, giving [300, 150]. The
     * bitmap itself is not scaled.
     */
    private ArrayList<Integer> fitImageAndOpacity(String imagePath, CntOverlay overlay) {
        FileOutputStream fileOutputStream = null;
        Bitmap currentBitMap = null;
        Bitmap alphaBitmap = null;
        try {
            ArrayList<Integer> result = new ArrayList<>(); //[0]=w,[1]=h
            currentBitMap = BitmapFactory.decodeFile(imagePath);
            double width = currentBitMap.getWidth();
            double height = currentBitMap.getHeight();
            //for horizontal
            double ratio = width / height;
            double h = (overlay.imgWidth - width) / ratio + height;
            //for vertical
            double vratio = height / width;
            double vw = (overlay.imgHeight - height) / vratio + width;

            // neither orientation fits: both sizes stay 0
            int w = 0;
            int fitHeight = 0;
            if (h <= overlay.imgHeight) {
                w = overlay.imgWidth;
                fitHeight = (int) h;
            } else if (vw <= overlay.imgWidth) {
                w = (int) vw;
                fitHeight = overlay.imgHeight;
            }
            alphaBitmap = Bitmap.createBitmap(currentBitMap.getWidth(), currentBitMap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas alphaCanvas = new Canvas(alphaBitmap);
            Paint alphaPaint = new Paint();
            // Transparency is a percentage turned into a 0 to 255 alpha: "50" gives (int) 127.5 =
            // 127.
            alphaPaint.setAlpha((int) ((Double.parseDouble(overlay.Transparency) / 100.0) * 255));
            alphaCanvas.drawBitmap(currentBitMap, 0, 0f, alphaPaint);

            fileOutputStream = new FileOutputStream(imagePath);
            // The file is rewritten in place as PNG; the quality value does not apply to the
            // lossless PNG format.
            alphaBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();

            currentBitMap.recycle();
            alphaBitmap.recycle();
            result.add(w);
            result.add(fitHeight);
            return result;

        } catch (Exception ex) {

        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (currentBitMap != null) {
                currentBitMap.recycle();
            }
            if (alphaBitmap != null) {
                alphaBitmap.recycle();
            }
        }
        return null;
    }
    /**
     * Overlays in the database that the current device data no longer contains lose their folder
     * under Overlays/ and their row. Then the newly downloaded images are moved from the temporary
     * folder. Every exception here is ignored.
     */
    public void deleteOldOverlays(ArrayList<CntOverlay> deviceDataOverlays) {
        try {
            ArrayList<CntOverlay> cntOverlays = CntOverlayTable.getAllOverlays();
            ArrayList<CntOverlay> toDel = new ArrayList<>();
            for (CntOverlay o: cntOverlays) {
                    if (!SynchronizeHelper.itemContainedInList(o, deviceDataOverlays))
                        toDel.add(o);
            }
            for (CntOverlay o: toDel) {
                File fldr = new File(MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER + o.ContentName + "/");
                if (fldr.exists()) SynchronizeHelper.DeleteRecursive(fldr);

                try {CntOverlayTable.deleteOverlay(o);} catch (Exception ex) {}
            }
            moveTempOverlayFolder();
        }
        catch (Exception ex) {

        }
    }
    /**
     * For each non-empty folder under TempOverlays/, the image at Overlays/<name>/overlay.png is
     * deleted, the temporary image renamed into its place, and the temporary folder removed. Both
     * root folders must exist, which GetOverlays ensures. Empty temporary folders are left where
     * they are. Any exception returns false.
     */
    public boolean moveTempOverlayFolder() {
        try {
            File tempDir = new File( MyApplication.getAppCntx().getFilesDir() + "/" + TEMP_OVERLAYS_FOLDER );
            File targetDir = new File( MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER );

            if (tempDir.exists() && targetDir.exists()) {
                File[] files = tempDir.listFiles();
                for (File f : files) {
                    if (f.listFiles().length > 0){
                        String name = f.getName();

                        FileDeleter.deleteFileWithParts(new File(MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER + name + "/" + "overlay.png"));

                        File folder = new File(MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER + name);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        File currentFile = new File(MyApplication.getAppCntx().getFilesDir() + "/" + TEMP_OVERLAYS_FOLDER + name + "/" + "overlay.png");
                        currentFile.renameTo(new File(MyApplication.getAppCntx().getFilesDir() + "/" + OVERLAYS_FOLDER +  name + "/" + "overlay.png"));

                        File tempDirWithName = new File(MyApplication.getAppCntx().getFilesDir() + "/" + TEMP_OVERLAYS_FOLDER + name);
                        if (tempDirWithName.exists()) {
                            SynchronizeHelper.DeleteRecursive(tempDirWithName);
                        }
                    }
                }
            }

            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
