package application.controllers;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.MainActivity;
import application.productmedev.MyApplication;
import application.productmedev.ProtectionModeActivity;
import application.productmedev.StartUpActivity;
import application.services.PmeAccessibilityService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the device on the show while a show or protection screen is left: once the screen pauses,
 * startLock watches the foreground app every second and brings the screen back after the return
 * time, at once for a blocked app (Block* prefs) or with FULL_DEVICE_LOCK. The home-screen alias
 * "HomeLauncher" makes this app a launcher.
 */
public class LockDeviceController {

    static final long TICK = 1000L;
    static final String LAUNCHER_ALIAS = "application.productmedev.HomeLauncher";

    private final ArrayList<String> packageNames2Block = new ArrayList<>();
    private Timer lockTimer;
    private Timer closeDialogsTimer;
    private long elapsed;

    private static Context cntx() {
        return MyApplication.getAppCntx();
    }

    /**
     * Phones made by Google (Pixel and Nexus).
     */
    public static boolean isGooglePhone() {
        return "Google".equalsIgnoreCase(Build.MANUFACTURER) || "google".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Starts watching from a background thread. The activity to bring back may be null; then the
     * start-up screen routes back to the current mode. Nothing happens in Unlocked or no mode.
     */
    public synchronized void startLock(Activity activity, Object unused) {
        if (PDec.Mode.isUnlocked() || PDec.Mode.isNone()) return;
        stopLock();
        Class<?> back = activity != null ? activity.getClass()
                : PDec.Mode.PROTECTION.equals(PDec.Mode.getMode()) ? ProtectionModeActivity.class : StartUpActivity.class;
        long returnTime = Prefs.getBoolean(PDec.FULL_DEVICE_LOCK, false) ? 0 : Long.parseLong(Prefs.getString(PDec.RETURN_TIME, "10000"));
        elapsed = 0;
        Prefs.setPref(PDec.LOCK_DEVICE_RUNNING, true);
        lockTimer = new Timer();
        lockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String fg = getForegroundPackage();
                if (cntx().getPackageName().equals(fg)) {
                    elapsed = 0;
                    return;
                }
                elapsed += TICK;
                if (elapsed >= returnTime || (fg != null && packageNames2Block.contains(fg))) {
                    elapsed = 0;
                    Intent i = new Intent(cntx(), back);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    cntx().startActivity(i);
                }
            }
        }, TICK, TICK);

        if (Prefs.getBoolean(PDec.LOCK_DROP_DOWN, false) && closeDialogsTimer == null) {
            closeDialogsTimer = new Timer();
            closeDialogsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cntx().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            }, 0, TICK);
        }
    }

    public synchronized void stopLock() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        Prefs.setPref(PDec.LOCK_DEVICE_RUNNING, false);
    }

    /**
     * Ends the status-bar closing that a lock with LOCK_DROP_DOWN started.
     */
    public synchronized void clearCloseDialogs() {
        if (closeDialogsTimer != null) {
            closeDialogsTimer.cancel();
            closeDialogsTimer = null;
        }
    }

    /**
     * Rebuilds the blocked packages from the Block* prefs; KIOSK_MODE also blocks the home screen.
     */
    public synchronized void updatePackageNames2Block() {
        packageNames2Block.clear();
        if (Prefs.getBoolean(PDec.BLOCK_PLAYSTORE, false)) packageNames2Block.add("com.android.vending");
        if (Prefs.getBoolean(PDec.BLOCK_BROWSERS, false)) addHandlers(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1")));
        if (Prefs.getBoolean(PDec.BLOCK_SETTINGS, false)) addHandlers(new Intent(Settings.ACTION_SETTINGS));
        if (Prefs.getBoolean(PDec.BLOCK_CAMERA, false)) addHandlers(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        if (Prefs.getBoolean(PDec.KIOSK_MODE, false)) addHandlers(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        packageNames2Block.remove(cntx().getPackageName());
    }

    private void addHandlers(Intent intent) {
        for (ResolveInfo ri : cntx().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL)) {
            if (!packageNames2Block.contains(ri.activityInfo.packageName))
                packageNames2Block.add(ri.activityInfo.packageName);
        }
    }

    /**
     * The accessibility service knows the front window; without it the last usage event of the past day tells
     * (needs usage access). Null when neither is available.
     */
    private String getForegroundPackage() {
        if (PmeAccessibilityService.foregroundPackage != null) return PmeAccessibilityService.foregroundPackage;
        String pkg = null;
        try {
            UsageStatsManager usm = (UsageStatsManager) cntx().getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 86400000L, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) pkg = event.getPackageName();
            }
        } catch (Exception ignored) {
        }
        return pkg;
    }

    public boolean isMyLauncherDefault() {
        return cntx().getPackageName().equals(getDefaultLauncherPackageName());
    }

    /**
     * The package of the home screen the system opens now; "android" while no default is chosen.
     */
    public String getDefaultLauncherPackageName() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = cntx().getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return ri == null || ri.activityInfo == null ? "" : ri.activityInfo.packageName;
    }

    /**
     * Turns the launcher alias on or off. When enabling while another launcher is the default,
     * the user is first sent to clear that default; otherwise home is pressed so the choice shows.
     */
    public void setLauncher(boolean enable, MainActivity activity) {
        cntx().getPackageManager().setComponentEnabledSetting(new ComponentName(cntx().getPackageName(), LAUNCHER_ALIAS),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        String current = getDefaultLauncherPackageName();
        if (enable && !isMyLauncherDefault() && !"android".equals(current) && !current.isEmpty()) {
            MainActivity.showLauncherSettingsMessage(activity);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        }
    }

    public void openClearDefaultsSetting(String packageName) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cntx().startActivity(i);
    }
}
