package elraRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.example.epdservice.IEPDAidlCallback;
import com.example.epdservice.IEPDAidlInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.productmedev.MainActivity;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;

/**
 * An e-paper display, found when the background service starts by binding the panel's service,
 * which tells the panel's size; at logout the panel is sent a white image of that size, and an update
 * is installed by the panel's service.
 */
@RunWith(RobolectricTestRunner.class)
public class PhilipsEPDHelperTest {

    private BackOffice server;
    private ServiceController<ProductMeService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (server != null) server.stop();
        PhilipsEPDHelper.unbind(); // the panel's service goes away with this test's device
    }

    /** A 1600x1200 panel's service that answers getEPDInfo through the callback and keeps what it is sent. */
    public static class EpdService extends IEPDAidlInterface.Stub {
        public final List<String> sent = new CopyOnWriteArrayList<>();
        final List<String> installed = new CopyOnWriteArrayList<>();
        IEPDAidlCallback callback;

        @Override public int getServiceStatus() { return 0; }
        @Override public void registerCallback(IEPDAidlCallback cb) { callback = cb; }
        @Override public void unregisterCallback() { callback = null; }
        @Override public void getEPDInfo() throws android.os.RemoteException {
            callback.onServiceCallback(new Intent("android.epdservice.action.RSP_GETDEVICEINFO")
                    .putExtra("panelW", 1600).putExtra("panelH", 1200));
        }
        @Override public int sendImage(String p, int x, int y, int w, int h, boolean f, int m) {
            sent.add(p);
            return 0;
        }
        @Override public void installAPK(String d, String f, String p) { installed.add(d + f + " " + p); }
        @Override public String getBootApp() { return "application.productme"; }
    }

    /** The device's panel service, which the app binds by its component name. */
    private static EpdService installPanel() {
        ComponentName epd = new ComponentName("com.example.epdservice", "com.example.epdservice.USBConnectionService");
        EpdService panel = new EpdService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(epd), epd, panel);
        return panel;
    }

    /** An e-paper display as the app's start check (PhilipsEPDHelper.setIsEPD) finds it, with the panel's size read. */
    public static EpdService onEPaper() throws Exception {
        EpdService panel = installPanel();
        PhilipsEPDHelper.setIsEPD();
        BackOffice.await(() -> Prefs.getInt(PDec.PHILIPS_EPD_HEIGHT, 0) == 1200);
        return panel;
    }

    @Test
    public void onAnEPaperDisplayLogoutSendsTheWhiteImageAndKeepsTheFlag() throws Exception {
        TestShop.loggedIn();
        Prefs.setPref("Mode", "Unlocked");
        server = BackOffice.cloud().reply("/api/Synchronize", "{'SchemaVersion':-1}");
        EpdService panel = installPanel();

        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false));
        BackOffice.await(() -> Prefs.getInt(PDec.PHILIPS_EPD_HEIGHT, 0) == 1200);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackOffice.await(() -> main.GetLabelBtn.isEnabled());
        main.ExecuteLogout();
        BackOffice.await(() -> !panel.sent.isEmpty());

        assertTrue(panel.sent.get(0).endsWith("white.png"));
        Bitmap white = BitmapFactory.decodeFile(panel.sent.get(0));
        assertEquals(1600, white.getWidth());
        assertEquals(1200, white.getHeight());
        assertTrue(Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false));
    }

    @Test
    public void onAnEPaperDisplayAnUpdateIsInstalledByThePanelsService() throws Exception {
        EpdService panel = onEPaper();
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(PmHelper.getApkPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK-apk".getBytes());

        PmHelper.install(app, true, false);

        assertEquals(List.of(apk.getPath() + " " + app.getPackageName()), panel.installed);
        assertNull(shadowOf(app).getNextStartedActivity()); // no installer screen
    }

    @Test
    public void aWhiteRefreshDueWhileTheDeviceSleepsIsFollowedByTheNextOne() throws Exception {
        EpdService panel = onEPaper();
        PhilipsEPDHelper.startPeriodicWhiteRefresh();

        Prefs.setPref(PDec.SLEEPING, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(22));
        assertTrue(panel.sent.isEmpty()); // no refresh while asleep

        Prefs.setPref(PDec.SLEEPING, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(22));
        assertEquals(1, panel.sent.size());
        assertTrue(panel.sent.get(0).endsWith("white.png"));
    }
}
