/*
 * Refreshes the overlays listed in the app data. Each overlay that mustGetOverlay flags is either
 * an image, which is downloaded directly, or another type, which is collected into a single
 * request to the clients server whose returned file paths are then downloaded. Each download made
 * here lands as overlay.png in a per-campaign temp folder. When a CntOverlay with that campaign ID
 * is in the data, it is filled with display and size values and inserted into
 * CntOverlayRepository. The device ID kept in Prefs under OVERLAY_DEVICEID is shared state:
 * downloadOverlayImg writes it, and mustGetOverlay compares it with the current device. No failure
 * is thrown to the caller; most are reported through the callback.
 */
package application.synchronize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.StrictMode;
import android.util.Log;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.StorageHelper;
import application.helpers.SynchronizeHelper;
import application.library.Data;
import application.library.models.CntOverlay;
import application.library.repositories.CntOverlayRepository;
import application.overlay.DeviceOverlayFile;
import application.overlay.GetOverlayFileRequest;
import application.overlay.GetOverlayFileResponse;
import application.productme.R;
import application.productmedev.MyApplication;
import application.servicehandlers.DeleteOverlaysFromStorage;
import application.servicehandlers.ServiceHandlersHelper;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import networking.ServerLib;

public class OverlaysSync {
    public static void synchronize(Data data, SynchronizeCallback logCallback)
    {
        try
        {
            // Index 0 is read as the width and index 1 as the height; they turn the overlay's
            // percentage sizes into absolute sizes.
            ArrayList<Integer> dimensions = PmHelper.MeasureDimensions(MyApplication.getAppCntx());

            GetOverlayFileRequest getOverlayFileRequest = new GetOverlayFileRequest();
            getOverlayFileRequest.overlays = new ArrayList<>();

            PmUser pmUser = MyApplication.getPmUser();
            Device device = MyApplication.getDevice();
            // Stays true only if every image download and the batched server call succeed; a false
            // value is reported once at the end, with no exception attached.
            boolean allOk = true;

            for(CntOverlay overlay : data._Overlays)
            {
                if(mustGetOverlay(overlay, device, logCallback))
                {
                    // Type is a numeric string; a non-numeric value throws and ends the whole loop
                    // through the outer catch.
                    if(Integer.parseInt(overlay.Type) == CntOverlay.OverlayType.Image.getValue()){
                        if(!downloadOverlayImg(data,overlay.getCampaignID(), overlay.Path, "", logCallback)){
                            allOk = false;
                        }
                    } else {
                        DeviceOverlayFile getOv = new DeviceOverlayFile();
                        getOv.ContentName = overlay.ContentName;
                        getOv.CampaigID = overlay.getCampaignID();
                        getOv.Path = overlay.Path;
                        getOv.HtmlStartPage = overlay.HtmlStartPage;

                        int screenOvW = Integer.parseInt(overlay.DisplayPercentageWidth);
                        int screenOvH = Integer.parseInt(overlay.DisplayPercentageHeight);

                        int w = dimensions.get(0);
                        int h = dimensions.get(1);

                        // Multiplying before dividing keeps integer precision, e.g. a 1920-wide
                        // screen at 25 percent gives 1920*25/100 = 480.
                        getOv.Width = String.valueOf(w * screenOvW / 100);
                        getOv.Height = String.valueOf(h * screenOvH / 100);

                        getOverlayFileRequest.overlays.add(getOv);
                    }
                }
            }

            // The server is called only when at least one non-image overlay needs refreshing.
            if(!getOverlayFileRequest.overlays.isEmpty())
            {
                String env = MyApplication.getAppCntx().getResources().getString(R.string.Environment);
                getOverlayFileRequest.CompanyID = pmUser._CompanyID;
                getOverlayFileRequest.CountryName = pmUser._CountryName;
                getOverlayFileRequest.BranchID = pmUser._BranchID;
                getOverlayFileRequest.DeviceID = device._ID;
                getOverlayFileRequest.JsData = data._DataJs;
                getOverlayFileRequest.Environment = env;
                getOverlayFileRequest.ApplicationCode = String.valueOf(0);
                if (!callOverlay(data, getOverlayFileRequest, getOverlayFileRequest.DeviceID,logCallback))
                    allOk = false;

                // Runs after the server call with the same batch of requested overlays, whatever
                // the call's outcome.
                new DeleteOverlaysFromStorage(getOverlayFileRequest.overlays).execute();
            }

            if(!allOk){
                logCallback.onSyncFailed("OverlaySync.synchronize", null, null);
            }
        }
        catch (Exception e)
        {
            logCallback.onSyncFailed("OverlaySync.synchronize", null, e);
        }
    }
    /**
     * Returns true when the stored device ID differs from the current one, when no stored overlay
     * exists for the campaign, or when the type changed. Otherwise images refresh on a new hash or
     * a newer ChangeTimestamp, and other types refresh only on a newer ChangeTimestamp. Any
     * exception is logged and yields false, so that overlay is skipped this round.
     */
    private static boolean mustGetOverlay(CntOverlay overlay, Device device, SynchronizeCallback logCallback) {
        boolean result = false;
        try {
            if(Prefs.getString(PDec.OVERLAY_DEVICEID, "").equals(device._ID))   //Compatibility Check
            {
                CntOverlay fileOverlay = CntOverlayRepository.getByCampaign(overlay.getCampaignID());
                if (fileOverlay == null || !overlay.Type.equals(fileOverlay.Type)) {
                    result = true;
                } else {
                    if(Integer.parseInt(overlay.Type) == CntOverlay.OverlayType.Image.getValue()) {
                        // Timestamps compare as longs, e.g. 1700 against a stored 1600 triggers a
                        // download even when the hash is equal.
                        result = !overlay.Hash.equals(fileOverlay.Hash) || Long.parseLong(overlay.ChangeTimestamp) > Long.parseLong(fileOverlay.ChangeTimestamp);
                    } else {
                        if(Long.parseLong(overlay.ChangeTimestamp) > Long.parseLong(fileOverlay.ChangeTimestamp))
                            result = true;
                    }
                }
            }
            else
            {
                result = true;
            }
        } catch (Exception ex) {
            logCallback.onSyncFailed("OverlaySync.mustGetOverlay", overlay.getID(), ex);
        }

        return result;
    }

