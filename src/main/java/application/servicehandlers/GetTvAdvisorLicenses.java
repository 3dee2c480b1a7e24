/*
 * Fetches the TV advisor license list from the clients server on a background thread and hands the
 * result to a license page. doInBackground builds a request from the stored user name and
 * password, the key from TvAdvisorHelper and the Environment string resource, posts it as JSON and
 * parses the reply with Gson. Any exception there is turned into a FAILED response with an empty
 * license list. onPostExecute then runs on the UI thread and passes the result to the page, but
 * only if the page still exists.
 */
package application.servicehandlers;

import android.os.AsyncTask;
import android.util.Log;

import application.classlib.Apps.TvAdvisor.GetTvAdvisorLicensesRequest;
import application.classlib.Apps.TvAdvisor.GetTvAdvisorLicensesResponse;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.productme.R;
import application.productmedev.MyApplication;
import application.productmedev.TvAdvisorLicensePage;
import application.tvadvisor.TvAdvisorHelper;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GetTvAdvisorLicenses extends AsyncTask<String, Void, GetTvAdvisorLicensesResponse> {

    String UserName, Password;
    /**
     * Held weakly so a pending request does not keep the page alive; if the page has been
     * collected, the result is dropped.
     */
    WeakReference<TvAdvisorLicensePage> myPage;

    public GetTvAdvisorLicenses(String userName, String password, TvAdvisorLicensePage page) {
        UserName = userName;
        Password = password;
        myPage = new WeakReference<>(page);
    }

    @Override
    protected GetTvAdvisorLicensesResponse doInBackground(String... params) {
        try {
            String tvAdvisorKey = TvAdvisorHelper.GetKeyForTvAdvisorLicense();
            String env = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
            // The application code is always sent as "0".
            GetTvAdvisorLicensesRequest request = new GetTvAdvisorLicensesRequest(String.valueOf(0), UserName, Password, tvAdvisorKey, env);
            String json = request.getJson();

            String url = ServiceHandlersHelper.getClientsServerUrl() + "GetTvAdvisorLicenses";
            HttpResponse httpResponse = HttpHelper.makeHttpRequest(url,
                    "POST", ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            Gson gson = new Gson();
            // Gson returns null for a null or empty body, and that null is passed on to the page
            // as is.
            GetTvAdvisorLicensesResponse response = gson.fromJson(
                    httpResponse.getResponseBody(), GetTvAdvisorLicensesResponse.class);
            return response;
        } catch (Exception e) {
            Log.d("SERVER_REQUEST", "GetTvAdvisorLicenses----------" + e.getMessage());
            return getFailedResponse();
        }
    }

    /**
     * Callers get a non-null, empty list as well as Result "FAILED", so they can iterate without a
     * null check.
     */
    private GetTvAdvisorLicensesResponse getFailedResponse() {
        GetTvAdvisorLicensesResponse response = new GetTvAdvisorLicensesResponse();
        response.Result = "FAILED";
        response.LicenseList = new ArrayList<>();
        return response;
    }

    @Override
    protected void onPostExecute(GetTvAdvisorLicensesResponse result) {
        if (myPage == null)
            return;

        final TvAdvisorLicensePage page = myPage.get();
        if (page == null)
            return;

        try{
            page.getAvailableLicenseRes(result);
        }
        catch (Exception ex)
        {
            // If the page's handler throws on the real result, it is called a second time with a
            // failed response; an exception from that second call is not caught.
            page.getAvailableLicenseRes(getFailedResponse());
        }
    }
}
