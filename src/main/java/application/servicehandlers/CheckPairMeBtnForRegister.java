/*
 * Posts a CheckPairMeBtnForRegister request to the cloud clients server for the MAC address passed
 * to execute() and the logged-in user's company. It then hands the parsed reply to the register
 * screen, together with the list position given to the constructor.
 */
package application.servicehandlers;

import RalvoNor.CheckPairMeBtnForRegisterRequest;
import RalvoNor.CheckPairMeBtnForRegisterResponse;

import android.os.AsyncTask;
import android.util.Log;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productme.R;
import application.productmedev.ButtonRegisterActivity;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class CheckPairMeBtnForRegister extends AsyncTask<String, Integer, CheckPairMeBtnForRegisterResponse>
{

    WeakReference<ButtonRegisterActivity> buttonRegisterActivity;
    /**
     * Stored only to be passed back to checkBtnFinished along with the reply.
     */
    int posToRemoveFrom;
    public CheckPairMeBtnForRegister(ButtonRegisterActivity BRA, int posToRemoveFrom)
    {
        buttonRegisterActivity = new WeakReference<>(BRA);
        this.posToRemoveFrom = posToRemoveFrom;

    }

    @Override
    protected CheckPairMeBtnForRegisterResponse doInBackground(String... strings)
    {
        try
        {
            String macAddress = strings[0];
            String url = ServiceHandlersHelper.getClientsServerUrl() + "CheckPairMeBtnForRegister";
            String json = createRequest(macAddress);
            HttpResponse myResponse = HttpHelper.makeHttpRequest(url, "POST", ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            Gson g = new Gson();
            // An empty body parses to null with Gson, the same value returned on any exception.
            return g.fromJson(myResponse.getResponseBody(), CheckPairMeBtnForRegisterResponse.class);

        } catch (Exception ex)
        {
            Log.d("SERVER_REQUEST", "CheckPairMeBtnForRegister----------" + ex.getMessage());
            return null;
        }
    }

    private String createRequest(String mac)
    {
        String environment =String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
        // Requires a logged-in user; a null user throws, is caught in doInBackground and gives a
        // null reply.
        CheckPairMeBtnForRegisterRequest req = new CheckPairMeBtnForRegisterRequest(mac, MyApplication.getPmUser()._CompanyID,environment);
        return  req.getJson();
    }

    @Override
    protected void onPostExecute(CheckPairMeBtnForRegisterResponse data)
    {
        if (buttonRegisterActivity == null) return;
        ButtonRegisterActivity a = buttonRegisterActivity.get();
        if (a == null) return;
        // A null reply is passed on as well, so checkBtnFinished receives the failure case too.
        a.checkBtnFinished(data, posToRemoveFrom);
    }
}
