/*
 * Keeps each TV device's overlay image for a TV advisor app up to date on disk. For the devices in
 * the first TV group, it compares each device's latest overlay change time with the cached status
 * and the file on disk. Where needed it downloads the overlay and applies opacity, then saves one
 * status per device as JSON in preferences. Finally it removes overlay folders of devices absent
 * from the statuses. Every path helper accepts either app model, using the first when it is
 * non-null and the second otherwise.
 */
package application.tvadvisor;

import application.classlib.Apps.PmApp;
import application.classlib.Apps.TvAdvisor.TvAdvisor;
import application.classlib.Apps.TvAdvisor.TvAdvisorOverlayStatus;
import application.classlib.Apps.TvAdvisor.TvDevice;
import application.fileUtils.FileDeleter;
import application.helpers.AppsHelper;
import application.helpers.DownloadManager;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.SynchronizeHelper;
import application.productmedev.MyApplication;
import application.synchronize.SynchronizeCallback;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;

public class TvAdvisorHelper
{
    /**
     * Precondition for these helpers: at least one of the two app models is non-null, since the
     * second is used unchecked when the first is null.
     */
    private static String getPacketID(PmApp pmApp, application.library.models.PmApp pmeApp)
    {
        return (pmApp != null) ? pmApp.PacketID : pmeApp.getPacketID();
    }

    private static String getAppRawJson(PmApp app, application.library.models.PmApp pmeApp)
    {
        return (app != null) ? app.getRawJson() : pmeApp.getRawJson();
    }

    private static String getAdvisorDeviceOverlayPath(TvDevice device, PmApp app, application.library.models.PmApp pmeApp)
    {
        return getAdvisorDeviceOverlayFolderPath(device, app, pmeApp) + "/overlay.png";
    }

    /**
     * The device ID is appended straight after the packet path, so packet path P and device D1
     * give Poverlays/D1.
     */
    private static String getAdvisorDeviceOverlayFolderPath(TvDevice device, PmApp app, application.library.models.PmApp pmeApp)
    {
        return (app != null) ? AppsHelper.getAppPacketPath(app) + "overlays/" + device.ID
                             : AppsHelper.getMyDataAppPacketPath(pmeApp) + "overlays/" + device.ID;
    }

    private static String getAppPacketPath(PmApp app, application.library.models.PmApp pmeApp)
    {
        return (app != null) ? AppsHelper.getAppPacketPath(app) : AppsHelper.getMyDataAppPacketPath(pmeApp);
    }

    public static void getTvAdvisorOverlays(PmApp _app, application.library.models.PmApp pmeApp, SynchronizeCallback syncCallback)
    {
        try
        {
            // Returns silently, reporting nothing, unless isJalroLia is true and each given app is
            // a TV advisor.
            boolean isJalroLia = PmHelper.isJalroLia();
            if (!isJalroLia)
                return;
            if (_app != null && !_app.isTvAdvisor())
                return;
            if (pmeApp != null && !pmeApp.isTvAdvisor())
                return;

            boolean rootFolderCreated = createRootFolder(_app, pmeApp);
            if (!rootFolderCreated)
            {
                syncCallback.onSyncFailed("getTvAdvisorOverlays", getPacketID(_app, pmeApp), null);
                return;
            }

            Gson gson = new Gson();
            TvAdvisor tvAdvisor = gson.fromJson(getAppRawJson(_app, pmeApp), TvAdvisor.class);
            // Only the first group's devices are synced; a null or empty group list throws and is
            // reported with the packet ID below.
            ArrayList<TvDevice> devices = tvAdvisor.TvGroups.get(0).Devices;
            ArrayList<TvAdvisorOverlayStatus> overlayStatusesFromCache = TvAdvisorOverlayStatus.GetStatuses();
            ArrayList<TvAdvisorOverlayStatus> overlayStatuses = new ArrayList<>();
            for (TvDevice td : devices)
            {
                TvAdvisorOverlayStatus ts = new TvAdvisorOverlayStatus();
                ts.DeviceID = td.ID;
                // Each device gets exactly one status entry. It starts at 0 and only keeps a real
                // timestamp after a skip or a successful download.
                ts.LastSyncedTimestamp = 0L;

                boolean mustDownloadOverlay = true;
                Optional<TvAdvisorOverlayStatus> res = overlayStatusesFromCache.stream().filter(x -> x.DeviceID.equalsIgnoreCase(td.ID)).findFirst();
                if (res.isPresent())
                {
                    TvAdvisorOverlayStatus tvAdvOvStatusNode = res.get();
                    // Example: with a cached timestamp of 200, a device change time of 150 and
                    // overlay.png present, the download is skipped and 200 is kept. A change time
                    // of 250, or a missing file, forces a download.
                    if (td.OverlayMaxChangeTimestamp <= tvAdvOvStatusNode.LastSyncedTimestamp)
                    {
                        if (overlayFileExist(td, _app, pmeApp))
                        {
                            mustDownloadOverlay = false;
                            ts.LastSyncedTimestamp = tvAdvOvStatusNode.LastSyncedTimestamp;
                            overlayStatuses.add(ts);
                        }
                    }
                }

                if (!mustDownloadOverlay) continue;

                boolean isDownloadSuccess = downloadOverlay(td, _app, pmeApp, syncCallback);
                if (!isDownloadSuccess)
                {
                    syncCallback.onSyncFailed("getTvAdvisorOverlays", td.ID, null);
                    // A failed download stores 0, so any positive change time triggers another
                    // attempt on the next run.
                    overlayStatuses.add(ts);
                }
                else
                {
                    ts.LastSyncedTimestamp = td.OverlayMaxChangeTimestamp;
                    overlayStatuses.add(ts);
                }
            }

            // Saved before deleteOldOverlays runs, which decides which folders to keep from the
            // statuses GetStatuses returns.
            Prefs.setPref(PDec.TV_ADVISOR_OVERLAY_STATUSES, gson.toJson(overlayStatuses));
            deleteOldOverlays(_app, pmeApp);
        }
        catch (Exception ex)
        {
            syncCallback.onSyncFailed("getTvAdvisorOverlays", getPacketID(_app, pmeApp), ex);
        }
    }

