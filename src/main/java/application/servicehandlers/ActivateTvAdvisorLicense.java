/*
 * Sends a license activation request to the clients server on a background thread and hands a true
 * or false outcome back to the license page. The request carries the environment string from
 * resources, the license ID given to the constructor and a key from TvAdvisorHelper, and the reply
 * body is read as a boolean. The page is held only weakly, so a page that has gone away gets no
 * callback.
 */
package application.servicehandlers;

import android.os.AsyncTask;
import android.util.Log;

import application.classlib.Apps.TvAdvisor.ActivateTvAdvisorLicenseRequest;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productme.R;
import application.productmedev.MyApplication;
import application.productmedev.TvAdvisorLicensePage;
import application.tvadvisor.TvAdvisorHelper;

import java.lang.ref.WeakReference;

public class ActivateTvAdvisorLicense extends AsyncTask<String,Void,Boolean> {

    String LicenseID;
    /**
     * Weak so this task does not keep a closed page alive while the request runs.
     */
    WeakReference<TvAdvisorLicensePage> myPage;

    public ActivateTvAdvisorLicense(String LicenseID,TvAdvisorLicensePage p) {
        this.LicenseID = LicenseID;
        myPage = new WeakReference<>(p);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try{
            String url = ServiceHandlersHelper.getClientsServerUrl() + "ActivateTvAdvisorLicense";
            String json = createRequest();
            HttpResponse myResponse = HttpHelper.makeHttpRequest(url, "POST",ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            // parseBoolean yields true only for a body equal to "true", ignoring case; any other
            // text, or a null body, counts as failure.
            return Boolean.parseBoolean(myResponse.getResponseBody());
        }
        catch(Exception ex){
            Log.d("SERVER_REQUEST","ChangePassword----------"+ex.getMessage());
            return false;
        }
    }

    private String createRequest() {
        ActivateTvAdvisorLicenseRequest req = new ActivateTvAdvisorLicenseRequest();
        req.Environment = MyApplication.getAppCntx().getResources().getString(R.string.Environment);
        req.LicenseID = LicenseID;
        req.LicenseKey = TvAdvisorHelper.GetKeyForTvAdvisorLicense();
        return req.getJson();
    }

    @Override
    protected void onPostExecute(Boolean res) {

        TvAdvisorLicensePage page = myPage.get();
        if(page != null) {
            try{
                page.activateLicenseRes(res);
            }
            catch (Exception ex){
                // If the page's handler throws, it is called a second time with false.
                page.activateLicenseRes(false);
            }
        }
    }
}
