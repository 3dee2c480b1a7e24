/*
 * Sends three caller-supplied strings and the environment name to record a last-synced timestamp,
 * on the local server when ServerLib.checkBestServer() is true and on the cloud otherwise. The
 * strings go into UpdateLastSyncedTimestampRequest in the order given. The Boolean result is not
 * acted on, since onPostExecute only calls super. The local path reports success only for the
 * exact reply "true". The cloud path reports success whenever the request call returns without
 * throwing.
 */
package application.servicehandlers;

import RalvoNor.UpdateLastSyncedTimestampRequest;

import android.os.AsyncTask;
import android.util.Log;

import application.helpers.HttpHelper;
import application.productme.R;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import java.util.HashMap;
import java.util.Map;

import networking.ServerLib;

public class UpdateLastSync extends AsyncTask<String, Integer, Boolean> {
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            if (ServerLib.checkBestServer()) {
                return callLocal(strings);
            } else {
                return callCloud(strings);
            }

        } catch (Exception ex) {
            // Null only if checkBestServer throws, since both call paths catch their own
            // exceptions.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    private boolean callLocal(String... strings) {
        try {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

            Map<String, String> param = new HashMap<String, String>();
            // Fewer than three strings throws, which the catch turns into false.
            param.put("data", new UpdateLastSyncedTimestampRequest(
                    String.valueOf(0),
                    strings[0],
                    strings[1],
                    strings[2],
                    environment
            ).getJson());
            String response = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/updateLastSyncedTimestamp", param, true);
            if (!response.isEmpty()) {
                // Only the exact text "true" counts; "True" or "1" give false.
                return response.equals("true");
            }
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "UpdateLastSync----------" + ex.getMessage());
        }

        return false;
    }

    private boolean callCloud(String... strings) {
        try {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
            String urlString = ServiceHandlersHelper.getClientsServerUrl() + "UpdateLastSyncedTimestamp";
            String data = new UpdateLastSyncedTimestampRequest(
                    String.valueOf(0),
                    strings[0],
                    strings[1],
                    strings[2],
                    environment
            ).getJson();
            // The reply is not read, so any completed request counts as success.
            HttpHelper.makeHttpRequest(urlString, "POST", ServiceHandlersHelper.getBaseHeaders(), data, 300000, 300000);
            return true;
        } catch (Exception ex) {

            Log.d("SERVER_REQUEST", "UpdateLastSync----------" + ex.getMessage());
            return false;
        }
    }
}
