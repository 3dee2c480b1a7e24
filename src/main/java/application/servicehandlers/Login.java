/*
 * Logs the device in with a username and password in the background and passes the resulting
 * PmUser, or null, to the login screen. doInBackground picks the local server when
 * ServerLib.checkBestServer() is true and the cloud endpoint otherwise; both paths send the same
 * DeviceLoginRequest JSON. Any failure, including fewer than two arguments, yields null. The
 * screen is held through a weak reference, so a screen that is gone by the time the task finishes
 * gets no callback.
 */
package application.servicehandlers;

import RalvoNor.DeviceLoginRequest;

import android.os.AsyncTask;
import android.util.Log;

import application.classlib.PmUser;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productme.R;
import application.productmedev.LoginActivity;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import networking.ServerLib;

public class Login extends AsyncTask<String, Integer, PmUser> {
    /**
     * Weak, so this running task does not keep the screen alive.
     */
    WeakReference<LoginActivity> loginactivity;

    public Login(LoginActivity loginActivity) {
        loginactivity = new WeakReference<LoginActivity>(loginActivity);
    }

    @Override
    protected PmUser doInBackground(String... object) {
        try {
            if (ServerLib.checkBestServer()) {
                return callLocal(object);
            } else {
                return callCloud(object);
            }

        } catch (Exception ex) {
            return null;
        }
    }

    private PmUser callLocal(String... objects) {

        try {
            // Arguments are expected as user, then password; a missing one throws and yields null.
            String user = objects[0];
            String pass = objects[1];

            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

            Map<String, String> param = new HashMap<String, String>();
            param.put("data", new DeviceLoginRequest(
                    String.valueOf(0),
                    user,
                    pass,
                    environment
            ).getJson());
            String response = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/deviceLogin", param, false);
            if (!response.isEmpty()) {
                // An empty reply yields null.
                return new Gson().fromJson(response, PmUser.class);
            }
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "Login----------" + ex.getMessage());
        }

        return null;
    }

    private PmUser callCloud(String... objects) {
        try {
            String user = objects[0];
            String pass = objects[1];
            String urlString = ServiceHandlersHelper.getClientsServerUrl() + "DeviceLogIn";
            String data = createRequest(user, pass);
            // The request body is the same JSON that callLocal sends in its "data" parameter.
            HttpResponse httpget = HttpHelper.makeHttpRequest(urlString, "POST", ServiceHandlersHelper.getBaseHeaders(), data, 300000, 300000);

            return new Gson().fromJson(httpget.getResponseBody(), PmUser.class);
        } catch (Exception ex) {

            Log.d("SERVER_REQUEST", "Login----------" + ex.getMessage());
            return null;
        }
    }

    private String createRequest(String user, String pass) {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

            return new DeviceLoginRequest(
                    String.valueOf(0),
                    user,
                    pass,
                    environment
            ).getJson();
    }

    @Override
    protected void onPostExecute(PmUser pmUser) {
        if (loginactivity == null) return;
        final LoginActivity activity = loginactivity.get();
        // If the screen has been collected, the result is dropped.
        if (activity == null) return;

        activity.LoginFinished(pmUser);
    }
}
