/*
 * Builds a PmLog status snapshot covering the app version, device build, uptime, current mode,
 * sleep flag, battery, RAM, storage and stored crash-report count. Two formatting helpers supply
 * the battery temperature and uptime strings. The RAM and crash-count steps run in their own try
 * blocks, so a failure there leaves those fields at their defaults and still returns the snapshot.
 */
package application.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import application.classlib.PmLog;
import application.classlib.db.CrashReportTable;

import java.util.Locale;

public class LogsHelper {

    /**
     * Collects a new PmLog snapshot of the app and the device.
     */
    public static PmLog getInstance(Context context) {
        PmLog log = new PmLog();
        log.Timestamp = PmHelper.GetTimeInMillisNow();
        log.VersionName = PmHelper.GetAppVersionName(context);
        log.VersionCode = PmHelper.GetAppVersionCode();
        log.Model = Build.MODEL;
        log.Manufacturer = Build.MANUFACTURER;
        log.OsVersion = PmHelper.getOsVersion();
        log.UpTime = getDeviceUptimeShorted();
        log.Mode = PmHelper.getMode();
        log.Sleeping = Prefs.getBoolean(PDec.SLEEPING, false);
        log.BatteryLevel = String.valueOf(PmHelper.getBatteryLevel(context));
        log.BatteryState = PmHelper.getBatteryState(context);
        log.BatteryTemp = batteryTemperatureValue(context);
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Integer division turns bytes into whole mebibytes, e.g. 3,221,225,472 bytes /
            // 1,048,576 = 3072.
            log.FreeRamMB = mi.availMem / (1024 * 1024);
            log.TotalRamMB = mi.totalMem / (1024 * 1024);
        } catch (Exception ignored) {
        }
        log.FreeSpace = PmHelper.getAvailableInternalMemorySize();
        log.TotalSpace = PmHelper.getTotalInternalMemorySize();
        // If the crash table cannot be read, CrashReports keeps its default value.
        try {
            log.CrashReports = CrashReportTable.getCrashReportsCount();
        } catch (Exception ignored) {
        }
        return log;
    }

    /**
     * Battery temperature in degrees Celsius with one decimal, e.g. "31.5"; "" when unknown.
     */
    public static String batteryTemperatureValue(Context context) {
        // With a null receiver this registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null || !battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE))
            return "";
        // The extra is in tenths of a degree, so 315 becomes 31.5. Locale.US keeps the decimal
        // point a dot whatever the device locale.
        int tenths = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        return String.format(Locale.US, "%.1f", tenths / 10f);
    }

    /**
     * Time since boot as "Dd HH:mm", e.g. "2d 03:15".
     */
    public static String getDeviceUptimeShorted() {
        // E.g. 184,500,000 ms since boot is 3075 minutes: 3075 / 1440 = 2 days, (3075 / 60) % 24 =
        // 3 hours, 3075 % 60 = 15 minutes, giving "2d 03:15".
        long minutes = SystemClock.elapsedRealtime() / 60000;
        return String.format(Locale.US, "%dd %02d:%02d", minutes / 1440, (minutes / 60) % 24, minutes % 60);
    }
}
