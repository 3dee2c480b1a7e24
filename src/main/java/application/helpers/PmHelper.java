package application.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import application.butler.Status;
import application.classlib.ContentSettings;
import application.classlib.Device;
import application.classlib.CampaignJson;
import application.classlib.HelperUtils;
import application.classlib.PmButlerOperation;
import application.classlib.db.PmButlerOperationTable;
import application.library.repositories.CampaignRepository;
import application.productme.R;
import application.productmedev.MainActivity;
import application.productmedev.MyApplication;
import application.productmedev.StartUpActivity;
import application.servicehandlers.Check4Update;
import application.services.ProductMeService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrolia.PMERK3588_Executor;
import jalrolia.PMEX96_Executor;

/**
 * App-wide static helpers: time, files, app state and screens, device telemetry and control,
 * update and install, player boxes and root shell.
 */
public class PmHelper {

    //region Time

    /**
     * Epoch millis of now as a decimal string; the same clock as GetTimeInMillisNowLong.
     */
    public static String GetTimeInMillisNow() {
        return String.valueOf(GetTimeInMillisNowLong());
    }

    public static long GetTimeInMillisNowLong() {
        return System.currentTimeMillis();
    }

    public static long GetTimeInMillisUTCLong() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Now, in the frame of the count and proof-of-play keys (HelperUtils.CalendarToLocalTime).
     */
    public static long GetTimeInMillis() {
        return CalendarToLocalTime(Calendar.getInstance()).getTimeInMillis();
    }

    public static Calendar CalendarToLocalTime(Calendar calendar) {
        return HelperUtils.CalendarToLocalTime(calendar);
    }

    public static String displayLong2Date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
    //endregion

    //region Files and strings

    /**
     * A relative name is looked up in the app's files dir, an absolute path as it is.
     */
    public static boolean FileExist(String name, Context context) {
        File file = name.startsWith("/") ? new File(name) : new File(context.getFilesDir(), name);
        return file.exists();
    }

    /**
     * Base64 (standard alphabet, one line) of the SHA-1 of the file's bytes, the same as
     * "openssl dgst -sha1 -binary file | base64". "" when the file cannot be read.
     */
    public static String getFileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                sha1.update(buffer, 0, read);
            return Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Makes a getFileHash value usable in a file name: '/' becomes '_', '+' becomes '-', and the
     * '=' padding is dropped (the URL-safe Base64 alphabet).
     */
    public static String encodeHash(String hash) {
        if (hash == null)
            return "";
        return hash.replace('/', '_').replace('+', '-').replace("=", "");
    }

    /**
     * Marker file that makes any model count as a PM player (V1).
     */
    public static boolean pmFileExists() {
        return new File(Environment.getExternalStorageDirectory(), "pmplayer.txt").exists();
    }

    public static String getApkPath() {
        return Environment.getExternalStorageDirectory() + "/Apk/productme.apk";
    }

