/*
 * Checks the server for a newer app build, downloads the package when one is offered, and reports
 * progress and outcome on the main screen. doInBackground asks the local best server or the cloud
 * for a CheckUpdatesResponse. It then uses the stored downloaded version code and the file on disk
 * to decide whether checkAndDownload must fetch the package. checkAndDownload picks the download
 * URL from the update policy, the ignore-local flag and the returned next action, and records the
 * version code after each successful download. The resulting status string drives onPostExecute.
 */
package application.servicehandlers;

import RalvoNor.CheckUpdatesRequest;
import RalvoNor.CheckUpdatesResponse;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.SyncWithServerHelper.SyncNextAction;
import application.helpers.SyncWithServerHelper.SyncPolicy;
import application.helpers.UpdateFromServerHelper;
import application.productme.R;
import application.productmedev.MainActivity;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import networking.ServerLib;

public class  Check4Update extends AsyncTask<String,Integer,String>
{
    /**
     * When true, a "downloaded" outcome also starts installation right away instead of only
     * showing the install button.
     */
    boolean install;
    WeakReference<MainActivity> ma;
    boolean fromButler;
    /**
     * Shared between the doInBackground branches; the returned status is copied from it only once
     * a user exists.
     */
    String result = "failed";
    /**
     * Local file path the package is written to by downloadFile.
     */
    String path;
    public Check4Update(MainActivity mainActivity, boolean install, String path, boolean fromButler)
    {
        ma = new WeakReference<>(mainActivity);
        this.install = install;
        this.fromButler = fromButler;
        this.path = path;
    }

    @Override
    protected String doInBackground(String... strings)
    {
        // Stays "failed" when no user is logged in or when any exception, including one from a
        // download, escapes the block.
        String status = "failed";
        try
        {
            PmUser u = MyApplication.getPmUser();
            Device d = MyApplication.getDevice();
            if(u != null)
            {
                if (ma != null)
                {
                    MainActivity mypage = ma.get();
                    if (mypage != null)
                    {
                        // UI text must be set on the main thread, so the update is posted from
                        // this background thread.
                        mypage.runOnUiThread(() -> MainActivity.setText(mypage.resultTxt,"Checking for a new version...."));
                    }
                }

                CheckUpdatesResponse res = null;
                if (ServerLib.checkBestServer())
                {
                    res = callLocal(u, d);
                } else
                {
                    res = callCloud(u, d);
                }

               if(res == null)
                {
                    result = "failed";
                }
                else if (res._HasUpdates)
                {
                    // Example: stored code 0 and offered code 57 means a fresh download; stored 57
                    // and offered 57 skips it unless the package file is missing.
                    int prefVcode = Prefs.getInt(PDec.DOWNLOADED_V_CODE, 0);
                    if (prefVcode < res._AppCode) result = checkAndDownload(res);
                    else
                    {
                        // A stored code already at or above the offered one reuses the earlier
                        // download, unless external storage /Apk/productme.apk no longer exists.
                        if (!new File(Environment.getExternalStorageDirectory() + "/Apk/productme.apk").exists())
                        {
                            result = checkAndDownload(res);
                        }
                        else result = "downloaded";
                    }

                }
                else
                {
                    result = "noUpdate";
                }
                status = result;

            }

        }
        catch (Exception ex)
        {

        }
        return status;
    }

