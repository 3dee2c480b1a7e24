/*
 * Posts a DeleteOverlayFile request to the clients server in the background. The request lists the
 * given overlay files together with the current user's company, country and branch and the device
 * ID.
 */
package application.servicehandlers;

import android.os.AsyncTask;
import android.util.Log;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.HttpHelper;
import application.overlay.DeleteOverlayFileRequest;
import application.overlay.DeviceOverlayFile;
import application.productme.R;
import application.productmedev.MyApplication;

import java.util.ArrayList;

public class DeleteOverlaysFromStorage  extends AsyncTask<String,Integer,Boolean>

{
    ArrayList<DeviceOverlayFile> overlays;
    public DeleteOverlaysFromStorage(ArrayList<DeviceOverlayFile> overlays)
    {
        this.overlays = overlays;
    }
    @Override
    protected Boolean  doInBackground(String... strings)
    {
        try
        {
            String url = ServiceHandlersHelper.getClientsServerUrl()+"DeleteOverlayFile";
            String json = createRequest();
            // The reply is not read, so true means only that the request call returned without
            // throwing, not that the server deleted anything.
            HttpHelper.makeHttpRequest(url, "POST",ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);
            return true;
        }
        catch (Exception ex)
        {
            Log.d("SERVER_REQUEST","DeleteOverlaysFromStorage----------"+ex.getMessage());
            return false;
        }
    }

    private String createRequest()
    {
        // Needs a current user and device; if either is null, the exception is caught in
        // doInBackground and the task yields false.
        PmUser u = MyApplication.getPmUser();
        Device d = MyApplication.getDevice();
        String environment =String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
        DeleteOverlayFileRequest req = new DeleteOverlayFileRequest(overlays,u._CompanyID, u._CountryName, u._BranchID, d._ID, environment);
        return  req.getJson();
    }

    protected void onPostExecute(boolean  data)
    {

    }
}