    /**
     * Starts from the server's success flag and downloads each returned path while that flag
     * holds; after the first failed download the rest are skipped. A null response or an exception
     * gives false, while a successful response with no paths gives true.
     */
    private static boolean callOverlay(Data _appData, GetOverlayFileRequest request, String DeviceID, SynchronizeCallback logCallback)
    {
        boolean allOk = false;
        try
        {
            GetOverlayFileResponse response = callCloudOverlay(request);

            if(response != null)
            {
                allOk = response.success;
                for (DeviceOverlayFile file : response.overlayPaths)
                {
                    if(allOk)
                    {
                        if(!downloadOverlayImg(_appData, file.CampaigID, file.Path, DeviceID, logCallback))
                            allOk = false;
                    }
                }
            }
        }
        catch (Exception ex) { }

        return allOk;
    }

    private static GetOverlayFileResponse callCloudOverlay(GetOverlayFileRequest request)
    {
        try
        {
            // POSTs the request JSON and parses the body with Gson; any exception, including a
            // body that does not parse, is logged and returns null.
            String serverPath = ServiceHandlersHelper.getClientsServerUrl() + "GetOverlayFile";
            String json = request.getJson();
            HttpResponse response = HttpHelper.makeHttpRequest(serverPath, "POST", ServiceHandlersHelper.getBaseHeaders(), json, 300000, 300000);

            return new Gson().fromJson(response.getResponseBody(),GetOverlayFileResponse.class);
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST","Login----------" + ex.getMessage());
        }

        return null;
    }

    /**
     * Posts the same request JSON under a data argument to the address in
     * ProductMeService.bestServerAddress; an empty reply or an exception gives null.
     */
    private static GetOverlayFileResponse callLocalOverlay(GetOverlayFileRequest request) {
        try {
            HashMap args = new HashMap<>();
            args.put("data", request.getJson());
            String jsonResponse = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/getHtmlOverlay", args, true);
            args.clear();

            if (!jsonResponse.isEmpty()) {
                return new Gson().fromJson(jsonResponse, GetOverlayFileResponse.class);
            }
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST","GetOverlayFile local----------" + ex.getMessage());
        }

        return null;
    }

