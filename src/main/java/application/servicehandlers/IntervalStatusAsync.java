/*
 * Sends a periodic device status report to a server in the background and applies the server's
 * reply to local state. doInBackground builds the request from the current user, device, battery,
 * display, network and location readings. It sends the request to the local server when
 * ServerLib.checkBestServer() is true and to the cloud endpoint otherwise. It then runs the parsed
 * reply through jobCompleted on the worker thread. jobCompleted stores server-driven prefs and
 * credentials and can start a sync, an app update, a position change or queued operations.
 * onPostExecute then hands the reply's interval to the service on the UI thread.
 */
package application.servicehandlers;

import RalvoNor.IntervalStatusRequest;
import RalvoNor.IntervalStatusResponse;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import application.classlib.Device;
import application.classlib.Extras;
import application.classlib.PairedDevice;
import application.classlib.PmUser;
import application.classlib.StoreHoursJsonDb;
import application.classlib.db.PrefsTable;
import application.helpers.DeviceStateLogHelper;
import application.helpers.HandleMessages;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.LogsHelper;
import application.helpers.OperationsComparator;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.JalroLiaHelper;
import application.helpers.Prefs;
import application.helpers.Session;
import application.helpers.StoreHoursHelper;
import application.helpers.SyncWithServerHelper;
import application.productme.R;
import application.productmedev.MediaActivity;
import application.services.ProductMeService;
import application.tvadvisor.TvAdvisorHelper;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mqtt.MqttHelper;
import mqtt.MqttTopicsHelper;

import networking.ServerLib;

import prefs.PrefsHelper;

import static application.helpers.PmHelper.isScreenOn;
import static application.helpers.Prefs.getString;
import static application.helpers.Prefs.setPref;
import static application.location.LocationHelper.getBestLatitude;
import static application.location.LocationHelper.getBestLongitude;
import static application.productmedev.MyApplication.getAppCntx;
import static application.productmedev.MyApplication.getDevice;
import static application.productmedev.MyApplication.getPmUser;
import static application.productmedev.MyApplication.setDevice;
import static application.productmedev.MyApplication.setPmUser;

public class IntervalStatusAsync extends AsyncTask<String, Integer, IntervalStatusResponse> {
    @Override

    protected IntervalStatusResponse doInBackground(String... parameters) {
        // Stays null when createRequest returns null (no user or no device) or an exception
        // escapes, and onPostExecute then does nothing.
        IntervalStatusResponse results = null;

        try {
            IntervalStatusRequest request = createRequest();

            if (request != null) {
                // jobCompleted runs here, before onPostExecute, and returns its argument
                // unchanged, so a null reply from either path still reaches jobCompleted and stays
                // null.
                if (ServerLib.checkBestServer()) results = jobCompleted(callLocal(request));
                else results = jobCompleted(callCloud(request));
            }

        } catch (Exception ex) {
        }

        return results;
    }

    private IntervalStatusResponse callLocal(IntervalStatusRequest request) {

        try {
            Map<String, String> param = new HashMap<String, String>();
            // The whole request goes as JSON in one "data" form parameter.
            param.put("data", new Gson().toJson(request));

            String response = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/intervalStatus", param, true);

            // An empty reply gives null; a null reply throws on isEmpty and also ends as null
            // through the catch.
            if (!response.isEmpty()) {
                return new Gson().fromJson(response, IntervalStatusResponse.class);
            }
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "INTERVAL STATUS local----------" + ex.getMessage());
        }

