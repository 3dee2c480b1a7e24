package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device lock as the show starts it: the show left for another app comes back after the return
 * time, at once from a blocked app or with the full device lock, and not once unlocked; Wi-Fi found
 * off as the show starts is switched on. The system's part: the device's Settings app and the usage
 * events of the app in front.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockTest {

    private static final String CALCULATOR = "com.android.calculator2", SETTINGS = "com.android.settings";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CampaignActivity> show;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        ComponentName settings = new ComponentName(SETTINGS, SETTINGS + ".Settings");
        IntentFilter f = new IntentFilter(Settings.ACTION_SETTINGS);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, f);
        Prefs.setPref(PDec.RETURN_TIME, "3000");
        Prefs.setPref(PDec.BLOCK_SETTINGS, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        show = Robolectric.buildActivity(CampaignActivity.class).setup();
        BackOffice.await(PDec.Mode::isShow);
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        ProductMeService.lockDeviceController.stopLock();
    }

    private void inFront(String pkg) throws InterruptedException {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(5);
    }

    /** The person opens another app over the show: ms until the show is started again, -1 if not within 5 s. */
    private long leaveFor(String other) throws Exception {
        inFront(app.getPackageName());
        show.pause();
        inFront(other);
        long t = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - t < 5000) {
                ShadowLooper.idleMainLooper();
                Intent i = shadowOf(app).getNextStartedActivity();
                if (i != null) {
                    assertEquals(CampaignActivity.class.getName(), i.getComponent().getClassName());
                    return System.currentTimeMillis() - t;
                }
                Thread.sleep(20);
            }
            return -1;
        } finally {
            show.resume();
        }
    }

    @Test
    public void wifiFoundOffIsSwitchedOnAsTheShowStarts() {
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void anotherAppInFrontBringsTheShowBackAfterTheReturnTime() throws Exception {
        long ms = leaveFor(CALCULATOR);
        assertTrue("back after " + ms + " ms", ms >= 2500);
    }

    @Test
    public void aBlockedAppOrTheFullDeviceLockBringsTheShowBackAtOnce() throws Exception {
        long ms = leaveFor(SETTINGS);
        assertTrue("back after " + ms + " ms", ms >= 0 && ms < 2000);
        Prefs.setPref(PDec.FULL_DEVICE_LOCK, true);
        ms = leaveFor(CALCULATOR);
        assertTrue("back after " + ms + " ms", ms >= 0 && ms < 2000);
    }

    @Test
    public void unlockedTheShowIsLeftAlone() throws Exception {
        show.get().goToMain(false);
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(-1, leaveFor(CALCULATOR));
    }
}
