/*
 * Builds a synchronize request from current app state (product-selected preference, paired device,
 * user country and branch, device ID, app version, environment string, current time, TV advisor
 * license key and overlay statuses), posts it to a server and parses the JSON reply into a
 * SynchronizeResponse. callLocal sends the request JSON as a multipart "data" field to the best
 * server address's /synchronize endpoint. callCloud posts the JSON from createRequest to the
 * clients server URL with base headers. Both methods catch every exception, log it and return
 * null, so callers must handle a null response.
 */
package application.synchronize;

import RalvoNor.SynchronizeDataRequest;
import RalvoNor.SynchronizeResponse;

import android.util.Log;

import application.classlib.Apps.TvAdvisor.TvAdvisorOverlayStatus;
import application.classlib.PairedDevice;
import application.helpers.DateTimeHelper;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.productme.R;
import application.productmedev.MyApplication;
import application.servicehandlers.ServiceHandlersHelper;
import application.services.ProductMeService;
import application.tvadvisor.TvAdvisorHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import networking.ServerLib;

public class SynchronizeServerRequests
{
    /**
     * Returns null when the server replies with an empty string or when any step throws. A null
     * reply from callWebService would throw on isEmpty and also end as null.
     */
    public static SynchronizeResponse callLocal()
    {
        SynchronizeResponse response = null;
        try
        {
            String Environment = MyApplication.getAppCntx().getResources().getString(R.string.Environment);

            HashMap<String, String> multipartParams = new HashMap();
            boolean ProductSelected = Prefs.getBoolean(PDec.PRODUCT_SELECTED, false);
            String pairedDeviceID = PairedDevice.getPairedDeviceID();

            ArrayList<TvAdvisorOverlayStatus> tvAdvOverlayStatuses = TvAdvisorOverlayStatus.GetStatuses();
            // Takes the same arguments as createRequest, including the literal "0" first value, so
            // a change to the request fields must be made in both places.
            SynchronizeDataRequest requestObj = new SynchronizeDataRequest(String.valueOf(0), MyApplication.getPmUser()._CountryID, MyApplication.getDevice()._ID
                    , pairedDeviceID, ProductSelected, MyApplication.getPmUser()._BranchID, String.valueOf(PmHelper.GetAppVersionCode()), Environment
                    , PmHelper.GetTimeInMillisNow(), PmHelper.isJalroLia(), TvAdvisorHelper.GetKeyForTvAdvisorLicense(), tvAdvOverlayStatuses);

            multipartParams.put("data", requestObj.getJson());
            String jsonResponse = ServerLib.callWebService(ProductMeService.bestServerAddress.ip+"/synchronize", multipartParams, true);

            if (!jsonResponse.isEmpty())
            {
                // Uses a plain Gson without the Calendar adapter that callCloud registers, so
                // Calendar fields get Gson's default handling here.
                Gson gson = new Gson();
                response = gson.fromJson(jsonResponse, SynchronizeResponse.class);
            }
        }
        catch (Exception e)
        {
            Log.d("SERVER_REQUEST","SynchronizeResponse local----------"+e.getMessage());
        }
        return response;
    }

    public static SynchronizeResponse callCloud()
    {
        try
        {
            String requestURL = ServiceHandlersHelper.getClientsServerUrl() + "Synchronize";
            String requestJsonString = createRequest();
            HttpResponse requestResult = HttpHelper.makeHttpRequest(requestURL, "POST", ServiceHandlersHelper.getBaseHeaders(),
                requestJsonString, 300000, 300000);
            // The adapter makes Gson read every Calendar field of SynchronizeResponse from a
            // string through DateTimeHelper.
            Gson gsonRequestResult = new GsonBuilder().registerTypeAdapter(Calendar.class, new CalendarDeserializer()).create();
            // Invalid JSON throws and yields null through the catch below; an empty body makes
            // Gson's fromJson return null directly.
            return gsonRequestResult.fromJson(requestResult.getResponseBody(), SynchronizeResponse.class);
        }
        catch (Exception e)
        {
            Log.d("SERVER_REQUEST","SynchronizeResponse----------"+e.getMessage());
            return null;
        }
    }

    /**
     * Reads all state at call time, so each request carries a fresh timestamp and the current
     * overlay statuses.
     */
    private static String createRequest()
    {
        boolean ProductSelected = Prefs.getBoolean(PDec.PRODUCT_SELECTED, false);
        String pairedDeviceID = PairedDevice.getPairedDeviceID();
        String Environment = MyApplication.getAppCntx().getResources().getString(R.string.Environment);
        ArrayList<TvAdvisorOverlayStatus> tvAdvOverlayStatuses = TvAdvisorOverlayStatus.GetStatuses();
        SynchronizeDataRequest requestObj = new SynchronizeDataRequest(String.valueOf(0), MyApplication.getPmUser()._CountryID, MyApplication.getDevice()._ID
            , pairedDeviceID, ProductSelected, MyApplication.getPmUser()._BranchID, String.valueOf(PmHelper.GetAppVersionCode()), Environment
            , PmHelper.GetTimeInMillisNow(), PmHelper.isJalroLia(), TvAdvisorHelper.GetKeyForTvAdvisorLicense(), tvAdvOverlayStatuses);
        return requestObj.getJson();
    }

    /**
     * Treats each Calendar JSON value as a string. A non-primitive value makes getAsString throw,
     * which escapes fromJson and becomes a null result in callCloud.
     */
    private static class CalendarDeserializer implements JsonDeserializer<Calendar>
    {
        @Override
        public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return DateTimeHelper.stringToCalendar(json.getAsString());
        }
    }
}
