/*
 * Serializes the log object from LogsHelper to JSON with Gson off the UI thread, then saves that
 * text under the PMLOG preference on the UI thread.
 */
package application.servicehandlers;

import android.os.AsyncTask;

import application.classlib.PmLog;
import application.helpers.LogsHelper;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

public class AsyncLog  extends AsyncTask<String,Integer,String> {
    @Override
    protected java.lang.String doInBackground(String... strings) {
        try{
            PmLog log = LogsHelper.getInstance(MyApplication.getAppCntx());
            Gson g = new Gson();
            return g.toJson(log);

        }
        catch (Exception ex){
            // On any failure null is returned, and null is still written to the preference.
            return  null;
        }
    }

    @Override
    protected void onPostExecute(java.lang.String s) {
        Prefs.setPref(PDec.PMLOG, s);
    }
}