        return null;
    }

    private IntervalStatusResponse callCloud(IntervalStatusRequest request) {

        try {
            String urlString = ServiceHandlersHelper.getClientsServerUrl() + "IntervalStatus";

            String data = new Gson().toJson(request);

            HttpResponse httpget = HttpHelper.makeHttpRequest(urlString, "POST", ServiceHandlersHelper.getBaseHeaders(), data, 300000, 300000);

            // A null httpget or a body that is not valid JSON throws and yields null below; an
            // empty body makes Gson return null.
            return new Gson().fromJson(httpget.getResponseBody(), IntervalStatusResponse.class);
        } catch (Exception ex) {

            Log.d("SERVER_REQUEST", "INTERVAL STATUS----------" + ex.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(IntervalStatusResponse intervalStatusResponse) {

        // _dInterval is text that must parse as a long, for example "60000"; non-numeric text
        // makes parseLong throw here, where no catch surrounds the call.
        if (intervalStatusResponse != null && intervalStatusResponse._dInterval != null && !intervalStatusResponse._dInterval.isEmpty()) {

            ProductMeService.pmservice.onIntervalStatusCompleted(Long.parseLong(intervalStatusResponse._dInterval));
        }
    }

    private IntervalStatusRequest createRequest() {
        // The request is created before the try, so an exception partway through returns it with
        // only the fields set before the throw.
        IntervalStatusRequest request = new IntervalStatusRequest();
        try {
            PmUser pmUser = getPmUser();
            Device device = getDevice();
            if (pmUser == null || device == null) {
                return null;
            }
            // Application code "0", the same value the login and last-sync requests send.
            request.ApplicationCode = String.valueOf(0);
            // String.format with no arguments returns the resource text, with only its % escapes
            // processed.
            request.Environment = String.format(getAppCntx().getResources().getString(R.string.Environment));
            request.CompanyID = pmUser._CompanyID;
            request.CountryID = pmUser._CountryID;
            request.DeviceID = device._ID;
            request.DeviceName = device._Name;
            request.BranchID = pmUser._BranchID;
            request.BranchName = pmUser._BranchName;
            // "0" is sent when no sync timestamp has been stored yet.
            request.LastSyncedTimestamp = Prefs.getString(PDec.LAST_SYNC_TIMESTAMP, "0");
            request.AppVersionCode = String.valueOf(PmHelper.GetAppVersionCode());
            request.BatteryState = PmHelper.getBatteryState(getAppCntx());
            request.BatteryLevel = String.valueOf(PmHelper.getBatteryLevel(getAppCntx()));
            request.BatteryTemp = LogsHelper.batteryTemperatureValue(getAppCntx());
            request.UpTime = LogsHelper.getDeviceUptimeShorted();
            request.Imei = PmHelper.getDeviceIdentifier(getAppCntx());
            request.SimSerial = PmHelper.getSimSerial(getAppCntx());
            request.Mode = PmHelper.getMode();
            // On JalroLia devices CecStatus is the stored pref; otherwise it is the live display
            // code from getStatusFromDisplay (0 unknown, 1 off, 2 doze, 3 on).
            if (PmHelper.isJalroLia()) {
                request.CecStatus = Prefs.getInt(PDec.CEC_STATUS, 0);
            } else {
                request.CecStatus = getStatusFromDisplay(getAppCntx());
            }
            request.CurrentSpotName = device._SpotName;
            request.CurrentPositionNo = String.valueOf(device._PositionNo);
            request.Latitude = getBestLatitude();
            request.Longitude = getBestLongitude();
            request.StoreHoursVersion = StoreHoursHelper.getStoreHoursVersion();
            request.SignalType = PmHelper.getSignalType(getAppCntx());
            request.SignalStrength = PmHelper.getSignalStrength(getAppCntx());
            request.TimestampNow = PmHelper.GetTimeInMillisNow();
            request.ProductSelected = Prefs.getBoolean(PDec.PRODUCT_SELECTED, false);
            request.PairedDeviceID = PairedDevice.getPairedDeviceID();
            request.TvAdvisorLicenseID = TvAdvisorHelper.GetKeyForTvAdvisorLicense();
            request.IsPmPlayer = PmHelper.isJalroLia();

            // Extras travels as a JSON string inside the request, not as a nested object.
            request.Extras = createExtrasData();

            request.myPrefs = PrefsHelper.getPrefsForServer();

        } catch (Exception e) {
        }
        return request;
    }

    private String createExtrasData() {
        Extras extras = new Extras();
        extras.Resolution = PmHelper.getJalroLiaSetResolution();
        extras.Model = getModel();
        extras.MAC = PmHelper.getMACAddress("wlan0");

        // Falls back to eth0 when wlan0 yields an empty string; a null result would throw and,
        // through createRequest's catch, leave Extras and myPrefs unset.
        if (extras.MAC.isEmpty())
            extras.MAC = PmHelper.getMACAddress("eth0");

        extras.IP = PmHelper.getIPAddress(true);

        String ssid = PmHelper.getSSID();

        // Android reports SSIDs wrapped in double quotes, so "\"Shop\"" becomes "Shop"; unquoted
        // SSIDs leave extras.SSID unset. The length check stops a lone quote from reaching
        // substring(1, 0), which would throw.
        if ((ssid.length() > 1) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, (ssid.length() - 1));
            extras.SSID = ssid;
        }
        extras.FreeSpace = PmHelper.getAvailableInternalMemorySize();
        extras.TotalSpace = PmHelper.getTotalInternalMemorySize();
        extras.OsVersion = PmHelper.getOsVersion();
        return extras.getJson();
    }

    /**
     * The flags are tested in order and the first true one wins; the result is null when no flag
     * is set and the device is not JalroLia.
     */
    private String getModel() {
        String model;

        if (Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false)) {
            model = "EpdPhilips";
        } else if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
            model = "PHILIPS";
        } else if (Prefs.getBoolean(PDec.HIK_VISION_MODEL, false)) {
            model = "HikVision";
        } else if (JalroLiaHelper.isJalroLia()) {
            model = android.os.Build.MODEL;
        } else {
            model = null;
        }
        return model;

    }

    /**
     * Returns 0 unknown, 1 off, 2 doze or 3 on; any exception returns whatever value was reached,
     * 0 if none.
     */
    private int getStatusFromDisplay(Context cntx) {
        int displayState = 0 /*unknown*/;
        try {
            // Display.getState exists from API 20, so on newer devices the state starts as
            // STATE_UNKNOWN and a missing display falls to default, leaving 0.
            int robustDisplayState = android.os.Build.VERSION.SDK_INT >= 20 ? Display.STATE_UNKNOWN : 0;

            if (android.os.Build.VERSION.SDK_INT >= 20) {

                WindowManager windowManager = (WindowManager) cntx.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {

                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        robustDisplayState = display.getState();
                    }
                    switch (robustDisplayState) {
                        case Display.STATE_OFF:
                            displayState = 1 /*off*/;
                            break;
                        case Display.STATE_DOZE:
                        case Display.STATE_DOZE_SUSPEND:
                            // The break sits inside the if, so a doze state while isScreenOn still
                            // reports true falls through to the on cases.
                            if (!isScreenOn(cntx)) {
                                displayState = 2 /*doze*/;
                                break;
                            }
                            // screen still on: reported as on
                        case Display.STATE_ON:
                        case Display.STATE_ON_SUSPEND:
                            displayState = 3 /*on*/;
                            break;
                        default:
                            break;

                    }
                    ;
                }
            } else {
                // Before API 20 only on or off can be told apart, via PowerManager.isScreenOn.
                PowerManager powerManager = (PowerManager) cntx.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    displayState = (powerManager.isScreenOn()) ? 3 /*on*/ : 1 /*off*/;
                }
            }

        } catch (Exception e) {
        }
        return displayState;
    }

    /**
     * Applies the reply only when logged in and the reply is non-null; otherwise it just re-checks
     * store hours from the saved schedule. The outer catch stops all later steps at the first
     * exception, but pref writes already made stay.
     */
    private IntervalStatusResponse jobCompleted(IntervalStatusResponse intervalStatusResponse) {
        try {
            if (Prefs.getBoolean(PDec.LOGED_IN, false) && intervalStatusResponse != null) {

                if (intervalStatusResponse.ServerTime != null && !intervalStatusResponse.ServerTime.isEmpty()) {
                    try {
                        // A non-numeric ServerTime is ignored, and SERVER_TIME keeps its previous
                        // value.
                        long serverTimeMillis = Long.parseLong(intervalStatusResponse.ServerTime);
                        Prefs.setPref(PDec.SERVER_TIME, serverTimeMillis);

                    } catch (Exception ex) {
                    }
                }

                //region  "apply prefs from server"
                {
                    // Server prefs are applied before any other step, so the steps below that read
                    // prefs already see the server's values.
                    PrefsHelper.applyServerPrefs(intervalStatusResponse.serverPrefs);
                }
                //endregion

                PmUser pmUser = getPmUser();

                // The HAS_COMMANDS pref and the MQTT PME subscription are switched together, so
                // the stored flag matches the subscription.
                if (intervalStatusResponse.Commands) {
                    Prefs.setPref(PDec.HAS_COMMANDS, true);
                    MqttHelper.inst().subscribeToCategory(MqttTopicsHelper.PME);
                } else {
                    Prefs.setPref(PDec.HAS_COMMANDS, false);
                    MqttHelper.inst().unsubscribeFromCategory(MqttTopicsHelper.PME);
                }

                Prefs.setPref(PDec.INTERVAL_DATA_PREFS, intervalStatusResponse.IntervalDataPrefsJson);

                Prefs.setPref(PDec.LOG_TRY_ME_SESSIONS, intervalStatusResponse.LogTryMeSessions);
                Prefs.setPref(PDec.LOG_PROOF_OF_PLAY, intervalStatusResponse.LogProofOfPlay);
                Prefs.setPref(PDec.INTERVAL_SCREENSHOT, intervalStatusResponse.IntervalScreenshot);

                DeviceStateLogHelper.getInstance().handleStatesFromService(intervalStatusResponse.DeviceStateLogPrefsJson);

                if (intervalStatusResponse._NewProduct != null) {
                    // With a product already selected, only the paired ID and the current device
                    // change, and only if a paired device exists; otherwise a paired device record
                    // is created or refreshed from the new product's fields.
                    if (intervalStatusResponse._NewProduct._PositionNo == -1) {
                        // me unpaired
                        Session.clearPairedDevice();
                    } else {
                        // me newProduct
                        if (Prefs.getBoolean(PDec.PRODUCT_SELECTED, false)) {
                            PairedDevice pairedDevice = Session.getPairedDevice();

                            if (pairedDevice != null) {
                                pairedDevice._PairedID = intervalStatusResponse._NewProduct._ID;
                                Session.setPairedDevice(pairedDevice);
                                setDevice(intervalStatusResponse._NewProduct);

                                Session.setDevice(intervalStatusResponse._NewProduct);
                            }
                        } else {
                            PairedDevice pairedDevice = Session.getPairedDevice();

                            if (pairedDevice == null) {
                                pairedDevice = new PairedDevice();
                            }

                            pairedDevice._ID = intervalStatusResponse._NewProduct._ID;
                            pairedDevice._Name = intervalStatusResponse._NewProduct._Name;
                            pairedDevice._OsID = intervalStatusResponse._NewProduct._OsID;

                            // A null brand keeps the existing one.
                            if (intervalStatusResponse._NewProduct._BrandID != null)
                                pairedDevice._BrandID = intervalStatusResponse._NewProduct._BrandID;

                            pairedDevice._Code = intervalStatusResponse._NewProduct._Code;
                            pairedDevice._Description = intervalStatusResponse._NewProduct._Description;
                            pairedDevice._Price = intervalStatusResponse._NewProduct._Price;
                            pairedDevice._SpotName = intervalStatusResponse._NewProduct._SpotName;

                            pairedDevice._PositionNo = intervalStatusResponse._NewProduct._PositionNo;

                            pairedDevice.isNew = false;

                            Session.setPairedDevice(pairedDevice);
                        }
                    }
                }
                try {
                    // Both values must be present; this step has its own catch, so a failure here
                    // does not stop the steps after it.
                    if (intervalStatusResponse._PotatoVersion != null
                            && intervalStatusResponse._Potato != null) {

                        pmUser._PotatoVersion = intervalStatusResponse._PotatoVersion;
                        pmUser._Potato = intervalStatusResponse._Potato;
                        Session.setPmuser(pmUser);
                        // Also saved to PrefsTable as JSON under "_Pmuser".
                        PrefsTable.updatePref("_Pmuser", new Gson().toJson(pmUser));

                    }
                } catch (Exception ex) {

                }

                setPref(PDec.SYNC_POLICY, intervalStatusResponse._SyncPolicy);
                // Media paths are stored as a JSON string.
                setPref(PDec.MEDIA_PATHS, new Gson().toJson(intervalStatusResponse._MediaPaths));

                // When a sync is due and no sync task is running or pending, the temp timestamp is
                // stored and a sync starts; if one is already active, this reply changes nothing
                // here.
                if (intervalStatusResponse._HasToSync) {

                    if ((HandleMessages.sync == null || (HandleMessages.sync.getStatus() != Status.RUNNING && HandleMessages.sync.getStatus() != Status.PENDING))) {
                        setPref(PDec.LAST_SYNC_TIMESTAMP_TEMP, intervalStatusResponse._LastChangeTimestampToSync);

                        boolean ignoreLocalServer = Prefs.getBoolean(PDec.IGNORE_LOCAL_SERVER, false);

                        // The policy is read back from the pref written above; the value
                        // ONLY_CLOUD or the ignore flag clears SYNC_LOCALLY and fetches media
                        // through a message, and any other case hands the media paths to the
                        // service.
                        if (Prefs.getString(PDec.SYNC_POLICY, "0").equals(SyncWithServerHelper.SyncPolicy.ONLY_CLOUD.value) || ignoreLocalServer) {
                            Prefs.setPref(PDec.SYNC_LOCALLY, false);

                            HandleMessages.ExecuteMsg(HandleMessages.TAG_GET_MEDIA);
                        } else {
                            ProductMeService.pmservice.ExecuteSynchronizeAction(intervalStatusResponse._MediaPaths);
                        }
                    }

                } else {
                    // With no sync due, the temp timestamp still follows the server's last change.
                    setPref(PDec.LAST_SYNC_TIMESTAMP_TEMP, intervalStatusResponse._LastChangeTimestampToSync);
                }

                // String.valueOf turns a null interval into the text "null".
                Prefs.setPref(PDec.DEVICE_SERVER_INTERVAL, String.valueOf(intervalStatusResponse._dInterval));
                Prefs.setPref(PDec.APP_LAST_VERSION, String.valueOf(intervalStatusResponse._AppLastVersion));
                Prefs.setPref(PDec.UPDATE_POLICY, intervalStatusResponse._UpdatePolicy);

                int currentVersionCode = PmHelper.GetAppVersionCode();

                // For example, a reply version of 42 against an installed 41 triggers the update
                // message, while 41 or lower does nothing.
                if (intervalStatusResponse._AppLastVersion > currentVersionCode) {
                    HandleMessages.ExecuteMsg(HandleMessages.TAG_UPDATE_AND_INSTALL_FROM_INTERVAL);
                }

                Device device = getDevice();

                // Both spot and position are required. The message "NewPosition;<spot>;<position>"
                // is sent when the device has no spot name or when either value differs; the
                // position number is compared as text, so 3 matches "3".
                if (intervalStatusResponse._Spot != null && intervalStatusResponse._Position != null) {
                    if (device._SpotName != null) {
                        if (!device._SpotName.equals(intervalStatusResponse._Spot) || !String.valueOf(device._PositionNo).equals(intervalStatusResponse._Position)) {
                            HandleMessages.ExecuteMsg("NewPosition" + ";" + intervalStatusResponse._Spot + ";" + intervalStatusResponse._Position);

                        }
                    } else {
                        HandleMessages.ExecuteMsg("NewPosition" + ";" + intervalStatusResponse._Spot + ";" + intervalStatusResponse._Position);
                    }
                }

                // A non-empty password that differs from the stored one is written to the session,
                // the application and PrefsTable.
                if (intervalStatusResponse._Password != null && !intervalStatusResponse._Password.isEmpty() && !intervalStatusResponse._Password.equals(pmUser._Password)) {
                    pmUser._Password = intervalStatusResponse._Password;
                    Session.setPmuser(pmUser);
                    setPmUser(pmUser);
                    PrefsTable.updatePref("_Pmuser", new Gson().toJson(pmUser));
                }

                ProductMeService.pmservice.checkBatteryTemp(intervalStatusResponse._BatteryTempMax);
                StoreHoursHelper.executeStoreHours(intervalStatusResponse._MyStoreHours, intervalStatusResponse._HasStoreHours);

                //exec butlerOperations
                if (intervalStatusResponse._ButlerOperations != null && !intervalStatusResponse._ButlerOperations.isEmpty()) {
                    // Operations are sorted in place before running and run only while a user and
                    // a device are still set.
                    Collections.sort(intervalStatusResponse._ButlerOperations, new OperationsComparator());
                    if (getPmUser() != null && getDevice() != null)
                        PmHelper.ExecuteOps(intervalStatusResponse._ButlerOperations);
                }

                // The stored value defaults to "", so a change is stored and, if
                // MediaActivity.inst exists, RestartTruTime is called on it.
                if (!getString(PDec.NTP_SERVERS, "").equals(intervalStatusResponse.NtpServers)) {
                    Prefs.setPref(PDec.NTP_SERVERS, intervalStatusResponse.NtpServers);
                    if (MediaActivity.inst != null)
                        MediaActivity.inst.RestartTruTime();
                }

            } else {
                String jsonStoreHours = Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "");
                if (!jsonStoreHours.isEmpty()) {
                    // Without a usable reply, store hours are still checked from the last saved
                    // schedule, if any.
                    StoreHoursJsonDb db = new Gson().fromJson(jsonStoreHours, StoreHoursJsonDb.class);
                    StoreHoursHelper.checkStoreHours(db);
                }
            }
        } catch (Exception ex) {
        }
        return intervalStatusResponse;
    }


}
