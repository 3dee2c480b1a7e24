/*
 * Fetches default preferences for a device from the cloud clients server and writes them into
 * local preferences once the reply arrives. doInBackground sends one request built from the first
 * execute() argument. onPostExecute walks the returned items and lets mustSetPref decide, per key,
 * whether a value may be overwritten. Three keys are only written while they still hold their
 * local default, so a value changed on the device is kept; every other key is always written.
 */
package application.servicehandlers;

import RalvoNor.GetDefaultPrefsResponse;
import RalvoNor.GetDevicePreferencesRequest;

import android.os.AsyncTask;
import android.util.Log;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.productme.R;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import prefs.PrefItem;
import prefs.PrefsHelper;

public class GetDefaultPrefs extends AsyncTask<String, Integer, GetDefaultPrefsResponse> {

    public GetDefaultPrefs() {

    }

    @Override
    protected GetDefaultPrefsResponse doInBackground(String... strings) {
        try {
            String environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
            String  json = new GetDevicePreferencesRequest("0", strings[0],environment).getJson();
            String url =  ServiceHandlersHelper.getClientsServerUrl() + "GetDefaultPrefs";

            HttpResponse myResponse = HttpHelper.makeHttpRequest(url, "POST",ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);

            Gson g = new Gson();
            return g.fromJson(myResponse.getResponseBody(), GetDefaultPrefsResponse.class);

        } catch (Exception ex)
        {
            Log.d("SERVER_REQUEST", "GetDefaultPrefs----------" + ex.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(GetDefaultPrefsResponse res)
    {
        // Nothing is written when the call or parsing failed.
        if(res == null) return;

        for( PrefItem i : res.prefs){
            if(mustSetPref(i)){
                PrefsHelper.setPref(i);
            }
        }
    }

    /**
     * Example: a server STRIP_DEVICE_TYPE item is applied while the stored value is "NONE" or
     * unset, but skipped once the device holds another type.
     */
    private boolean mustSetPref(PrefItem p){
        if (p.getKey().equals(PDec.STRIP_DEVICE_TYPE)){
           return mustUpdateString(p,PDec.STRIP_DEVICE_TYPE,"NONE");
        }
        else if(p.getKey().equals(PDec.PM_TV_BOX)){
            return mustUpdateBoolean(p,PDec.PM_TV_BOX,false);
        }
        else if(p.getKey().equals(PDec.REBOOT_STORE_HOURS)){
            return mustUpdateBoolean(p,PDec.REBOOT_STORE_HOURS,false);
        }
        // Keys other than the three above are applied unconditionally.
        return  true;
    }

    private boolean mustUpdateString(PrefItem p, String key, String value){
        if(p.getKey().equals(key)){
            //only if the pref still has its default value
            String storedValue = Prefs.getString(key,value);
            if(storedValue.equals(value)){
                return true;
            }
        }
        return false;
    }
    private boolean mustUpdateBoolean(PrefItem p, String key, boolean value){
        if(p.getKey().equals(key)){
            // An unset key reads as the default, so it counts as still default and is overwritten.
            boolean pref = Prefs.getBoolean(key,value);
            if(pref == value){
                return true;
            }
        }
        return false;
    }
}