    /**
     * Downloads one overlay image into a fresh temp folder for the campaign, then updates the
     * matching CntOverlay from the app data and stores it. Returns false if the download fails or
     * any later step throws. If no overlay in the data has this campaign ID, the file is kept and
     * true is returned without storing anything.
     */
    private static boolean downloadOverlayImg(Data _appData, String campaignID, String path, String DeviceID, SynchronizeCallback logCallback)
    {
        boolean allOk = false;

        try {
            ArrayList<Integer> dimensions = PmHelper.MeasureDimensions(MyApplication.getAppCntx());
            File ovImgDir = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.TempOverlaysPath + campaignID + "/");
            // Deleting the old folder first means files from an earlier sync of this campaign
            // cannot be left next to the new image.
            if(ovImgDir.exists())
                SynchronizeHelper.DeleteRecursive(ovImgDir);

            ovImgDir.mkdirs();

            //##################### DOWNLOAD OVERLAY IMG #######################
            if (!downloadOverlayFile(path, StorageHelper.TempOverlaysPath + campaignID, "overlay.png", logCallback))
                return allOk;

            //##################### ADD TO CONTENTS #######################
            CntOverlay _ov = null;
            for(CntOverlay o : _appData._Overlays)
            {
                if(o.getCampaignID().equals(campaignID))
                {
                    _ov = o;
                    break;
                }
            }

            if(_ov != null)
            {
                // Fixed display values are set on each stored overlay before its size is worked
                // out below.
                _ov.bgColor = "0x0000";
                _ov.display = "0";
                _ov.layer = "1";
                _ov.filePath = MyApplication.getAppCntx().getFilesDir() + StorageHelper.OverlaysPath + campaignID + "/overlay.png";
                _ov.screenWidth = dimensions.get(0);
                _ov.screenHeight = dimensions.get(1);

                int ovWidth = Integer.parseInt(_ov.DisplayPercentageWidth);
                int ovHeight = Integer.parseInt(_ov.DisplayPercentageHeight);

                // Sizes start as a share of the screen, e.g. a height of 1080 at 50 percent gives
                // 540; for image overlays, the fitted size below may then replace them.
                _ov.imgWidth = _ov.screenWidth * ovWidth / 100;
                _ov.imgHeight = _ov.screenHeight * ovHeight / 100;

                if (Integer.parseInt(_ov.Type) == CntOverlay.OverlayType.Image.getValue())
                {
                    ArrayList<Integer> scaledDimensions = SynchronizeHelper.fitImageAndOpacity(MyApplication.getAppCntx().getFilesDir() + StorageHelper.TempOverlaysPath + campaignID + "/overlay.png", null, _ov);

                    if(scaledDimensions != null)
                    {
                        _ov.imgWidth = scaledDimensions.get(0);
                        _ov.imgHeight = scaledDimensions.get(1);
                    }
                }
                else
                {
                    // For non-image overlays, the alpha is rewritten in the downloaded PNG itself.
                    changeImageOpacity(MyApplication.getAppCntx().getFilesDir() + StorageHelper.TempOverlaysPath + campaignID + "/overlay.png", _ov.Transparency);
                }

                // Records the device ID that mustGetOverlay compares against on the next sync.
                Prefs.setPref(PDec.OVERLAY_DEVICEID, DeviceID);

                CntOverlayRepository.insert(_ov);

                allOk = true;
            }
            else {
                allOk = true;
            }
        } catch (Exception ex) {
            return allOk;
        }

        return allOk;
    }

    /**
     * Streams the URL into fileName inside path under the app's files directory, creating folders
     * as needed and copying in 1024-byte chunks. Any failure is logged and returns false; both
     * streams are closed in finally, and close errors are logged too.
     */
    public static boolean downloadOverlayFile(String url, String path, String fileName, SynchronizeCallback logCallback) {

        int count;
        BufferedInputStream in = null;
        FileOutputStream f = null;

        try {
            // Lifts StrictMode restrictions for this thread, so the blocking network read below is
            // allowed even when it runs on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Encoded backslashes written as lowercase %5c become forward slashes; the match is
            // case-sensitive, so %5C is left as it is.
            String fixedUrl = url.replace("%5c", "/");
            URL u = new URL(fixedUrl);

            in = new BufferedInputStream(u.openStream());

            File f_dir = new File(MyApplication.getAppCntx().getFilesDir(), path);
            f_dir.mkdirs();
            f = new FileOutputStream(new File(f_dir, fileName));

            byte data[] = new byte[1024];

            while ((count = in.read(data, 0, 1024)) != -1)
                f.write(data, 0, count);

            return true;
        } catch (Exception e) {
            logCallback.onSyncFailed("OverlaySync.downloadOverlayFile", url, e);
            return false;
        }
        finally {
            if(in != null) {
                try { in.close(); } catch (IOException e) { logCallback.onSyncFailed("OverlaySync.downloadOverlayFile", url, e);}
            }
            if(f != null) {
                try { f.close(); } catch (IOException e) { logCallback.onSyncFailed("OverlaySync.downloadOverlayFile", url, e);}
            }
        }
    }

    /**
     * Redraws the image at path with one uniform alpha and overwrites the same file as a PNG. The
     * value maps directly to alpha, e.g. "40" gives (int)(40/100*255) = 102, so a higher number is
     * more opaque. Any failure, including an unreadable file for which decodeFile returns null, is
     * swallowed after releasing whatever was created.
     */
    public static void changeImageOpacity(String path, String transparencyString) {
        FileOutputStream fileOutputStream = null;
        Bitmap largeIcon = null;
        Bitmap bitmapWithTransparency = null;
        try{
            largeIcon = BitmapFactory.decodeFile(path);
            bitmapWithTransparency = Bitmap.createBitmap(largeIcon.getWidth(),largeIcon.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmapWithTransparency);
            Paint paint = new Paint();

            double transparencyPercentage = Double.parseDouble(transparencyString);
            int alpha = (int) (transparencyPercentage/100*255);
            paint.setAlpha(alpha);
            canvas.drawBitmap(largeIcon,0,0,paint);

            fileOutputStream = new FileOutputStream(path);
            bitmapWithTransparency.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream);
            fileOutputStream.close();

            // Both bitmaps are recycled once the PNG is written, to release their pixel memory.
            largeIcon.recycle();
            bitmapWithTransparency.recycle();

        } catch (Exception ex) {
            if(fileOutputStream != null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if(largeIcon != null){
                largeIcon.recycle();
            }
            if(bitmapWithTransparency != null){
                bitmapWithTransparency.recycle();
            }
        }
    }
}
