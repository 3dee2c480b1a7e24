/*
 * The handler keeps the context it was built with to create the restart intent and alarm.
 * SaveCrash is static and reads the user and device from MyApplication, then writes through
 * CrashReportTable. In the uncaught path the report is saved before the crash flags and restart
 * alarm are set, and the process is killed last.
 */
package application.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import application.classlib.CrashReport;
import application.classlib.Device;
import application.classlib.PmUser;
import application.classlib.db.CrashReportTable;
import application.productmedev.MyApplication;
import application.productmedev.StartUpActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's uncaught-exception handler: the crash is stored as a crash report (sent with the
 * interval data), and the app is restarted into StartUpActivity, which shows its "has stopped"
 * dialog because EXCEPTION_MSG is set. SaveCrash also stores handled exceptions, without restart.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public MyExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Everything before the kill sits in a catch of Throwable, so a failure while saving or
        // scheduling still reaches killProcess.
        try {
            SaveCrash(ex, "UncaughtException in thread " + thread.getName());
            // These flags and the crash time persist across the kill and are read when the app
            // starts again.
            Prefs.setPref(PDec.EXCEPTION_MSG, true);
            Prefs.setPref(PDec.RESTART_FROM_CRASH, true);
            Prefs.setPref(PDec.CLOSED_FROM_CRASH, false);
            Prefs.setPref(PDec.LAST_CRASH_MILLIS, PmHelper.GetTimeInMillisNowLong());

            Intent restart = new Intent(context, StartUpActivity.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_CANCEL_CURRENT
            // alone. That flag replaces a pending restart left by an earlier crash.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pending = PendingIntent.getActivity(context, 0, restart, flags);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is held by the system, so it fires 1.5 s later even though this process is
            // gone. RTC does not wake a sleeping device; the restart then waits until it wakes.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, pending);
        } catch (Throwable ignored) {
        }
        // Ends the process here, so the exception is not passed on to any other handler.
        Process.killProcess(Process.myPid());
    }

    /**
     * Stores a crash report for ex (which may be null), tagged with where it happened and the
     * logged-in user and device. Never throws.
     */
    public static void SaveCrash(Throwable ex, String where) {
        // Any failure while building or storing the report is swallowed, so the method never
        // throws into its caller, including the uncaught handler.
        try {
            CrashReport report = new CrashReport();
            PmUser user = MyApplication.getPmUser();
            Device device = MyApplication.getDevice();
            // With no logged-in user or no device, those fields stay unset and the report is still
            // stored.
            if (user != null) {
                report.CompanyID = user._CompanyID;
                report.CompanyName = user._CompanyTitle;
                report.CountryID = user._CountryID;
                report.CountryName = user._CountryName;
                report.BranchID = user._BranchID;
                report.BranchName = user._BranchName;
            }
            if (device != null) {
                report.DeviceID = device._ID;
                report.DeviceName = device._Name;
            }
            Context context = MyApplication.getAppCntx();
            report.PmVersionName = PmHelper.GetAppVersionName(context);
            report.PmVersionCode = PmHelper.GetAppVersionCode();
            report.AndroidVersion = Build.VERSION.RELEASE;
            report.Manufacturer = Build.MANUFACTURER;
            report.Model = Build.MODEL;
            report.Imei = PmHelper.getDeviceIdentifier(context);
            // E.g. "java.lang.NullPointerException at UncaughtException in thread main".
            report.CrashName = (ex == null ? "No exception" : ex.getClass().getName()) + " at " + where;
            if (ex != null) {
                StringWriter trace = new StringWriter();
                // printStackTrace also writes the chain of causes.
                ex.printStackTrace(new PrintWriter(trace));
                report.StackTrace = trace.toString();
            }
            report.Millis = PmHelper.GetTimeInMillisNow();
            CrashReportTable.addCrashReport(report);
        } catch (Throwable ignored) {
        }
    }
}
