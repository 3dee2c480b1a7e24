/*
 * Background task that picks the next synchronization step and hands it back on the UI thread.
 * doInBackground refreshes the shared best-server address through UdpDiscovery and asks
 * SyncWithServerHelper.nextAction for a decision. It falls back to CONTINUE_CLOUD when no server
 * ip is found or anything throws. If the service is still alive it handles the result; otherwise
 * the activity is shown the message from handleNextAction. That method maps the action and the
 * stored sync policy to a message and updates the SYNC_LOCALLY and SYNC_LOCAL_TRIES preferences.
 */
package networking;

import android.os.AsyncTask;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.SyncWithServerHelper;
import application.productmedev.MainActivity;
import application.services.ProductMeService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SynchronizeActionAsync extends AsyncTask<String, Integer, SyncWithServerHelper.SyncNextAction> {

    /**
     * Weak references, so a pending task does not keep the service or the activity from being
     * collected.
     */
    WeakReference<ProductMeService> productMeService;
    WeakReference<MainActivity> ma;
    ArrayList<String> _MediaPaths;

    public SynchronizeActionAsync(ProductMeService productMeService, MainActivity mainActivity, ArrayList<String> mediaPaths) {
        this.productMeService = new WeakReference<ProductMeService>(productMeService);
        this._MediaPaths = mediaPaths;
        this.ma = new WeakReference<>(mainActivity);
    }

    /**
     * Runs off the main thread, and the string arguments are not used.
     */
    @Override
    protected SyncWithServerHelper.SyncNextAction doInBackground(String... strings) {

        try {
            ProductMeService.bestServerAddress = UdpDiscovery.getInstance().getBestServerAddress();
            if (ProductMeService.bestServerAddress == null || ProductMeService.bestServerAddress.ip == null || ProductMeService.bestServerAddress.ip.isEmpty()) {
                return SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
            }else {
                return SyncWithServerHelper.nextAction(_MediaPaths, ProductMeService.bestServerAddress.ip);
            }
        }catch (Exception e) {
            return SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
        }
    }

    @Override
    protected void onPostExecute(SyncWithServerHelper.SyncNextAction syncNextActionEnum) {
        // The service takes precedence. The activity is used only once the service is gone, and if
        // both are gone nothing happens.
        if (productMeService == null || productMeService.get() == null) {
            if (ma != null && ma.get() != null) {
                MainActivity mainActivity = ma.get();
                if (mainActivity == null) {return;}

                mainActivity.ShowSyncMessage(handleNextAction(syncNextActionEnum));
            }
        }else {
            ProductMeService productMeService = this.productMeService.get();
            if (productMeService == null) {return;}

            productMeService.handleNextAction(syncNextActionEnum);
        }
    }

    /**
     * An unset policy reads as "0". msg stays NULL for any action value without a case below.
     */
    public SyncWithServerHelper.SyncActionMsg handleNextAction(SyncWithServerHelper.SyncNextAction action) {
        SyncWithServerHelper.SyncActionMsg msg = SyncWithServerHelper.SyncActionMsg.NULL;
        String policy = Prefs.getString(PDec.SYNC_POLICY, "0");

        switch (action) {
            case CONTINUE_CLOUD:
                // Cloud sync starts only when the policy allows the cloud. Otherwise the user is
                // told there is no server.
                if (policy.equals(SyncWithServerHelper.SyncPolicy.ONLY_CLOUD.value) || policy.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)) {
                    Prefs.setPref(PDec.SYNC_LOCALLY, false);
                    msg = SyncWithServerHelper.SyncActionMsg.START;
                }else{
                    msg = SyncWithServerHelper.SyncActionMsg.NO_SERVER;
                }
                break;
            case CONTINUE_LOCALLY:
                // The message is START either way, but SYNC_LOCALLY becomes true only when the
                // policy allows local sync.
                Prefs.setPref(PDec.SYNC_LOCALLY, (policy.equals(SyncWithServerHelper.SyncPolicy.ONLY_LOCAL.value) || policy.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)));
                msg = SyncWithServerHelper.SyncActionMsg.START;
                break;
            case WAIT_UNTIL_NEXT_INTERVAL:
                if (policy.equals(SyncWithServerHelper.SyncPolicy.ONLY_LOCAL.value) || policy.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)) {
                    // The tries counter is not changed here unless it equals exactly 3, when it is
                    // reset to 0. For example, tries=3 under LOCAL_AND_CLOUD switches to cloud and
                    // gives START, while under ONLY_LOCAL it gives NO_SERVER. Any other count
                    // gives SERVER_DOWNLOADING.
                    int tries = Prefs.getInt(PDec.SYNC_LOCAL_TRIES, 0);
                    if (tries == 3) {
                        Prefs.setPref(PDec.SYNC_LOCAL_TRIES, 0);

                        if (policy.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)){
                            Prefs.setPref(PDec.SYNC_LOCALLY, false);
                            msg = SyncWithServerHelper.SyncActionMsg.START;
                        }else {
                            msg = SyncWithServerHelper.SyncActionMsg.NO_SERVER;
                        }
                    }else {
                        msg = SyncWithServerHelper.SyncActionMsg.SERVER_DOWNLOADING;
                    }
                }else {
                    // The policy does not allow local sync, so there is no reason to wait and
                    // cloud sync starts right away.
                    Prefs.setPref(PDec.SYNC_LOCALLY, false);
                    msg = SyncWithServerHelper.SyncActionMsg.START;
                }
                break;
        }
        return msg;
    }
}
