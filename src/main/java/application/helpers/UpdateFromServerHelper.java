/*
 * Decides whether an update package should come from a server found on the local network or from
 * the cloud. canDownloadApkFromServer discovers the best server and stores it in the shared static
 * ProductMeService.bestServerAddress. It then asks that server, through nextAction and
 * versionState, whether it already holds the version. A counter of failed local attempts is kept
 * in Prefs under UPDATE_LOCAL_TRIES across calls. handleUpdateNextAction filters every proposed
 * action through the UPDATE_POLICY preference, so the caller gets the policy-approved result.
 */
package application.helpers;

import RalvoNor.CheckUpdatesResponse;

import application.services.ProductMeService;

import com.google.gson.Gson;

import java.util.HashMap;

import networking.ServerLib;
import networking.UdpDiscovery;

public class UpdateFromServerHelper {

    public static SyncWithServerHelper.SyncNextAction canDownloadApkFromServer(CheckUpdatesResponse response) {

        // Stays CONTINUE_CLOUD when no usable server address is found or when discovery or the
        // server query throws.
        SyncWithServerHelper.SyncNextAction nextActionWhenServerIsNotReachableOrIsBusy = SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
        try {
            // Written to a shared static field, so other code reading
            // ProductMeService.bestServerAddress sees the server picked here.
            ProductMeService.bestServerAddress = UdpDiscovery.getInstance().getBestServerAddress();
            // An empty or missing IP skips the server query, so the default cloud action is passed
            // on to the policy filter.
            if (ProductMeService.bestServerAddress != null && ProductMeService.bestServerAddress.ip != null && !ProductMeService.bestServerAddress.ip.isEmpty()) {
                nextActionWhenServerIsNotReachableOrIsBusy = nextAction(response, ProductMeService.bestServerAddress.ip);
            }
            return handleUpdateNextAction(nextActionWhenServerIsNotReachableOrIsBusy);

        } catch (Exception ignored) {
        }

        return handleUpdateNextAction(nextActionWhenServerIsNotReachableOrIsBusy);
    }

    /**
     * Maps the server's answer to an action and keeps the failure counter in step. Found or queued
     * resets the counter to 0. Any other answer adds one to it. A null address or an exception
     * resets it and falls back to the cloud.
     */
    public static SyncWithServerHelper.SyncNextAction nextAction(CheckUpdatesResponse response, String bestServerAddress) {
        try {
            if (bestServerAddress != null) {

                SyncWithServerHelper.RequestedMediaState state = versionState(bestServerAddress, response);
                if (state == SyncWithServerHelper.RequestedMediaState.FILES_EXIST) {
                    Prefs.setPref(PDec.UPDATE_LOCAL_TRIES, 0);
                    return SyncWithServerHelper.SyncNextAction.CONTINUE_LOCALLY;
                } else if (state == SyncWithServerHelper.RequestedMediaState.IS_IN_DOWNLOAD_QUEUE) {
                    Prefs.setPref(PDec.UPDATE_LOCAL_TRIES, 0);
                    return SyncWithServerHelper.SyncNextAction.WAIT_UNTIL_NEXT_INTERVAL;
                } else {
                    // Reached for RETRY_2_TIMES, any other state, or a null parsed state. For
                    // example, three failing checks in a row take the counter from 0 to 1, 2 and
                    // then 3.
                    int tries = Prefs.getInt(PDec.UPDATE_LOCAL_TRIES, 0);
                    tries++;
                    Prefs.setPref(PDec.UPDATE_LOCAL_TRIES, tries);
                    return SyncWithServerHelper.SyncNextAction.WAIT_UNTIL_NEXT_INTERVAL;
                }

            } else {
                Prefs.setPref(PDec.UPDATE_LOCAL_TRIES, 0);
                return SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
            }
        } catch (Exception ex) {
            Prefs.setPref(PDec.UPDATE_LOCAL_TRIES, 0);
            return SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
        }
    }

    public static SyncWithServerHelper.RequestedMediaState versionState(String bestServerAddress, CheckUpdatesResponse response) {
        try {
            Gson gson = new Gson();
            String responseJson = gson.toJson(response);

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("_CheckUpdateResponse", responseJson);
            parameters.put("_Application", "0");

            // The server receives the update response as JSON under _CheckUpdateResponse. Its
            // reply body is read as the version state.
            String responseStr = ServerLib.callWebService(bestServerAddress + "/getVersionState", parameters, true);
            if (responseStr != null && !responseStr.isEmpty()) {
                // Gson parses the reply as a JSON enum constant name, such as a quoted
                // FILES_EXIST.
                SyncWithServerHelper.RequestedMediaState versionState = gson.fromJson(responseStr, SyncWithServerHelper.RequestedMediaState.class);
                return versionState;
            } else {
                return SyncWithServerHelper.RequestedMediaState.RETRY_2_TIMES;
            }
        } catch (Exception ex) {
            return SyncWithServerHelper.RequestedMediaState.RETRY_2_TIMES;
        }
    }

    /**
     * Applies the UPDATE_POLICY preference to the proposed action. Any case whose condition fails
     * leaves action null, and that null is what gets returned.
     */
    public static SyncWithServerHelper.SyncNextAction handleUpdateNextAction(SyncWithServerHelper.SyncNextAction syncNextAction) {

        SyncWithServerHelper.SyncNextAction action = null;
        String syncPolicyStr = Prefs.getString(PDec.UPDATE_POLICY, "0");

        switch (syncNextAction) {
            case CONTINUE_CLOUD:
                if (syncPolicyStr.equals(SyncWithServerHelper.SyncPolicy.ONLY_CLOUD.value) || syncPolicyStr.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)) {
                    action = SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
                }
                break;

            // A local result is kept only if the policy allows local updates; otherwise it is
            // turned into a cloud update.
            case CONTINUE_LOCALLY:
                if (syncPolicyStr.equals(SyncWithServerHelper.SyncPolicy.ONLY_LOCAL.value) || syncPolicyStr.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)) {
                    action = SyncWithServerHelper.SyncNextAction.CONTINUE_LOCALLY;
                } else
                    action = SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
                break;

            case WAIT_UNTIL_NEXT_INTERVAL:
                // Under a policy that allows the cloud, waiting becomes a cloud update only once
                // the counter reaches 3 (for example, on the third failed check in a row). Under
                // any other policy, a wait goes straight to the cloud.
                if (syncPolicyStr.equals(SyncWithServerHelper.SyncPolicy.ONLY_CLOUD.value)
                        || syncPolicyStr.equals(SyncWithServerHelper.SyncPolicy.LOCAL_AND_CLOUD.value)) {
                    int tries = Prefs.getInt(PDec.UPDATE_LOCAL_TRIES, 0);
                    // Only an exact 3 switches to the cloud and resets the counter. A count already
                    // above 3 never matches again until some other path resets it.
                    if (tries == 3) {
                        Prefs.setPref(PDec.UPDATE_LOCAL_TRIES, 0);
                        action = SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
                    }
                } else
                    action = SyncWithServerHelper.SyncNextAction.CONTINUE_CLOUD;
                break;
        }
        return action;
    }
}
