package host;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.example.epdservice.IEPDAidlCallback;
import com.example.epdservice.IEPDAidlInterface;
import com.google.zxing.BinaryBitmap;
import com.hikvision.dmb.IInfoDisplay;
import com.hikvision.dmb.IInfoService;
import com.hikvision.dmb.IInfoSystem;
import com.hikvision.dmb.IInfoUtil;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

/**
 * Starts the app under Robolectric the way Android does, to be watched and driven by a person: the
 * manifest's Application, then the launcher activity; the main looper runs in step with the wall
 * clock and the app's own threads run freely. The host plays only the system (activity stack,
 * services, permission prompts and Settings screens, alarms, device broadcasts) and the person
 * (the steps). Not part of the test suite (the name matches no surefire include):
 *
 *   mvn test -Dtest=Start -Dsteps=main-flow.steps -Dseconds=330 -Dshots=shots
 *
 * -Dsteps: a file (path, or a name in src/test/resources/steps) or inline steps separated by ';'.
 * -Dseconds: total run time; without it the app runs until the user ends it (Ctrl-C).
 * -Dshots: folder for a PNG of each new screen (default ./shots).
 * -Dmodel: the device's model name (Build.MODEL), e.g. PMEX96 for one of the shop's own players.
 * -Ddisplay: philips, hikvision or epaper: the device is that vendor's display, and the host plays its
 *   system services (philips: the SICP control service, stubs/philips, on localhost:5000, and the
 *   screenshot and update broadcasts; hikvision: INFO_SERVICE with a model name, screenshots, silent
 *   installs and reboot; epaper: the panel service the app binds, which installs and saves each image
 *   it is sent into -Dshots). Without it no vendor's service is there, as on ordinary hardware.
 * -Djavax.net.ssl.trustStore=stubs/server/tls/events-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit:
 *   the run trusts the stand-in's certificate at the ad-point events address (mvn hands -D on to the test
 *   JVM); the code's host names reach the stand-ins through stubs/hosts (pom.xml's argLine).
 * Steps, one a line, '#' lines are comments; VIEW is an id name or a text shown on the screen
 *   (or ID/N, the Nth shown child of view ID, e.g. a button made at run time):
 *   type ID TEXT | tap VIEW | hold VIEW SECONDS | row N|TEXT | menu TITLE | back | home | launch
 *   (row TEXT scrolls the list on the screen until a row shows TEXT, then taps it)
 *   wait SECONDS | await ACTIVITY|VIEW [SECONDS]
 *   event power-off|power-on|headset-in|headset-out|sim-out|sim-in|boot|usb VENDOR PRODUCT|crash
 *   event wifi-off|wifi-on (Wi-Fi switched off or on) | shade-down|shade-up (the notification shade pulled down or up)
 *   open PACKAGE   (the person opens another app of the device, e.g. com.android.settings; the app goes to the background)
 *   (usb: a CDC-ACM serial device; event usb-data TEXT: the last one attached sends TEXT, e.g. a button code)
 *   event lift: the device (it has an accelerometer) is lifted from the shelf: its sensor reports rest, then the lift
 *   scan VIEW [QUERY]   (a phone scans the QR code shown in VIEW and opens its address, + its own QUERY)
 *   camera TEXT   (the device's camera sees a QR code holding TEXT: preview frames of it, a few seconds)
 *   nfc TEXT   (an NFC tag holding an NDEF text record TEXT is held to the device)
 *   shell COMMAND   (the back-office operator runs a command, e.g. mosquitto_pub; its output is shown)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = {UsbDeviceSide.class, CameraSide.class})
public class Start {
    private Application app;
    private String pkg;
    private ShadowApplication sa;
    private final List<ActivityController<?>> stack = new ArrayList<>();
    private final Map<ActivityController<?>, Integer> state = new HashMap<>(); // 1 stopped, 2 paused, 3 resumed
    private final Map<Activity, Object[]> callers = new HashMap<>();          // started for result: caller, code
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    private int startId, shots, toasts, taskSize = -1;
    private long endAt, last = System.nanoTime();
    private boolean home;
    private Object lastPrompt;
    private View lastPermit;
    private String lastSig = "";
    private Activity lastFront;
    private List<String> lastLines = new ArrayList<>();
    private File dir;
    private UsbEndpoint usbIn; // the bulk IN endpoint of the USB device attached last
    private final java.util.Set<SurfaceHolder.Callback> surfaced = new java.util.HashSet<>(); // told their surface is made
    private java.lang.Process philips; // the Philips display's control service (-Ddisplay=philips)
    private volatile Bitmap lastScreen; // what the screen showed when it last changed
    private static final String LAUNCHER = "com.android.launcher3";
    private String away = LAUNCHER; // the other app in front while this one is in the background (home)
    private Object inFront;         // the front activity or other app the system last recorded
    private long awayAt;            // when the app went to the background
    private Boolean wifiOn;
    private boolean shade;          // the notification shade is pulled down

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        sa = shadowOf(app);
        System.setProperty("robolectric.bindRealServices", "true");
        String model = System.getProperty("model", "").trim();
        if (!model.isEmpty()) ShadowBuild.setModel(model);
        display(System.getProperty("display", "").trim());
        String s = System.getProperty("seconds", "").trim();
        endAt = s.isEmpty() ? Long.MAX_VALUE : System.currentTimeMillis() + (long) (Double.parseDouble(s) * 1000);
        dir = new File(System.getProperty("shots", "shots"));
        dir.mkdirs();
        System.setOut(quiet(System.out));
        System.setErr(quiet(System.err));
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(dir, "logcat.txt")), true);
        java.util.Set<Object> played = new java.util.HashSet<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> { // the device's decoders: every sound or video plays 5 s
            if (played.add(source)) say("  [a media player plays a file (" + played.size() + " so far)]");
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                Log.w("host", "error handed to an rx subscriber of the app", e);
            }
        });
        say("screens and the app's log (logcat.txt) are saved in " + dir.getAbsolutePath());
        // On a device the graphics runtime is set up long before the app runs. Here its first decode of an
        // image file sets up its JNI class references, and two app threads doing that at once (the show and
        // the e-paper panel's send) abort the JVM: so one decode of a file first, on the main thread.
        File png = File.createTempFile("host", ".png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        BitmapFactory.decodeFile(png.getPath());
        png.delete();
        battery(BatteryManager.BATTERY_PLUGGED_AC);
        sim(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true); // an NFC reader, on
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        if (nfc != null) shadowOf(nfc).setEnabled(true);
        apps();
        app.registerReceiver(new BroadcastReceiver() { // an app asks the system to close the notification shade
            @Override
            public void onReceive(Context c, Intent i) {
                shade(false);
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch();
        for (String step : steps()) {
            if (over()) break;
            say("> " + step);
            try {
                step(step);
            } catch (Throwable e) {
                crash(e);
            }
        }
        while (!over()) tick();
        if (philips != null) philips.destroy();
        say("end");
    }

    private boolean over() {
        return System.currentTimeMillis() >= endAt;
    }

    /** Leaves out Robolectric's own chatter (broadcast matching, lookups of resource id 0). */
    private static PrintStream quiet(PrintStream to) {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                line.write(b);
                if (b != '\n') return;
                String s = line.toString(StandardCharsets.UTF_8);
                line.reset();
                if (!s.startsWith("Intent = ") && !s.startsWith("Invalid ID 0x00000000")) to.print(s);
            }
        }, true, StandardCharsets.UTF_8);
    }

    private static void say(String s) {
        System.out.println(s);
        System.out.flush();
    }

    // ---------------------------------------------------------------- time

    /** Runs the main looper up to the wall clock, then plays the system's part and shows the screen. */
    private void tick() {
        long t = System.nanoTime(), ms = (t - last) / 1_000_000;
        last += ms * 1_000_000;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } catch (Throwable e) {
            crash(e);
        }
        try {
            system();
        } catch (Throwable e) {
            crash(e);
        }
        screen();
        long spent = (System.nanoTime() - t) / 1_000_000;
        try {
            Thread.sleep(Math.max(0, 100 - spent));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runFor(long ms) {
        long until = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < until && !over()) tick();
    }

    /** An exception escaping the app on the main thread goes to its default handler, as on Android. */
    private void crash(Throwable e) {
        Throwable c = e;
        while (c.getCause() != null && c.getCause() != c) c = c.getCause();
        say("!! uncaught: " + c);
        for (StackTraceElement f : c.getStackTrace()) {
            if (f.getClassName().startsWith("host.")) break;
            say("     at " + f);
        }
        boolean app = false; // the app or its libraries on the stack, not only the host and the framework
        for (Throwable t = e; t != null && t.getCause() != t; t = t.getCause())
            for (StackTraceElement f : t.getStackTrace())
                app |= !f.getClassName().matches("(host|org\\.robolectric|org\\.junit|java|jdk|sun|android|com\\.android|libcore|dalvik)\\..*");
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        if (app && h != null) h.uncaughtException(Thread.currentThread(), e);
    }

    // ---------------------------------------------------------------- the system's part

    private void system() throws Exception {
        List<Intent> started = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        for (Intent i; (i = sa.getNextStartedActivity()) != null; ) { // newest first
            ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
            started.add(0, i);
            codes.add(0, r == null ? -1 : r.requestCode);
        }
        for (int k = 0; k < started.size(); k++) startActivity(started.get(k), codes.get(k));
        for (Intent i; (i = sa.getNextStartedService()) != null; ) startService(i);
        for (Intent i; (i = sa.getNextStoppedService()) != null; ) stopService(serviceClass(i));
        for (Map.Entry<String, ServiceController<?>> e : new ArrayList<>(services.entrySet()))
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) stopService(e.getKey());
        Activity top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest p = shadowOf(top).getLastRequestedPermission();
            if (p != null && p != lastPrompt) {
                lastPrompt = p;
                say("  [permission prompt: " + p.requestedPermissions.length + " permissions] Allow");
                sa.grantPermissions(p.requestedPermissions);
                int[] r = new int[p.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
                ActivityController<?> c = topCtrl();
                pause(c);
                top.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, r);
                front(c, null);
            }
        }
        for (ActivityController<?> c : new ArrayList<>(stack)) if (c.get().isFinishing()) finished(c);
        if (ShadowProcess.wasKilled(Process.myPid())) {
            ShadowProcess.clearKilledProcesses();
            say("!! the app's process was killed: its activities and services end");
            for (ActivityController<?> c : new ArrayList<>(stack)) end(c);
            for (String k : new ArrayList<>(services.keySet())) stopService(k);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
                say("  [alarm goes off: " + (i == null ? a.getTag() : i.getAction() != null ? i.getAction()
                        : i.getComponent() != null ? i.getComponent().getShortClassName() : i) + "]");
                alarms.fireAlarm(a);
            }
        }
        if (stack.size() != taskSize) task();
        foreground();
        boolean wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        if (wifiOn != null && wifi != wifiOn) say("  [Wi-Fi is switched " + (wifi ? "on" : "off") + "]");
        wifiOn = wifi;
        View permit = find("PERMIT MANUALLY");
        if (permit instanceof Button && permit.getRootView() != lastPermit) {
            lastPermit = permit.getRootView();
            say("  [prompt] PERMIT MANUALLY");
            tap(permit);
        }
    }

    private Activity top() {
        ActivityController<?> c = topCtrl();
        return c == null || home ? null : c.get();
    }

    private ActivityController<?> topCtrl() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private int st(ActivityController<?> c) {
        return c == null ? 0 : state.getOrDefault(c, 0);
    }

    private void pause(ActivityController<?> c) {
        if (st(c) == 3) {
            c.pause();
            state.put(c, 2);
        }
    }

    private void stop(ActivityController<?> c) {
        pause(c);
        if (st(c) == 2) {
            c.stop();
            state.put(c, 1);
        }
    }

    /** Brings c to the front: restart if stopped, then what (results) before onResume. */
    private void front(ActivityController<?> c, Runnable before) {
        if (c == null || home) { // a task in the background stays stopped
            if (c != null && before != null) before.run();
            return;
        }
        if (st(c) == 1) {
            c.restart();
            state.put(c, 2);
        }
        if (before != null) before.run();
        if (st(c) == 2) {
            c.resume();
            state.put(c, 3);
        }
    }

    private void end(ActivityController<?> c) {
        stop(c);
        stack.remove(c);
        state.remove(c);
        callers.remove(c.get());
        c.destroy();
    }

    private void finished(ActivityController<?> c) {
        boolean wasTop = c == topCtrl();
        Activity a = c.get();
        Object[] caller = callers.remove(a);
        pause(c);
        stack.remove(c);
        ActivityController<?> next = topCtrl();
        if (wasTop) {
            front(next, caller == null || next == null || next.get() != caller[0] ? null
                    : () -> shadowOf(next.get()).callOnActivityResult((Integer) caller[1],
                    shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()));
        } else if (caller != null && stack.stream().anyMatch(x -> x.get() == caller[0])) {
            shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                    shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        stack.add(c);
        end(c);
    }

    private ActivityInfo resolve(Intent i) {
        PackageManager pm = app.getPackageManager();
        try {
            ActivityInfo ai;
            if (i.getComponent() != null) ai = pm.getActivityInfo(i.getComponent(), 0);
            else {
                ResolveInfo r = pm.resolveActivity(i, 0);
                ai = r == null ? null : r.activityInfo;
            }
            if (ai == null) return null;
            int on = pm.getComponentEnabledSetting(new ComponentName(ai.packageName, ai.name));
            boolean enabled = on == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ? ai.enabled
                    : on == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            return enabled ? ai : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void startActivity(Intent intent, int code) throws Exception {
        Activity caller = code >= 0 ? top() : null;
        ActivityInfo ai = resolve(intent);
        if (ai == null || !pkg.equals(ai.packageName)) {
            outside(intent, caller, code);
            return;
        }
        String cls = ai.targetActivity != null ? ai.targetActivity : ai.name;
        int f = intent.getFlags();
        boolean task = ai.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || ai.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (ActivityController<?> c : new ArrayList<>(stack)) end(c);
        }
        ActivityController<?> old = null;
        for (ActivityController<?> c : stack) if (c.get().getClass().getName().equals(cls)) old = c;
        ActivityController<?> prev = topCtrl();
        home = false;
        if (old != null && ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || task)) {
            while (topCtrl() != old) end(topCtrl());
            if (singleTop) {
                newIntent(old, intent);
                return;
            }
            end(old);
            prev = topCtrl();
        } else if (old != null && ((f & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 || (old == prev && singleTop))) {
            stack.remove(old);
            stack.add(old);
            newIntent(old, intent);
            if (prev != old) stop(prev);
            return;
        }
        pause(prev);
        intent.setComponent(new ComponentName(pkg, ai.name));
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent);
        stack.add(c);
        if (caller != null) callers.put(c.get(), new Object[] {caller, code});
        c.create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
            state.put(c, 3);
        }
        if (prev != null && stack.contains(prev)) stop(prev);
    }

    private void newIntent(ActivityController<?> c, Intent intent) {
        pause(c);
        c.newIntent(intent);
        front(c, null);
    }

    /** Intents no activity of the app answers: home screen, Settings screens, other apps. */
    private void outside(Intent i, Activity caller, int code) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) return; // the prompt, answered in system()
        if (Intent.ACTION_MAIN.equals(i.getAction()) && i.hasCategory(Intent.CATEGORY_HOME)) {
            goHome();
            return;
        }
        String done = settings(i);
        say("  [leaves the app: " + i.getAction() + (i.getData() != null ? " " + i.getData() : "")
                + (done != null ? "; the person " + done : "") + "; back]");
        ActivityController<?> c = topCtrl();
        if (c == null || home) return;
        stop(c);
        int result = DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(i.getAction()) ? Activity.RESULT_OK
                : Activity.RESULT_CANCELED;
        front(c, caller != c.get() ? null : () -> shadowOf(caller).callOnActivityResult(code, result, null));
    }

    /** What a person does on the Settings screen an intent opens (allows the app), or null. */
    private String settings(Intent i) {
        String a = String.valueOf(i.getAction());
        int uid = app.getApplicationInfo().uid;
        switch (a) {
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                ShadowSettings.setCanDrawOverlays(true);
                return "allows display over other apps";
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, pkg, AppOpsManager.MODE_ALLOWED);
                return "allows usage access";
            case Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                        .setIgnoringBatteryOptimizations(pkg, true);
                return "allows ignoring battery optimisation";
            case Settings.ACTION_ACCESSIBILITY_SETTINGS:
                StringBuilder on = new StringBuilder();
                try {
                    for (ServiceInfo s : app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES).services)
                        if ("android.permission.BIND_ACCESSIBILITY_SERVICE".equals(s.permission)) {
                            on.append(on.length() > 0 ? ":" : "").append(new ComponentName(pkg, s.name).flattenToString());
                            startService(new Intent().setClassName(pkg, s.name));
                        }
                } catch (Exception e) {
                    crash(e);
                }
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, on.toString());
                Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
                return "enables " + on;
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                try {
                    String[] p = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
                    if (p != null) sa.grantPermissions(p);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
                return "enables the permissions";
            case DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN:
                ComponentName admin = i.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                if (admin == null) return null;
                shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
                return "activates the device admin";
            default:
                return null;
        }
    }

    private void goHome() {
        say("  [home screen: the app goes to the background]");
        stop(topCtrl());
        home = true;
        away = LAUNCHER;
        awayAt = System.currentTimeMillis();
    }

    /** The person opens another app: it comes to the front, this one goes to the background. */
    private void open(String other) {
        say("  [" + other + " comes to the front: the app goes to the background]");
        stop(topCtrl());
        home = true;
        away = other;
        awayAt = System.currentTimeMillis();
    }

    /** The device's other apps: home screen, Settings, Play Store, a browser, the camera, a calculator. */
    private void apps() {
        other(LAUNCHER, new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
        other("com.android.settings", new IntentFilter(Settings.ACTION_SETTINGS), Intent.CATEGORY_DEFAULT);
        other("com.android.vending", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addDataScheme("https");
        other("com.android.chrome", web, Intent.CATEGORY_BROWSABLE, Intent.CATEGORY_DEFAULT);
        other("com.android.camera2", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE), Intent.CATEGORY_DEFAULT);
        other("com.android.calculator2", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
    }

    private void other(String p, IntentFilter f, String... categories) {
        ComponentName c = new ComponentName(p, p + ".Main");
        for (String k : categories) f.addCategory(k);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /**
     * The system records each activity or app that comes to the front as a usage event and tells the
     * running accessibility services of the new window.
     */
    private void foreground() {
        Activity a = top();
        Object now = a != null ? a : home ? away : null;
        if (now == null || now == inFront) return;
        if (a != null && inFront instanceof String)
            say(String.format("  [%s is in front again, %.1f s after the app went to the background]",
                    a.getClass().getSimpleName(), (System.currentTimeMillis() - awayAt) / 1000.0));
        inFront = now;
        String p = a != null ? pkg : away;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(p, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        for (ServiceController<?> c : services.values())
            if (c.get() instanceof AccessibilityService) {
                AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                e.setPackageName(p);
                ((AccessibilityService) c.get()).onAccessibilityEvent(e);
            }
    }

    /** The notification shade over the screen takes the window focus from the front activity. */
    private void shade(boolean down) {
        if (shade == down) return;
        shade = down;
        say(down ? "  [the notification shade is pulled down]" : "  [the notification shade closes]");
        Activity a = top();
        if (a != null) a.getWindow().getDecorView().dispatchWindowFocusChanged(!down);
    }

    /** A person taps the app's icon: a running task comes to the front, else the launcher activity starts. */
    private void launch() throws Exception {
        if (home && !stack.isEmpty()) {
            home = false;
            front(topCtrl(), null);
            return;
        }
        home = false;
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
        i.setComponent(new ComponentName(pkg, r.activityInfo.name));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        app.startActivity(i);
        tick();
    }

    private String serviceClass(Intent i) {
        if (i.getComponent() != null) return i.getComponent().getClassName();
        ResolveInfo r = app.getPackageManager().resolveService(i, 0);
        return r == null ? null : r.serviceInfo.name;
    }

    private void startService(Intent i) throws Exception {
        String cls = serviceClass(i);
        if (cls == null || (i.getComponent() != null && !pkg.equals(i.getComponent().getPackageName()))) {
            say("  [no such service: " + i + "]");
            return;
        }
        ServiceController<?> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create();
            services.put(cls, c);
            say("  [service " + cls + " runs]");
            running();
        }
        c.withIntent(i).startCommand(0, ++startId);
    }

    private void stopService(String cls) {
        ServiceController<?> c = services.remove(cls);
        if (c == null) return;
        say("  [service " + cls + " stops]");
        running();
        c.destroy();
    }

    /** ActivityManager.getAppTasks answers with the app's task while it has activities. */
    private void task() {
        taskSize = stack.size();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.id = 1;
        info.numActivities = taskSize;
        ActivityManager.AppTask t = ShadowAppTask.newInstance();
        shadowOf(t).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(taskSize == 0 ? new ArrayList<>() : List.of(t));
    }

    /** ActivityManager.getRunningServices answers with the services running now. */
    private void running() {
        List<ActivityManager.RunningServiceInfo> l = new ArrayList<>();
        for (String cls : services.keySet()) {
            ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
            r.service = new ComponentName(pkg, cls);
            r.started = true;
            r.process = pkg;
            r.pid = Process.myPid();
            l.add(r);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(l);
    }

    // ---------------------------------------------------------------- the display's vendor services

    /** -Ddisplay: the device is a vendor's display; the host plays that vendor's system services. */
    private void display(String kind) throws Exception {
        ComponentName epd = new ComponentName("com.example.epdservice", "com.example.epdservice.USBConnectionService");
        if (!kind.equals("epaper")) sa.declareComponentUnbindable(epd); // not installed: binding it fails, as on Android
        switch (kind) {
            case "":
                return;
            case "philips": // the SICP control service (stubs/philips), the system's screenshot and update broadcasts
                philips = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/philips/PhilipsDisplay.java")
                        .redirectErrorStream(true).start();
                BufferedReader out = new BufferedReader(new InputStreamReader(philips.getInputStream()));
                say("  [" + out.readLine() + "]");
                Thread log = new Thread(() -> {
                    try {
                        for (String l; (l = out.readLine()) != null; ) say("  [philips display] " + l);
                    } catch (Exception ignored) {
                    }
                }, "philips-display");
                log.setDaemon(true);
                log.start();
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        say("  [philips display takes a screenshot: " + i.getStringExtra("filePath") + "]");
                        saveScreen(new File(i.getStringExtra("filePath")));
                    }
                }, new IntentFilter("php.intent.action.TAKE_SCREENSHOT"), Context.RECEIVER_EXPORTED);
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        say("  [philips display installs " + i.getStringExtra("filePath") + " for " + i.getStringExtra("packageName") + "]");
                    }
                }, new IntentFilter("php.intent.action.UPDATE_APK"), Context.RECEIVER_EXPORTED);
                return;
            case "hikvision": // the vendor's INFO_SERVICE: the model name, screenshots, silent installs and reboot
                IInfoSystem system = part(IInfoSystem.class, (m, a) -> {
                    if (m.equals("reboot")) say("  [hikvision service reboots the display]");
                    return m.equals("getDeviceType") ? "DS-D5043" : null;
                });
                IInfoDisplay screen = part(IInfoDisplay.class, (m, a) -> {
                    if (!m.equals("screenShot")) return null;
                    say("  [hikvision service takes a screenshot " + a[0] + "x" + a[1] + "]");
                    Bitmap b = lastScreen;
                    return b == null ? null : Bitmap.createScaledBitmap(b, (int) a[0], (int) a[1], true);
                });
                IInfoUtil util = part(IInfoUtil.class, (m, a) -> {
                    if (!m.equals("silentInstallation")) return null;
                    say("  [hikvision service installs " + a[0] + " silently]");
                    return new File((String) a[0]).isFile() ? 0 : -1;
                });
                ShadowServiceManager.addBinderService("INFO_SERVICE", IInfoService.class, part(IInfoService.class,
                        (m, a) -> m.equals("getInfoSystem") ? system : m.equals("getInfoDisplay") ? screen
                                : m.equals("getInfoUtil") ? util : null));
                return;
            case "epaper": // the panel's service, bound by its component name
                sa.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(epd), epd, new EpaperPanel());
                return;
            default:
                say("  [unknown display " + kind + "]");
        }
    }

    /** A part of a vendor service: answers the named calls, null (or -1, false) to the others. */
    @SuppressWarnings("unchecked")
    private static <T> T part(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        android.os.Binder binder = new android.os.Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object r = m.getName().equals("asBinder") ? binder : answer.apply(m.getName(), a);
            if (r == null && m.getReturnType() == int.class) return -1;
            if (r == null && m.getReturnType() == boolean.class) return false;
            return r;
        });
    }

    /** Saves the screen as it is now into f (JPEG), as the display's screenshot service does. */
    private void saveScreen(File f) {
        Bitmap b = lastScreen;
        if (b == null) return;
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        } catch (Exception e) {
            say("  [the screenshot could not be written: " + e + "]");
        }
    }

    /** A 1600x1200 e-paper panel's service: it shows each image it is sent (saved into -Dshots). */
    private class EpaperPanel extends IEPDAidlInterface.Stub {
        private IEPDAidlCallback callback;

        @Override
        public int getServiceStatus() {
            return 0;
        }

        @Override
        public void registerCallback(IEPDAidlCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback() {
            callback = null;
        }

        @Override
        public void getEPDInfo() throws RemoteException {
            if (callback != null) callback.onServiceCallback(new Intent("android.epdservice.action.RSP_GETDEVICEINFO")
                    .putExtra("panelName", "e-paper").putExtra("panelW", 1600).putExtra("panelH", 1200)
                    .putExtra("firmware", "1").putExtra("waveform", "1").putExtra("temperature", 22));
        }

        @Override
        public int sendImage(String path, int x, int y, int w, int h, boolean full, int mode) throws RemoteException {
            Bitmap b = BitmapFactory.decodeFile(path);
            int result = b == null ? -1 : 0;
            if (b != null) {
                File f = new File(dir, String.format("%04d-epaper-%s.png", ++shots, new File(path).getName().replace(".png", "")));
                try (FileOutputStream o = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, o);
                } catch (Exception e) {
                    result = -1;
                }
                say("  [the e-paper panel shows " + path + ", " + b.getWidth() + "x" + b.getHeight() + ": " + f.getName() + "]");
            } else {
                say("  [the e-paper panel cannot read " + path + "]");
            }
            if (callback != null) callback.onServiceCallback(new Intent("android.epdservice.action.RSP_SENDIMAGE")
                    .putExtra("result", result).putExtra("path", path).putExtra("temperature", 22));
            return result;
        }

        @Override
        public void installAPK(String d, String fileName, String packageName) {
            say("  [the e-paper service installs " + d + fileName + " for " + packageName + "]");
        }

        @Override
        public String getBootApp() {
            return pkg;
        }
    }

    // ---------------------------------------------------------------- device events with no person

    private void battery(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0 ? BatteryManager.BATTERY_STATUS_FULL
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private void sim(boolean in) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(in ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setSimSerialNumber(in ? "8997201000000000001" : null);
    }

    private void event(String arg) throws Exception {
        String[] a = arg.split("\\s+");
        Intent i;
        switch (a[0]) {
            case "power-off":
            case "power-on":
                boolean on = a[0].equals("power-on");
                battery(on ? BatteryManager.BATTERY_PLUGGED_AC : 0);
                i = new Intent(on ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED);
                break;
            case "headset-in":
            case "headset-out":
                boolean in = a[0].equals("headset-in");
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(in);
                app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0)
                        .putExtra("name", "Headset").putExtra("microphone", 1));
                return;
            case "sim-out":
            case "sim-in":
                sim(a[0].equals("sim-in"));
                app.sendStickyBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                        .putExtra("ss", a[0].equals("sim-in") ? "LOADED" : "ABSENT"));
                return;
            case "boot":
                i = new Intent(Intent.ACTION_BOOT_COMPLETED);
                break;
            case "usb":
                UsbInterface comm = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
                comm.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 255)});
                UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
                usbIn = new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
                data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x04, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), usbIn});
                UsbConfiguration conf = new UsbConfiguration(1, "serial", 0x80, 50);
                conf.setInterfaces(new UsbInterface[]{comm, data});
                UsbDevice d = new UsbDevice.Builder("/dev/bus/usb/001/002", Integer.decode(a[1]), Integer.decode(a[2]),
                        2, 0, 0, "maker", "device", "1.0", new UsbConfiguration[]{conf}, "1", false, false, false, false, false)
                        .build(new IUsbSerialReader.Stub() {
                            @Override
                            public String getSerial(String packageName) {
                                return "1";
                            }
                        });
                shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(d, false);
                i = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d);
                ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
                if (r != null && pkg.equals(r.activityInfo.packageName)) {
                    app.startActivity(new Intent(i).setClassName(pkg, r.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "usb-data": // what the device sends over its serial line, e.g. a button reader the code of a pressed button
                if (usbIn != null) UsbDeviceSide.send(usbIn, arg.substring(arg.indexOf("usb-data") + 9).getBytes(StandardCharsets.UTF_8));
                return;
            case "wifi-off":
            case "wifi-on":
                ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(a[0].equals("wifi-on"));
                return;
            case "shade-down":
            case "shade-up":
                shade(a[0].equals("shade-down"));
                return;
            case "lift": // a person lifts the device: the accelerometer (m/s², x y z) at rest, then tilted and raised
                SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                for (float[] v : new float[][]{{0f, 0f, 9.81f}, {0f, 0f, 9.81f}, {0.4f, 3.1f, 10.6f}, {0.3f, 3.4f, 10.9f}}) {
                    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(v)
                            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                    runFor(200);
                }
                return;
            case "crash": // a fault: one of the app's threads dies with an uncaught exception, as on a device
                Thread t = new Thread(() -> {
                    throw new IllegalStateException("a fault in a thread of the app");
                }, "app-worker");
                t.start();
                t.join();
                return;
            default:
                say("  [unknown event " + a[0] + "]");
                return;
        }
        app.sendBroadcast(i);
    }

    // ---------------------------------------------------------------- the person's part

    private List<String> steps() throws Exception {
        String s = System.getProperty("steps", "").trim();
        List<String> out = new ArrayList<>();
        if (s.isEmpty()) return out;
        File f = new File(s);
        if (!f.isFile()) f = new File("src/test/resources/steps", s);
        String text = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : s.replace(';', '\n');
        for (String l : text.split("\n"))
            if (!l.trim().isEmpty() && !l.trim().startsWith("#")) out.add(l.trim());
        return out;
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        int sp = arg.lastIndexOf(' ');
        switch (w[0].toLowerCase()) {
            case "wait":
                runFor((long) (Double.parseDouble(arg) * 1000));
                return;
            case "await":
                String what = arg;
                long max = 60_000;
                if (sp > 0 && arg.substring(sp + 1).matches("[0-9.]+")) {
                    what = arg.substring(0, sp);
                    max = (long) (Double.parseDouble(arg.substring(sp + 1)) * 1000);
                }
                long until = System.currentTimeMillis() + max;
                while (!seen(what) && System.currentTimeMillis() < until && !over()) tick();
                if (!seen(what)) say("  [not on the screen: " + what + "]");
                return;
            case "type":
                String[] t = arg.split("\\s+", 2);
                View v = need(t[0]);
                if (v instanceof EditText) type((EditText) v, t.length > 1 ? t[1] : "");
                break;
            case "tap":
                v = need(arg);
                if (v != null) tap(v);
                break;
            case "hold":
                v = need(arg.substring(0, Math.max(sp, 0)));
                if (v != null) hold(v, (long) (Double.parseDouble(arg.substring(sp + 1)) * 1000));
                break;
            case "row":
                row(arg);
                break;
            case "menu":
                menu(arg);
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "home":
                goHome();
                break;
            case "launch":
                launch();
                break;
            case "open":
                open(arg);
                break;
            case "scan":
                String[] q = arg.split("\\s+", 2);
                v = need(q[0]);
                if (v != null) scan(v, q.length > 1 ? q[1] : "");
                break;
            case "shell":
                shell(arg);
                break;
            case "camera":
                camera(arg);
                break;
            case "nfc":
                nfc(arg);
                break;
            case "event":
                event(arg);
                break;
            default:
                say("  [unknown step]");
        }
        runFor(1000);
    }

    private boolean seen(String what) {
        Activity a = top();
        return a != null && a.getClass().getSimpleName().equals(what) || find(what) != null;
    }

    private View need(String key) {
        View v = find(key);
        if (v == null) say("  [not on the screen: " + key + "]");
        return v;
    }

    /** Typing goes through the view's input connection, as the on-screen keyboard does. */
    private void type(EditText e, String text) {
        e.requestFocus();
        e.setText("");
        InputConnection ic = e.onCreateInputConnection(new EditorInfo());
        if (ic != null) ic.commitText(text, 1);
        else e.append(text);
    }

    /** A tap: a list row is picked and a button clicked as they do on a tap; else a finger down and up. */
    private void tap(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AbsListView) {
                AbsListView l = (AbsListView) c.getParent();
                int pos = l.getPositionForView(c);
                l.performItemClick(c, pos, l.getItemIdAtPosition(pos));
                return;
            }
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() && c.hasOnClickListeners()) {
                c.performClick(); // what the view does on a finger's tap
                return;
            }
        }
        float[] at = middle(v);
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, at);
        tick();
        touch(v, down, MotionEvent.ACTION_UP, at);
    }

    /** The operator at the back office runs a command on this machine (bash), e.g. publishes a command. */
    private static void shell(String cmd) throws Exception {
        java.lang.Process p = new ProcessBuilder("bash", "-c", cmd).redirectErrorStream(true).start();
        for (String l : new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n"))
            if (!l.isEmpty()) say("  | " + l);
        say("  [exit " + p.waitFor() + "]");
    }

    /** A person's phone reads the QR code on the screen and opens the address it holds. */
    private void scan(View v, String query) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        String url = text + (query.isEmpty() ? "" : (text.contains("?") ? "&" : "?") + query);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        say("  [the phone opens " + url + ": " + c.getResponseCode() + "]");
        c.disconnect();
    }

    /** The person holds a QR code holding text to the device's camera for a few seconds. */
    private void camera(String text) throws Exception {
        surfaces();
        boolean seen = false;
        for (long until = System.currentTimeMillis() + 5000; System.currentTimeMillis() < until && !over(); tick()) {
            Camera c = CameraSide.previewing;
            if (c == null && seen) break; // the app closed the camera
            if (c == null) continue;
            if (!seen) say("  [the camera sees a QR code: " + text + "]");
            seen = true;
            Camera.Size size = c.getParameters().getPreviewSize();
            shadowOf(c).invokePreviewCallback(frame(text, size.width, size.height));
        }
        if (!seen) say("  [no camera preview is running]");
    }

    /** A preview frame (NV21) of a QR code holding text on a sheet of paper, in the middle of the picture. */
    private static byte[] frame(String text, int w, int h) throws Exception {
        int side = Math.min(w, h) * 2 / 3, x0 = (w - side) / 2, y0 = (h - side) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] f = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(f, 0, w * h, (byte) 90);   // the room
        java.util.Arrays.fill(f, w * h, f.length, (byte) 128); // no colour
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++) f[(y0 + y) * w + x0 + x] = (byte) (qr.get(x, y) ? 30 : 220);
        return f;
    }

    /** Robolectric makes no window surfaces: the surface views on the screen get theirs, as on a device when shown. */
    private void surfaces() {
        for (View w : windows())
            for (SurfaceView sv : all(w, SurfaceView.class)) {
                ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) shadowOf(sv)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                    if (!surfaced.add(cb)) continue;
                    cb.surfaceCreated(h);
                    cb.surfaceChanged(h, PixelFormat.RGBX_8888, sv.getWidth(), sv.getHeight());
                }
            }
    }

    private static <T> List<T> all(View v, Class<T> k) {
        List<T> out = new ArrayList<>();
        if (k.isInstance(v) && v.isShown()) out.add(k.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), k));
        return out;
    }

    /**
     * An NFC tag (NDEF, one text record) is held to the device: the NFC service hands it to the activity
     * in front that asked for tags (foreground dispatch), filling its pending intent in as Android does.
     */
    private void nfc(String text) throws Exception {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        if (nfc == null || !nfc.isEnabled()) {
            say("  [the device's NFC reader is off]");
            return;
        }
        NdefMessage m = new NdefMessage(NdefRecord.createTextRecord("en", text));
        byte[] id = {0x04, 0x18, 0x2a, 0x31, 0x5c, 0x66, (byte) 0x80};
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, m);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(id, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1L);
        say("  [an NFC tag holding the text \"" + text + "\" is held to the device]");
        ShadowNfcAdapter s = shadowOf(nfc);
        if (s.getEnabledActivity() == null || s.getEnabledActivity() != top() || st(topCtrl()) != 3) {
            say("  [no app in front asks for NFC tags]");
            return;
        }
        s.getIntent().send(app, 0, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {m}));
    }

    private void hold(View v, long ms) {
        float[] at = middle(v);
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, at);
        runFor(ms);
        touch(v, down, MotionEvent.ACTION_UP, at);
    }

    private static float[] middle(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        return new float[] {p[0] + v.getWidth() / 2f, p[1] + v.getHeight() / 2f};
    }

    private void touch(View v, long down, int action, float[] at) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    private void row(String arg) {
        AbsListView l = null;
        for (View w : windows()) l = l != null ? l : first(w, AbsListView.class);
        if (!arg.matches("\\d+")) {
            View v = find(arg);
            // not in sight: the person scrolls the list down until the row shows
            for (int p = 0; v == null && l != null && p < l.getCount(); p += Math.max(1, l.getChildCount() - 1)) {
                l.setSelection(p);
                runFor(300);
                v = find(arg);
            }
            if (v != null) tap(v);
            else say("  [not on the screen: " + arg + "]");
            return;
        }
        if (l == null) {
            say("  [no list on the screen]");
            return;
        }
        int n = Integer.parseInt(arg);
        View row = l.getChildAt(n - l.getFirstVisiblePosition());
        l.performItemClick(row, n, l.getItemIdAtPosition(n));
    }

    private static <T> T first(View v, Class<T> k) {
        if (k.isInstance(v) && v.isShown()) return k.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), k);
                if (t != null) return t;
            }
        return null;
    }

    /** An item of the menu on the screen (popup), else of the activity's options menu. */
    private void menu(String title) {
        View v = find(title);
        if (v != null) {
            tap(v);
            return;
        }
        Activity a = top();
        if (a == null) return;
        Menu m = shadowOf(a).getOptionsMenu();
        if (m == null) {
            m = new RoboMenu(a);
            a.onCreateOptionsMenu(m);
            a.onPrepareOptionsMenu(m);
        }
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            if (it.isVisible() && String.valueOf(it.getTitle()).equalsIgnoreCase(title)) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
                return;
            }
        }
        say("  [no menu item " + title + "]");
    }

    private void key(int code) {
        List<View> ws = windows();
        if (ws.isEmpty()) return;
        View w = ws.get(ws.size() - 1);
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // ---------------------------------------------------------------- the screen

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Windows on the screen, bottom first: the front activity and its dialogs and popups. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity top = top();
        if (top == null) return out;
        List<View> others = new ArrayList<>();
        for (ActivityController<?> c : stack) if (c.get() != top) others.add(c.get().getWindow().peekDecorView());
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity a = activityOf(v.getContext());
            if (others.contains(v) || (a != null && a != top) || v.getVisibility() != View.VISIBLE) continue;
            if (v == top.getWindow().peekDecorView()) out.add(0, v);
            else out.add(lay(v));
        }
        return out;
    }

    /** Sizes a dialog or popup window as the window manager does (Robolectric lays out activity windows only). */
    private View lay(View v) {
        if (v.isLaidOut() && !v.isLayoutRequested()) return v;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        v.measure(spec(lp == null ? -2 : lp.width, dm.widthPixels), spec(lp == null ? -2 : lp.height, dm.heightPixels));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    private static int spec(int size, int max) {
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY)
                : size > 0 ? View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
    }

    /** A shown view by id name or by the text it shows, topmost window first. */
    private View find(String key) {
        if (key.matches(".+/\\d+")) { // ID/N: the Nth shown child of a view (buttons made at run time, no id or text)
            int at = key.lastIndexOf('/'), n = Integer.parseInt(key.substring(at + 1));
            View p = find(key.substring(0, at));
            for (int i = 0; p instanceof ViewGroup && i < ((ViewGroup) p).getChildCount(); i++)
                if (((ViewGroup) p).getChildAt(i).isShown() && --n == 0) return ((ViewGroup) p).getChildAt(i);
            if (p instanceof ViewGroup) return null; // else a text with a slash
        }
        List<View> ws = windows();
        int id = app.getResources().getIdentifier(key, "id", pkg);
        for (int pass = 0; pass < 2; pass++) // the whole text, else a part of it
            for (int k = ws.size() - 1; k >= 0; k--) {
                View v = id != 0 ? ws.get(k).findViewById(id) : null;
                if (v != null && v.isShown()) return v;
                v = byText(ws.get(k), key.toLowerCase(), pass == 1);
                if (v != null) return v;
            }
        return null;
    }

    private static View byText(View v, String key, boolean part) {
        if (!v.isShown()) return null;
        String t = (v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription()) + "";
        t = t.trim().toLowerCase();
        if (part ? t.contains(key) : t.equals(key)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = byText(((ViewGroup) v).getChildAt(i), key, part);
                if (c != null) return c;
            }
        return null;
    }

    /** Prints the front activity (or what changed on it) and saves a PNG when the screen changes. */
    private void screen() {
        List<?> shown = sa.getShownToasts();
        for (; toasts < shown.size(); toasts++) say("  toast: " + ShadowToast.getTextOfLatestToast());
        Activity top = top();
        List<View> ws = windows();
        StringBuilder sig = new StringBuilder(top == null ? "home" : top.getClass().getName());
        List<String> lines = new ArrayList<>();
        for (View w : ws) describe(w, lines, sig);
        if (sig.toString().equals(lastSig)) return;
        lastSig = sig.toString();
        if (top != lastFront) {
            lastFront = top;
            say("== " + (top == null ? "home screen" : top.getClass().getSimpleName()) + " ==");
            for (String l : lines) say(l);
        } else {
            for (String l : lines) if (!lastLines.contains(l)) say(l);
        }
        lastLines = lines;
        if (top != null && !ws.isEmpty()) shot(ws, top.getClass().getSimpleName());
    }

    private void describe(View v, List<String> lines, StringBuilder sig) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                id = " " + app.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        sig.append('|').append(v.getClass().getSimpleName()).append(id).append(v.getLeft()).append(',')
                .append(v.getTop()).append(',').append(v.getWidth()).append(',').append(v.getHeight());
        String kind = v.getClass().getSimpleName() + id;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) s = s.replaceAll(".", "•");
            String ticked = v instanceof Checkable && ((Checkable) v).isChecked() ? " (ticked)" : "";
            sig.append(s).append(ticked);
            if (!s.isEmpty() || !id.isEmpty()) lines.add("  " + kind + " \"" + s.replace("\n", "\\n") + "\"" + ticked);
        } else if (v instanceof ImageView) {
            Object d = ((ImageView) v).getDrawable();
            sig.append(System.identityHashCode(d));
            if (v.isClickable()) lines.add("  " + kind + " (button)");
            else if (d != null && !id.isEmpty()) lines.add("  " + kind + " (image " + System.identityHashCode(d) + ")" + place(v));
        } else if (v instanceof WebView) {
            sig.append(((WebView) v).getUrl());
            lines.add("  " + kind + " " + ((WebView) v).getUrl());
        } else if (v instanceof ProgressBar) {
            sig.append(((ProgressBar) v).getProgress());
            lines.add("  " + kind + (((ProgressBar) v).isIndeterminate() ? " (busy)" : " " + ((ProgressBar) v).getProgress()));
        } else if (v instanceof com.google.android.exoplayer2.ui.PlayerView) { // no decoders here: the picture stays black
            com.google.android.exoplayer2.Player p = ((com.google.android.exoplayer2.ui.PlayerView) v).getPlayer();
            com.google.android.exoplayer2.MediaItem m = p == null ? null : p.getCurrentMediaItem();
            String s = p == null ? "no player" : "player " + (m == null ? "empty" : m.playbackProperties != null
                    ? (m.playbackProperties.uri.getLastPathSegment() != null ? m.playbackProperties.uri.getLastPathSegment()
                    : m.playbackProperties.uri.toString()) : m.mediaId) + (p.getPlayWhenReady() ? ", playing" : ", paused");
            sig.append(s);
            lines.add("  " + kind + " (" + s + ")" + place(v));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), lines, sig);
    }

    /** A view's size and place on the screen, e.g. " 640x200 at 384,400". */
    private static String place(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1];
    }

    private void shot(List<View> ws, String name) {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        try {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.BLACK);
            for (View v : ws) {
                if (v.getWidth() == 0 || v.getHeight() == 0) continue;
                Rect r = new Rect();
                WindowManager.LayoutParams lp = v.getLayoutParams() instanceof WindowManager.LayoutParams
                        ? (WindowManager.LayoutParams) v.getLayoutParams() : new WindowManager.LayoutParams();
                if (v != ws.get(0) && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, v.getWidth(), v.getHeight(),
                        new Rect(0, 0, w, h), lp.x, lp.y, r);
                c.save();
                c.translate(r.left, r.top);
                v.draw(c);
                c.restore();
            }
            lastScreen = b;
            File f = new File(dir, String.format("%04d-%s.png", ++shots, name));
            try (FileOutputStream o = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            say("  [screen saved: " + f.getName() + "]");
        } catch (Exception e) {
            say("  [no screen image: " + e + "]");
        }
    }
}