    private static boolean overlayFileExist(TvDevice device, PmApp _app, application.library.models.PmApp pmeApp)
    {
        String overlayFile = getAdvisorDeviceOverlayPath(device, _app, pmeApp);
        File fileObj = new File(overlayFile);
        return fileObj.exists();
    }

    private static boolean downloadOverlay(TvDevice device, PmApp _app, application.library.models.PmApp pmeApp, SynchronizeCallback syncCallback)
    {
        // A device without an overlay path returns false with no callback; the caller reports it.
        if (device.OvPath == null || device.OvPath.isEmpty()) return false;

        File folderObj = new File(getAdvisorDeviceOverlayFolderPath(device, _app, pmeApp));
        if (!folderObj.exists())
        {
            boolean isFolderCreated = folderObj.mkdirs();
            if (!isFolderCreated)
            {
                return false;
            }
        }

        // Same location as getAdvisorDeviceOverlayPath builds for this device.
        String destinationFile = getAppPacketPath(_app, pmeApp) + "overlays/" + device.ID + "/overlay.png";
        boolean isOverlayFileDownloaded = DownloadManager.downloadFile(device.OvPath, destinationFile, true, false, false, null, syncCallback, true);

        if (isOverlayFileDownloaded)
        {
            // Opacity is changed on the downloaded file using the device's transparency value.
            SynchronizeHelper.changeImageOpacity(destinationFile, device.OvTransparency);
            return true;
        }

        return false;
    }

    public static void deleteOldOverlays(PmApp _app, application.library.models.PmApp pmeApp)
    {
        ArrayList<TvAdvisorOverlayStatus> overlayStatuses = TvAdvisorOverlayStatus.GetStatuses();
        // With no statuses at all, the whole overlays folder is deleted.
        if (overlayStatuses == null || overlayStatuses.isEmpty())
        {
            FileDeleter.deleteFile(new File(getAppPacketPath(_app, pmeApp) + "overlays"));
        }
        else
        {
            File[] folders = new File(getAppPacketPath(_app, pmeApp) + "overlays").listFiles(File::isDirectory);
            // listFiles gives null when the folder is missing or unreadable, leaving nothing to
            // clean.
            if (folders == null)
                return;

            for (File f : folders)
            {
                // Folder names are matched to device IDs ignoring case, and the overlay file is
                // removed before its folder.
                Optional<TvAdvisorOverlayStatus> res = overlayStatuses.stream().filter(x -> x.DeviceID.equalsIgnoreCase(f.getName())).findFirst();
                if (!res.isPresent())
                {
                    FileDeleter.deleteFile(new File(f.getAbsolutePath() + "/overlay.png"));
                    FileDeleter.deleteFile(f);
                }
            }
        }
    }


    private static boolean createRootFolder(PmApp _app, application.library.models.PmApp pmeApp)
    {
        String overlayFolder = (_app != null) ? AppsHelper.getAppPacketPath(_app) + "overlays"
                                              : AppsHelper.getMyDataAppPacketPath(pmeApp) + "overlays";

        File fileObj = new File(overlayFolder);
        if (fileObj.exists())
            return true;

        // True when the folder already exists or mkdirs creates it; a false result makes the
        // caller report the packet ID and stop.
        return fileObj.mkdirs();
    }

    public static String GetKeyForTvAdvisorLicense()
    {
        // Sent in sync requests as the TV advisor license key.
        return PmHelper.getDeviceIdentifier(MyApplication.getAppCntx());
    }
}
