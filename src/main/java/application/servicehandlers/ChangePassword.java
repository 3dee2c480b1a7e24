/*
 * Sends a client password change from a background thread and reports the outcome to the password
 * screen. doInBackground builds the request JSON from three caller strings. It then posts it
 * either to the local best server, in a "data" header, or to the cloud clients server as a POST
 * body, depending on ServerLib.checkBestServer(). onPostExecute restores the button and spinner
 * and picks one of three activity callbacks from the raw response text.
 */
package application.servicehandlers;

import RalvoNor.ChangeClientPasswordRequest;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productme.R;
import application.productmedev.ChangePassActivity;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import networking.ServerLib;

public class ChangePassword extends AsyncTask<String, Integer, String> {

    /**
     * Held weakly so a pending task does not keep a closed activity alive; onPostExecute checks it
     * for null before use.
     */
    WeakReference<ChangePassActivity> changepassactivity;

    public  ChangePassword(ChangePassActivity cpa)
    {
        changepassactivity = new WeakReference<>(cpa);
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String environment =String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

             // Expects three strings from execute(); fewer throws, which is caught below and ends
             // as a null result that the activity sees as a server error.
             String json = new ChangeClientPasswordRequest(String.valueOf(0), strings[0], strings[1], strings[2],environment).getJson();

            if (ServerLib.checkBestServer()) {
                return callLocal(json);
            } else {
                return callCloud(json);
            }
        } catch (Exception ex) {
            return null;
        }
    }

    private String callLocal(String json) {
        try {
            HashMap<String, String> selfHttpHeaders = new HashMap<>();
            selfHttpHeaders.put("data", json);
            return ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/changeClientPassword", selfHttpHeaders, true);
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "ChangePassword local----------" + ex.getMessage());
            return null;
        }
    }

    private String callCloud(String json) {
        try {
            String url =  ServiceHandlersHelper.getClientsServerUrl() + "ChangeClientPassword";
            HttpResponse myResponse = HttpHelper.makeHttpRequest(url, "POST",ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            return myResponse.getResponseBody();
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "ChangePassword----------" + ex.getMessage());
            return null;
        }
    }


    @Override
    protected void onPostExecute(String data)
    {

        // get a reference to the activity if it is still there
        ChangePassActivity activity = changepassactivity.get();
        if (activity == null || activity.isFinishing()) return;
        if(activity.ChangePassBtn!= null){activity.ChangePassBtn.setVisibility(View.VISIBLE);}
        if(activity.ChangePassProg!= null){activity.ChangePassProg.setVisibility(View.GONE);}

        if (data != null )
        {
            // Only the exact body "false" counts as a rejected change; any other non-null text,
            // including an empty one, is treated as success.
            if (data.equals("false"))
            {
                activity.ErrorAlert();
            }
            else
            {
                activity.PasswordChanged();
            }

        }
        else
        {
               // Null comes from any exception in either call path or in building the request.
               activity.ServerError();
        }



    }
}
