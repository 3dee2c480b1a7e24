/*
 * Posts a prepared RegisterPairMeButtonsRequest as JSON to the cloud RegisterPairMeButtons
 * endpoint in the background; there is no local-server path. The reply is parsed into a
 * RegisterPairMeButtonsResponse. The activity is held weakly and receives the result, or null on
 * any failure, through registerBtnsFinished only if it still exists.
 */
package application.servicehandlers;

import RalvoNor.RegisterPairMeButtonsRequest;
import RalvoNor.RegisterPairMeButtonsResponse;

import android.os.AsyncTask;
import android.util.Log;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productmedev.ButtonRegisterActivity;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class RegisterPairMeButtons extends AsyncTask<String, Integer, RegisterPairMeButtonsResponse> {

    WeakReference<ButtonRegisterActivity> buttonRegisterActivity;
    RegisterPairMeButtonsRequest regReq;

    public RegisterPairMeButtons(RegisterPairMeButtonsRequest regReq, ButtonRegisterActivity buttonRegSlave) {

        buttonRegisterActivity = new WeakReference<ButtonRegisterActivity>(buttonRegSlave);
        this.regReq = regReq;
    }

    /**
     * The execute arguments are ignored, because the request comes from the constructor. Errors
     * are logged under SERVER_REQUEST and give null.
     */
    @Override
    protected RegisterPairMeButtonsResponse doInBackground(String... objects) {
        try {
            String urlString = ServiceHandlersHelper.getClientsServerUrl() + "RegisterPairMeButtons";
            String data = regReq.getJson();
            HttpResponse httpget = HttpHelper.makeHttpRequest(urlString,"POST", ServiceHandlersHelper.getBaseHeaders(), data,300000, 300000);

            return new Gson().fromJson(httpget.getResponseBody(), RegisterPairMeButtonsResponse.class);

        } catch (Exception ex) {

            Log.d("SERVER_REQUEST", "RegisterPairMeButtons----------" + ex.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(RegisterPairMeButtonsResponse registerPairMeButtonsResponse) {

        if (buttonRegisterActivity == null) return;
        final ButtonRegisterActivity buttonRegisterSlave = buttonRegisterActivity.get();
        if (buttonRegisterSlave == null) return;

        buttonRegisterSlave.registerBtnsFinished(registerPairMeButtonsResponse);
    }
}
