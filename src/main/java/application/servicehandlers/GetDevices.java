/*
 * Loads the device list with details for the device selection screen on a background thread.
 * doInBackground chooses the local best server when ServerLib.checkBestServer() is true and the
 * cloud clients server otherwise. Both paths send the same request built from the first execute()
 * argument and return a parsed GetDevicesWithDetailsResponse or null. onPostExecute restores the
 * start button and progress bar, then shows an error dialog on null or fills the list.
 */
package application.servicehandlers;

import RalvoNor.GetDevicesWithDetailsRequest;
import RalvoNor.GetDevicesWithDetailsResponse;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productme.R;
import application.productmedev.MyApplication;
import application.productmedev.SelectDeviceActivity;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import networking.ServerLib;

public class GetDevices extends AsyncTask<String, Integer, GetDevicesWithDetailsResponse> {

    /**
     * Held weakly so the task does not keep a closed activity; a cleared reference makes
     * onPostExecute do nothing.
     */
    WeakReference<SelectDeviceActivity> selectdeviceactivity;

    public GetDevices(SelectDeviceActivity a)
    {
        selectdeviceactivity = new WeakReference<SelectDeviceActivity>(a);
    }

    @Override
    protected GetDevicesWithDetailsResponse doInBackground(String... strings) {
        try {
            if (ServerLib.checkBestServer()) {
                return callLocal(strings);
            } else {
                return callCloud(strings);
            }
        } catch (Exception ex) {
            return null;
        }
    }

    private GetDevicesWithDetailsResponse callLocal(String... strings) {
        try {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

            HashMap<String, String> selfHttpHeaders = new HashMap<>();
            String json = new GetDevicesWithDetailsRequest(String.valueOf(0), strings[0],environment).getJson();
            // The local server takes the request JSON in a "data" header rather than in a body,
            // while the cloud call posts it as the body.
            selfHttpHeaders.put("data", json);
            String response = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/getDevicesWithDetails", selfHttpHeaders, true);
            // Empty replies and a null reply (through the catch) both come back as null.
            if (!response.isEmpty()) {
                return new Gson().fromJson(response, GetDevicesWithDetailsResponse.class);
            }
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "GetDevices local----------" + ex.getMessage());
            return null;
        }
        return null;
    }

    private GetDevicesWithDetailsResponse callCloud(String... strings) {
        try {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
            String json = new GetDevicesWithDetailsRequest(String.valueOf(0), strings[0],environment).getJson();
            String url =  ServiceHandlersHelper.getClientsServerUrl() + "GetDevicesWithDetails";
            HttpResponse myResponse = HttpHelper.makeHttpRequest(url, "POST",ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            // Gson gives null for an empty body, which later triggers the error dialog.
            return new Gson().fromJson(myResponse.getResponseBody(), GetDevicesWithDetailsResponse.class);
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "GetDefaultPrefs----------" + ex.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(GetDevicesWithDetailsResponse res)
    {

        if (selectdeviceactivity == null) return;
        SelectDeviceActivity a = selectdeviceactivity.get();
        if (a == null) return;
        // Controls are reset before the outcome is checked, so the user can start again after
        // either a failure or a success.
        a.StartBtn.setVisibility(View.VISIBLE);
        a.progbar.setVisibility(View.GONE);

        if (res == null)
        {
            a.CreateErrorDialog();
        }
        else
            a.initListView(res);

    }
}