    public static String toLowerCaseOrNull(String s) {
        return s == null ? null : s.toLowerCase();
    }

    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }
    //endregion

    //region App state, screens and messages

    /**
     * Signature permission that the app alone holds; below API 33 the receivers of its own broadcasts require it.
     */
    public static final String OWN_BROADCAST_PERMISSION = "application.productme.permission.OWN_BROADCAST";

    /**
     * A broadcast limited to this app, so the activities' not-exported receivers get it.
     */
    public static void SendBroadcast(String extraName, String extraValue, String action) {
        Context context = MyApplication.getAppCntx();
        Intent intent = new Intent(action);
        intent.putExtra(extraName, extraValue);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Starts the UI from any context; StartUpActivity routes on to the screen of the current mode.
     */
    public static void StartApp(Context context) {
        Intent intent = new Intent(context, StartUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * True while a task of this app holds activities, so the UI can take a broadcast.
     */
    public static boolean MyAppIsRunning(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? info.numActivities > 0 : info.id != -1)
                    return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Enters Show mode, or restarts the show when already in it.
     */
    public static void startShowMe() {
        HandleMessages.ExecuteMsg(HandleMessages.TAG_SHOW_MODE);
    }

    /**
     * True when there is content to show: new-schema campaigns in Room, or legacy campaigns or
     * content settings on file.
     */
    public static boolean CanStartShowMe(Context context) {
        try {
            if (hasNewContent())
                return !CampaignRepository.getAll().isEmpty();
            CampaignJson campaigns = CampaignJson.ReadJson(context);
            if (campaigns != null && campaigns._Campaigns != null && !campaigns._Campaigns.isEmpty())
                return true;
            return ContentSettings.ReadJson(context, "Content_") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the last sync delivered the new (Room) schema, shown by CampaignActivity.
     */
    public static boolean hasNewContent() {
        return Prefs.getBoolean(PDec.HAS_NEW_SCHEMA_CAMPAIGN, false);
    }

    /**
     * Marks the device as sleeping and brings up the UI, whose show or protection screen then
     * switches to its sleep layout. PM players also put the TV in standby over CEC.
     */
    public static void Go2Sleep(Context context) {
        if (!Prefs.getBoolean(PDec.SLEEPING, false)) {
            Prefs.setPref(PDec.SLEEPING, true);
            StartApp(context);
        }
        if (isJalroLia())
            CecHelper.handlePowerStatus(CecHelper.CecCommand.POWER_OFF);
    }

    /**
     * Remote unlock: stops the device lock, clears the alarm and opens the main screen in Unlocked
     * mode.
     */
    public static void Unlock() {
        if (ProductMeService.lockDeviceController != null)
            ProductMeService.lockDeviceController.stopLock();
        Prefs.setPref(PDec.Alarms.ALARMING, false);
        PDec.Mode.setUnlocked();

        Context context = MyApplication.getAppCntx();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static String getMode() {
        return PDec.Mode.getMode();
    }

    /**
     * Runs each butler operation (a HandleMessages tag) once per timestamp: only when it is newer
     * than the last one stored for that operation in ButlerOperations, which is recorded first.
     */
    public static void ExecuteOps(ArrayList<PmButlerOperation> operations) {
        OperationsComparator byTime = new OperationsComparator();
        for (PmButlerOperation op : operations) {
            try {
                if (op == null || op._Operation == null)
                    continue;
                PmButlerOperation stored = PmButlerOperationTable.getButlerOperation(op._Operation);
                if (stored == null)
                    PmButlerOperationTable.addButlerOperation(op);
                else if (byTime.compare(op, stored) > 0)
                    PmButlerOperationTable.updateButlerOperation(op);
                else
                    continue;
                HandleMessages.ExecuteMsg(op._Operation);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The status reported to the butler.
     */
    public static Status GetStatus(Context context, String deviceId) {
        Status status = new Status();
        Device device = MyApplication.getDevice();
        status._DeviceID = deviceId;
        status._DeviceName = device != null ? device._Name : null;
        status._BranchID = MyApplication.getPmUser() != null ? MyApplication.getPmUser()._BranchID : null;
        status._Mode = getMode();
        status._Sleeping = Prefs.getBoolean(PDec.SLEEPING, false);
        status._Alarming = Prefs.getBoolean(PDec.Alarms.ALARMING, false);
        status._ScreenOn = isScreenOn(context);
        status._IP = getIPAddress(true);
        status._BatteryLevel = getBatteryLevel(context);
        status._Charging = getBatteryStateBool();
        status._AppVersionCode = GetAppVersionCode();
        status._Timestamp = GetTimeInMillisNow();
        return status;
    }

    public static boolean checkAccessibilityPermission(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null)
            return false;
        ComponentName service = new ComponentName(context.getPackageName(), "application.services.PmeAccessibilityService");
        for (String entry : enabled.split(":")) {
            if (entry.equalsIgnoreCase(service.flattenToString()) || entry.equalsIgnoreCase(service.flattenToShortString()))
                return true;
        }
        return false;
    }

    /**
     * Whether Google Play services is installed and enabled on the device.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        try {
            return activity.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region Device telemetry

    public static boolean hasInternetAccess() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppCntx().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * First non-loopback address of the device, IPv4 or IPv6; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress())
                        continue;
                    boolean isIPv4 = addr instanceof Inet4Address;
                    if (useIPv4 && isIPv4)
                        return addr.getHostAddress();
                    if (!useIPv4 && !isIPv4) {
                        String ip = addr.getHostAddress();
                        int zone = ip.indexOf('%');
                        return (zone < 0 ? ip : ip.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * MAC of the named interface as "AA:BB:CC:DD:EE:FF"; "" when unknown.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            byte[] mac = intf == null ? null : intf.getHardwareAddress();
            if (mac == null)
                return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0)
                    sb.append(':');
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SSID as WifiInfo gives it (quoted), "" when unknown.
     */
    public static String getSSID() {
        try {
            WifiManager wm = (WifiManager) MyApplication.getAppCntx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wm.getConnectionInfo().getSSID();
            return ssid == null ? "" : ssid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String serial = tm.getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stable id of this device (Settings.Secure.ANDROID_ID); also the TV-Advisor licence key.
     */
    public static String getDeviceIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Kind of the active connection: "WIFI", "ETHERNET", "MOBILE <subtype>" (e.g. "MOBILE LTE"),
     * or "NONE".
     */
    public static String getSignalType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            return "MOBILE " + info.getSubtypeName();
        return info.getTypeName();
    }

    /**
     * Signal level 0 (none) to 4 (best) of the active Wi-Fi or mobile connection; "" otherwise.
     */
    public static String getSignalStrength(Context context) {
        try {
            String type = getSignalType(context);
            if (type.equals("WIFI")) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return String.valueOf(WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5));
            }
            if (type.startsWith("MOBILE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getSignalStrength() != null)
                    return String.valueOf(tm.getSignalStrength().getLevel());
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static Intent batteryIntent(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * "Charging", "Discharging", "Full", "NotCharging" or "Unknown".
     */
    public static String getBatteryState(Context context) {
        Intent battery = batteryIntent(context);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL: return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "NotCharging";
            default: return "Unknown";
        }
    }

    /**
     * Battery charge in percent, -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null)
            return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level < 0 || scale <= 0) ? -1 : Math.round(level * 100f / scale);
    }

    /**
     * True while the device is plugged in to a power source.
     */
    public static boolean getBatteryStateBool() {
        Intent battery = batteryIntent(MyApplication.getAppCntx());
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public static Integer getBatteryLevelInt() {
        return getBatteryLevel(MyApplication.getAppCntx());
    }

    /**
     * Battery temperature in whole degrees Celsius, -1 when unknown.
     */
    public static Integer getBatteryTempInt() {
        Intent battery = batteryIntent(MyApplication.getAppCntx());
        int tenths = battery == null ? -10 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -10);
        return tenths / 10;
    }

    public static String getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return formatSize(stat.getAvailableBytes());
    }

    public static String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return formatSize(stat.getTotalBytes());
    }

    private static String formatSize(long bytes) {
        return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024f * 1024f));
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
    //endregion

    //region Device control

    /**
     * Sets the screen-off timeout; with saveOld the current value is first kept in
     * OLD_SCREEN_OFF_TIME.
     */
    public static void setScreenTimeout(int millis, boolean saveOld) {
        try {
            Context context = MyApplication.getAppCntx();
            if (saveOld)
                Prefs.setPref(PDec.OLD_SCREEN_OFF_TIME,
                        Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis));
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
        } catch (Exception ignored) {
        }
    }

    /**
     * Media volume in percent (0-100) of the stream's range.
     */
    public static boolean setVolume(int percent) {
        try {
            AudioManager am = (AudioManager) MyApplication.getAppCntx().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int index = Math.round(Math.max(0, Math.min(100, percent)) * max / 100f);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setMute(boolean mute) {
        try {
            AudioManager am = (AudioManager) MyApplication.getAppCntx().getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            else
                am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void enableWifi(WifiManager wifiManager) {
        if (wifiManager != null && !wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
    }

    /**
     * PM players, Philips and Hikvision displays reboot through their vendor service; other devices
     * through PowerManager (system apps) or a root shell.
     */
    public static void executeReboot() {
        if (JalroLiaHelper.isPMERK3588()) {
            PMERK3588_Executor.reboot();
        } else if (JalroLiaHelper.isPMEX96() || JalroLiaHelper.isPMEX96GSM()) {
            PMEX96_Executor.rebootBox();
        } else if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
            elraRa.PhilipsHelper.executeReboot();
        } else if (Prefs.getBoolean(PDec.HIK_VISION_MODEL, false)) {
            hikVision.HikVisionHelper.reboot();
        } else {
            try {
                PowerManager pm = (PowerManager) MyApplication.getAppCntx().getSystemService(Context.POWER_SERVICE);
                pm.reboot(null);
            } catch (Exception e) {
                executeBashCommand("reboot\n");
            }
        }
    }

    public static boolean mustRebootAtStoreHours() {
        return Prefs.getBoolean(PDec.REBOOT_STORE_HOURS, false);
    }
    //endregion

    //region Update and install

    private static Check4Update updateTask;

    /**
     * Starts an update check (and download) unless one is already running; install installs a
     * downloaded version at once.
     */
    public static void UpdateApp(MainActivity mainActivity, boolean install, boolean fromButler) {
        if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED && !updateTask.isCancelled())
            return;
        updateTask = new Check4Update(mainActivity, install, getApkPath(), fromButler);
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void CancelUpdate() {
        if (updateTask != null)
            updateTask.cancel(true);
    }

    /**
     * Installs the downloaded APK. PM players and Philips, e-paper and Hikvision displays install
     * silently through their vendor service. On other devices an unattended install (userPresent
     * false) first tries "pm install" as root; otherwise the system installer is shown.
     */
    public static void install(Context context, boolean userPresent, boolean fromButler) {
        String path = getApkPath();
        if (!new File(path).exists())
            return;
        if (JalroLiaHelper.isPMERK3588()) {
            PMERK3588_Executor.silentInstallAndLaunchApp(path, context.getPackageName());
        } else if (JalroLiaHelper.isPMEX96() || JalroLiaHelper.isPMEX96GSM()) {
            PMEX96_Executor.silentInstallApp(path);
        } else if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
            elraRa.PhilipsHelper.updateApkOnPhilips(path);
        } else if (Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false)) {
            elraRa.PhilipsEPDHelper.updateApkOnEPD(path);
        } else if (Prefs.getBoolean(PDec.HIK_VISION_MODEL, false)) {
            hikVision.HikVisionHelper.silentInstallation(path);
        } else if (userPresent || runAsRoot("pm install -r '" + path.replace("'", "'\\''") + "'\n") != 0) {
            // The file:// URI needs the VM policy check off on API 24+.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static int GetAppVersionCode() {
        try {
            Context context = MyApplication.getAppCntx();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String GetAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * e.g. "Version 3.2.1 (local)": version name and the build's server environment.
     */
    public static String getVersionEnviroment(Context context) {
        return "Version " + GetAppVersionName(context) + " (" + context.getString(R.string.Environment) + ")";
    }
    //endregion

    //region Window

    /**
     * Strip displays (pref StripDeviceType, "WIDTHxHEIGHT" instead of "NONE") get a window of that
     * size at the top left; null for other devices.
     */
    public static WindowManager.LayoutParams getWindowSizeForStrip(Activity activity) {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(Prefs.getString(PDec.STRIP_DEVICE_TYPE, "NONE"));
        if (!m.find())
            return null;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(activity.getWindow().getAttributes());
        params.width = Integer.parseInt(m.group(1));
        params.height = Integer.parseInt(m.group(2));
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    /**
     * Full screen size in pixels: [0] = width, [1] = height.
     */
    public static ArrayList<Integer> MeasureDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        ArrayList<Integer> dims = new ArrayList<>();
        dims.add(dm.widthPixels);
        dims.add(dm.heightPixels);
        return dims;
    }
    //endregion

    //region PM players and shell

    public static boolean isJalroLia() {
        return JalroLiaHelper.isJalroLia();
    }

    /**
     * Output mode of V1 players (Amlogic display mode, e.g. "1080p60hz") as "WIDTHxHEIGHT".
     */
    public static String getJalroLiaV1Resolution() {
        return toResolution(getBashCommandRes("cat /sys/class/display/mode"));
    }

    /**
     * Output mode of PMEX96 players (boot environment output mode) as "WIDTHxHEIGHT".
     */
    public static String getJalroLiaDisplayModeRes() {
        return toResolution(getBashCommandRes("getprop ubootenv.var.outputmode"));
    }

    /**
     * Current HDMI mode of PMERK3588 players (DRM connector) as "WIDTHxHEIGHT".
     */
    public static String getPMERK3588JalroLiaDisplayRes() {
        return toResolution(getBashCommandRes("cat /sys/class/drm/card0-HDMI-A-1/mode"));
    }

    /**
     * The output resolution a player is set to; the screen size on other devices.
     */
    public static String getJalroLiaSetResolution() {
        String res = "";
        if (JalroLiaHelper.isPMERK3588())
            res = getPMERK3588JalroLiaDisplayRes();
        else if (JalroLiaHelper.isJalroLiaV2())
            res = getJalroLiaDisplayModeRes();
        else if (JalroLiaHelper.isJalroLiaV1())
            res = getJalroLiaV1Resolution();
        if (res.isEmpty()) {
            ArrayList<Integer> dims = MeasureDimensions(MyApplication.getAppCntx());
            res = dims.get(0) + "x" + dims.get(1);
        }
        return res;
    }

    /**
     * "1920x1080p60" -> "1920x1080"; "720p", "1080i60hz", "2160p" / "4k2k" -> the 16:9 size.
     */
    private static String toResolution(String mode) {
        if (mode == null)
            return "";
        Matcher wh = Pattern.compile("(\\d{3,4})x(\\d{3,4})").matcher(mode);
        if (wh.find())
            return wh.group(1) + "x" + wh.group(2);
        if (mode.startsWith("2160") || mode.startsWith("4k2k"))
            return "3840x2160";
        if (mode.startsWith("1080"))
            return "1920x1080";
        if (mode.startsWith("720"))
            return "1280x720";
        return "";
    }

    /**
     * Runs a command line in a root shell (written to su's stdin) and waits for it.
     */
    public static void executeBashCommand(String command) {
        runAsRoot(command);
    }

    private static int runAsRoot(String command) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command.endsWith("\n") ? command : command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            int exit = process.waitFor();
            os.close();
            return exit;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Runs a command line through sh (pipes allowed) and returns its trimmed standard output; ""
     * on failure.
     */
    public static String getBashCommandRes(String command) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null)
                    out.append(line).append('\n');
            }
            process.waitFor();
            return out.toString().trim();
        } catch (Exception e) {
            return "";
        }
    }
    //endregion
}
