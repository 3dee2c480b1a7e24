/*
 * Runs one sync pass in the background: it asks the local or cloud server for a sync response,
 * then acts on its SchemaVersion. At -1 it stops; at 0 it hands the response to the older
 * Synchronize task; otherwise it processes the returned data itself through the sync step classes.
 * It serves as the callback for every step, so any reported failure clears syncSucceeded. That
 * flag later decides whether the new last-sync timestamp is stored and sent. onPostExecute, on the
 * UI thread, either finishes the pass or starts the older task.
 */
package application.synchronize;

import RalvoNor.SynchronizeResponse;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.HandleMessages;
import application.helpers.MyExceptionHandler;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.StorageHelper;
import application.library.Data;
import application.servicehandlers.Synchronize;
import application.servicehandlers.UpdateLastSync;

import networking.ServerLib;

public class SynchronizeAsync extends AsyncTask<String, Integer, AsyncTaskResult> implements SynchronizeCallback
{
    /**
     * Starts true and only ever goes false; it is read in SynchronizeCompleted.
     */
    boolean syncSucceeded = true;
    PmUser pmUser;
    private final String TAG = "SYNCHRONIZE";
    Device device;
    boolean syncLocal;

    public SynchronizeAsync(PmUser PmUser, Device Device)
    {
        pmUser = PmUser;
        device = Device;
        syncLocal = Prefs.getBoolean(PDec.SYNC_LOCALLY, false);
    }

    /**
     * Only flips the success flag; used directly for failures that need no crash report or log.
     */
    public void syncFailed(String fromSource, String message, Exception ex)
    {
        syncSucceeded = false;
    }

    @Override
    public void onSyncFailed(String fromSource, String message, Exception ex)
    {
        syncFailed(fromSource, message, ex);
        // Every step failure is saved as a crash report with its source and message; ex is null
        // for failures that carry no exception, such as a missing questionnaire.
        MyExceptionHandler.SaveCrash(ex, "SynchronizeAsync.onSyncFailed-" + fromSource + "-" + message);
        Log.d(TAG, fromSource + "--" + message + ex);
    }

    @Override
    protected AsyncTaskResult doInBackground(String... params)
    {
        AsyncTaskResult asyncTaskResult = new AsyncTaskResult();
        try
        {
            SynchronizeResponse response = null;
            if (ServerLib.checkBestServer())
                response = SynchronizeServerRequests.callLocal();
            else response = SynchronizeServerRequests.callCloud();

            if (response == null)
            {
                syncFailed("doInBackground", "response=null", null);
                return asyncTaskResult;
            }

            asyncTaskResult.response = response;
            if (response.SchemaVersion == -1)
            {
                return asyncTaskResult;
            }

            if (response.SchemaVersion == 0) //old
            {
                Prefs.setPref(PDec.HAS_NEW_SCHEMA_CAMPAIGN, false);
                return asyncTaskResult;
            }

            // A new-schema response without data still keeps its response, so onPostExecute goes
            // on to SynchronizeCompleted, where the cleared flag stops the timestamp update.
            if (response.data == null)
            {
                syncFailed("doInBackground", "response=null", null);
                return asyncTaskResult;
            }

            Prefs.setPref(PDec.HAS_NEW_SCHEMA_CAMPAIGN, true);
            start(response.data);
        }
        catch (Exception ex)
        {
            syncFailed("doInBackground", null, ex);
        }
        return asyncTaskResult;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult)
    {
        // A null response, from a failed request or an empty local reply, only re-enables the sync
        // UI; no completion steps run.
        if (asyncTaskResult.response != null)
        {
            if (asyncTaskResult.response.SchemaVersion == -1)
            {
                SynchronizeCompleted();
            }
            else if (asyncTaskResult.response.SchemaVersion == 0) //old
            {
                startOldSync(asyncTaskResult.response);
            }
            else //new
            {
                SynchronizeCompleted();
            }
        }
        else //response == null
        {
            PmHelper.SendBroadcast("Notification", "SyncUiEnable", "MAIN_ACTIVITY_NOTIFICATION");
        }

        super.onPostExecute(asyncTaskResult);
    }

    /**
     * Starts the older Synchronize task only if none exists or the previous one has finished; if
     * one is running or pending, it is left alone and this response is dropped.
     */
    private void startOldSync(SynchronizeResponse response)
    {
        if (HandleMessages.syncV1 == null)
        {
            HandleMessages.syncV1 = new Synchronize(pmUser, device, response);
            Prefs.setPref(PDec.SYNCHRONIZING, true);
            HandleMessages.syncV1.execute();
        }
        else if (HandleMessages.syncV1.getStatus() != AsyncTask.Status.RUNNING && HandleMessages.syncV1.getStatus() != AsyncTask.Status.PENDING)
        {
            HandleMessages.syncV1 = new Synchronize(pmUser, device, response);
            Prefs.setPref(PDec.SYNCHRONIZING, true);
            HandleMessages.syncV1.execute();
        }
    }

    public void SynchronizeCompleted()
    {
        PmHelper.SendBroadcast("Notification", "SyncUiEnable", "MAIN_ACTIVITY_NOTIFICATION");
        Prefs.setPref(PDec.VIDEO_ERROR_NOTIF, false);
        if (syncSucceeded)
        {
            Log.d(TAG, "Sync finished successfully");
            // The temporary timestamp, which defaults to "0" when absent, becomes the last-sync
            // timestamp and is passed to UpdateLastSync with the branch and device IDs.
            String timestamp = Prefs.getString(PDec.LAST_SYNC_TIMESTAMP_TEMP, "0");
            Prefs.setPref(PDec.LAST_SYNC_TIMESTAMP, timestamp);
            UpdateLastSync req = new UpdateLastSync();
            req.execute(pmUser._BranchID, device._ID, timestamp);
        }
        String mode = Prefs.getString("Mode", "");
        if (!Prefs.getBoolean("Alarming", false) && !mode.equals("Protection"))
        { HandleMessages.ExecuteMsg(HandleMessages.TAG_SHOW_MODE); }
    }

    public void start(Data data)
    {
        // Clears the record of files downloaded in a previous pass before any step runs. The steps
        // run in order on this background thread with deletions last, and each reports to this
        // object.
        FilesSync.downloadedFiles.clear();
        StorageHelper.createDirectories(this);
        // An empty value leaves the previously stored data JS in place.
        if (!TextUtils.isEmpty(data._DataJs))
            Prefs.setPref(PDec.DATA_JS, data._DataJs);
        QuestStyleSync.synchronize(data._QuestStyle, this);
        AlarmSync.synchronize(data._AlarmImage, this);
        ButtonIconsSync.synchronize(data._ButtonIcons, this);
        CampaignSync.synchronize(data._Campaigns, this);
        OverlaysSync.synchronize(data, this);
        DeleteSync.executeDeletions(data, this);
    }
}