    private CheckUpdatesResponse callCloud(PmUser u, Device d)
    {
        try
        {
            String url = ServiceHandlersHelper.getClientsServerUrl() + "CheckAppUpdates";
            String json = createRequest(u, d);
            HttpResponse myResponse = HttpHelper.makeHttpRequest(url, "POST", ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            Gson g = new Gson();
            // Gson returns null for an empty body, which doInBackground reports as "failed".
            return g.fromJson(myResponse.getResponseBody(), CheckUpdatesResponse.class);
        } catch (Exception ex)
        {
            Log.d("SERVER_REQUEST", "CheckAppUpdates----------" + ex.getMessage());
            return null;
        }
    }

    private String createRequest(PmUser u, Device d)
    {
        String environment =String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

        // Sends the installed app version code with the user's branch and company and the device
        // id; the first field is always "0".
        CheckUpdatesRequest res =  new CheckUpdatesRequest(String.valueOf(0), String.valueOf(PmHelper.GetAppVersionCode()), u._BranchID, d._ID, u._CompanyID,environment);
        return res.getJson();
    }

    private CheckUpdatesResponse callLocal(PmUser u, Device d)
    {
        try
        {
            HashMap<String, String> selfHttpHeaders = new HashMap<>();
            String json = createRequest(u, d);
            selfHttpHeaders.put("data", json);
            String response = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/checkUpdates", selfHttpHeaders, true);
            // An empty reply falls through to null; a null reply throws here and is also turned
            // into null by the catch.
            if (!response.isEmpty())
            {
                return new Gson().fromJson(response, CheckUpdatesResponse.class);
            }
        }
        catch (Exception ex)
        {
            Log.d("SERVER_REQUEST", "CheckAppUpdates local----------" + ex.getMessage());
            return null;
        }
        return null;
    }


    @Override
    protected void onPostExecute(String data)
    {
        MainActivity mypage = null;
        if (ma != null)
        {

            mypage = ma.get();
            if (mypage != null)
            {
                mypage.progressbar.setVisibility(View.GONE);
            }
        }

        // data is never null here because doInBackground always returns a status string; an
        // unrecognised string only hides the progress bar.
        if (data.equals("failed"))
        {
            if (mypage != null)
            {
                MainActivity.setText(mypage.resultTxt,"Something went wrong.Please try again.");
                // Shows the check button again so the user can retry.
                mypage.check.setVisibility(View.VISIBLE);
            }
        }
        else if (data.equals("noUpdate"))
        {
            if (mypage != null)
            {
                MainActivity.setText(mypage.resultTxt,"You are updated!");
                mypage.buttonsLinear.setWeightSum(1);
            }

        }
        else if (data.equals("downloaded"))
        {
            if (mypage != null)
            {
                MainActivity.setText(mypage.resultTxt,"There is a new version downloaded.Please press install to update.");
                mypage.install.setVisibility(View.VISIBLE);
            }
            // Installation runs even if the activity is gone, using the application context.
            if (install)
            {
                PmHelper.install(MyApplication.getAppCntx(), false, fromButler);
            }
        }
        else if (data.equals("waitServer"))
        {
            if (mypage != null)
            {
                MainActivity.setText(mypage.resultTxt,"Server is downloading update. Try again later.");
            }
        }
        else if (data.equals("noServer"))
        {
            if (mypage != null)
            {
                MainActivity.setText(mypage.resultTxt,"Update policy is 'Only Local' and server is not running. Please try again later.");
            }
        }

    }
    public String checkAndDownload(CheckUpdatesResponse res)
    {
        String msg = "failed";

        if (ma != null)
        {
            MainActivity mypage = ma.get();
            if (mypage != null)
            {
                mypage.runOnUiThread(() -> MainActivity.setText(mypage.resultTxt,"Downloading new version....Please wait and then you must press install."));
            }
        }

        String root = Environment.getExternalStorageDirectory() + "/Apk/";
        File myDir = new File(root);
        // mkdir creates only the last folder level and its result is not checked, so a failure
        // surfaces later as an IOException in downloadFile.
        if (!myDir.exists() || !myDir.isDirectory())
        {
            myDir.mkdir();
        }


        // A missing policy reads as "0"; the value is compared with the SyncPolicy values below.
        String current_policy = Prefs.getString(PDec.UPDATE_POLICY, "0");

        // Cloud-only downloads straight from the _UpdatePath given in the response, without
        // consulting the local server.
        if (current_policy.equals(SyncPolicy.ONLY_CLOUD.value))
        {
            boolean downloaded = downloadFile(res._UpdatePath, path);
            if (downloaded)
            {
                Prefs.setPref(PDec.DOWNLOADED_V_CODE, res._AppCode);
                msg = "downloaded";
            }
            else msg = "failed";
        }
        else //any policy other than ONLY_CLOUD
        {

            String AlternativeServerAddress = res._UpdatePath;
            // Outside cloud-only, the helper's next action decides the source; a null action falls
            // back to the ignore-local flag and then to the policy.
            SyncNextAction next = UpdateFromServerHelper.canDownloadApkFromServer(res);
            boolean ignore_local = Prefs.getBoolean(PDec.IGNORE_LOCAL_SERVER, false);
            if (next != null)
            {
                // ignore_local wins over whatever action was returned and downloads from
                // _UpdatePath.
                if (ignore_local)
                {
                    boolean downloaded = downloadFile(AlternativeServerAddress, path);
                    if (downloaded)
                    {
                        Prefs.setPref(PDec.DOWNLOADED_V_CODE, res._AppCode);
                        msg = "downloaded";
                    }
                    else msg = "failed";
                }
                else if (next.equals(SyncNextAction.CONTINUE_LOCALLY))
                {
                    // Local download URL: best server address, the fixed /Versions/Android/
                    // folder, then _LibraryPath from the response.
                    AlternativeServerAddress = ProductMeService.bestServerAddress.ip + "/Versions/Android/" + res._LibraryPath;

                    boolean downloaded = downloadFile(AlternativeServerAddress, path);
                    if (downloaded)
                    {
                        Prefs.setPref(PDec.DOWNLOADED_V_CODE, res._AppCode);
                        msg = "downloaded";
                    }
                    else msg = "failed";

                }
                else if (next.equals(SyncNextAction.CONTINUE_CLOUD))
                {
                    boolean downloaded = downloadFile(AlternativeServerAddress, path);
                    if (downloaded)
                    {
                        Prefs.setPref(PDec.DOWNLOADED_V_CODE, res._AppCode);
                        msg = "downloaded";
                    }
                    else msg = "failed";
                }
                else if (next.equals(SyncNextAction.WAIT_UNTIL_NEXT_INTERVAL))
                {
                    // Nothing is downloaded and the user is told to try again later; an action not
                    // matched here leaves msg as "failed".
                    msg = "waitServer";
                }

            }
            else if (ignore_local) //if local policy does not matter
            {
                boolean downloaded = downloadFile(AlternativeServerAddress, path);
                if (downloaded)
                {
                    Prefs.setPref(PDec.DOWNLOADED_V_CODE, res._AppCode);
                    msg = "downloaded";
                }
                else msg = "failed";
            }
            else if (current_policy.equals(SyncPolicy.ONLY_CLOUD.value) || current_policy.equals(SyncPolicy.LOCAL_AND_CLOUD.value))
            {
                boolean downloaded = downloadFile(AlternativeServerAddress, path);
                if (downloaded)
                {
                    Prefs.setPref(PDec.DOWNLOADED_V_CODE, res._AppCode);
                    msg = "downloaded";
                }
                else msg = "failed";
            }
            else if (current_policy.equals(SyncPolicy.ONLY_LOCAL.value))
            {
                // Local-only with no usable next action means no download; any other policy value
                // leaves msg as "failed".
                msg = "noServer";
            }



        }

        return msg;
    }

    public boolean downloadFile(String urlString, String path)
    {
        try
        {
            // permitAll lifts every StrictMode thread restriction for the calling thread, so the
            // network and disk work below is not flagged by the policy.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(urlString);

            // 23 * 1024 = 23552 bytes, used both for the BufferedInputStream and for each read.
            final int BUFFER_SIZE = 23 * 1024;
            try (FileOutputStream out = new FileOutputStream(path);
                 InputStream bis = url.openConnection().getInputStream();
                 BufferedInputStream in = new BufferedInputStream(bis, BUFFER_SIZE))
            {
                byte[] data = new byte[BUFFER_SIZE];
                int x = 0;
                // The first pass writes zero bytes since x starts at 0; after that each chunk read
                // is written on the next pass, and reading -1 at end of stream stops the loop
                // before any write.
                while (x != -1)
                {
                    out.write(data, 0, x);
                    x = in.read(data, 0, BUFFER_SIZE);

                }
            }
            // The try-with-resources block has closed all three streams before true is returned.
            return true;

        } catch (IOException e)
        {
            // A malformed URL is an IOException too, so it also yields false; other exceptions
            // pass up to doInBackground.
            return false;
        }

    }



}
