package hikVision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.view.View;
import android.widget.PopupMenu;

import com.hikvision.dmb.IInfoDisplay;
import com.hikvision.dmb.IInfoService;
import com.hikvision.dmb.IInfoSystem;
import com.hikvision.dmb.IInfoUtil;
import com.hikvision.dmb.InfoManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productme.R;
import application.productmedev.MainActivity;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;
import mqtt.MqttMessageHandler;

/**
 * A Hikvision display, found when the background service starts through the vendor's INFO_SERVICE;
 * a screenshot asked for over MQTT is then taken by the vendor's service and uploaded, and a reboot
 * and an update are carried out by it.
 */
@RunWith(RobolectricTestRunner.class)
public class HikVisionHelperTest {

    private BackOffice server;
    private ServiceController<ProductMeService> service;
    private final List<String> shots = new ArrayList<>();
    private final List<String> installs = new ArrayList<>();
    private int reboots;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        server = BackOffice.cloud().reply("/api/reportCommandResult", "true").reply("/api/UploadScreenshot", "{\"Succedded\":true}");
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        server.stop();
        // the vendor's service goes away with this test's device (as InfoManager's death recipient does)
        for (String name : new String[]{"mInstance", "mService"}) {
            Field f = InfoManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T part(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("asBinder") ? binder : answer.apply(m.getName(), a));
    }

    /** A vendor "INFO_SERVICE" naming the model DS-D6043, whose screenshots are solid green. */
    private IInfoService hikvisionService() {
        IInfoSystem system = part(IInfoSystem.class, (m, a) -> {
            if (m.equals("reboot")) reboots++;
            return m.equals("getDeviceType") ? "DS-D6043" : null;
        });
        IInfoDisplay display = part(IInfoDisplay.class, (m, a) -> {
            if (!m.equals("screenShot")) return null;
            shots.add(a[0] + "x" + a[1]);
            Bitmap b = Bitmap.createBitmap((int) a[0], (int) a[1], Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            return b;
        });
        IInfoUtil util = part(IInfoUtil.class, (m, a) -> {
            if (!m.equals("silentInstallation")) return null;
            installs.add((String) a[0]);
            return 0;
        });
        return part(IInfoService.class, (m, a) -> m.equals("getInfoSystem") ? system : m.equals("getInfoDisplay") ? display
                : m.equals("getInfoUtil") ? util : null);
    }

    /** Starts the background service on a Hikvision display: its check finds the vendor's service. */
    private void startOnHikvision() throws Exception {
        ShadowServiceManager.addBinderService("INFO_SERVICE", IInfoService.class, hikvisionService());
        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> Prefs.getBoolean(PDec.HIK_VISION_MODEL, false));
    }

    @Test
    public void onAHikvisionDisplayAScreenshotCommandIsTakenByTheVendorsServiceAndUploaded() throws Exception {
        startOnHikvision();

        MqttMessageHandler.HandleMessage("client/pme/company/c1/device/d1/screenshot",
                new MqttMessage("{'id':'s1','timestamp':'1000','data':{},'shouldReport':true}".getBytes()));
        BackOffice.await(() -> !server.received("/api/reportCommandResult").isEmpty());

        assertEquals(1, shots.size());
        JSONObject upload = new JSONObject(server.received("/api/UploadScreenshot").get(0));
        byte[] png = Base64.getMimeDecoder().decode(upload.getJSONObject("File").getString("Base64ByteArray"));
        assertEquals((byte) 0x89, png[0]); // the vendor's picture, kept as PNG
        JSONObject report = new JSONObject(server.received("/api/reportCommandResult").get(0));
        assertEquals("s1", report.getString("commandId"));
        assertEquals("success", report.getString("result"));
    }

    @Test
    public void onAHikvisionDisplayAnMqttRebootIsReportedThenCarriedOutByTheVendorsService() throws Exception {
        startOnHikvision();

        MqttMessageHandler.HandleMessage("client/pme/company/c1/device/d1/reboot",
                new MqttMessage("{'id':'r1','timestamp':'1000','data':{},'shouldReport':true}".getBytes()));
        BackOffice.await(() -> reboots == 1);

        assertEquals("r1", new JSONObject(server.received("/api/reportCommandResult").get(0)).getString("commandId"));
    }

    @Test
    public void onAHikvisionDisplayAnUpdateIsInstalledSilentlyByTheVendorsService() throws Exception {
        startOnHikvision();
        Prefs.setPref("Mode", "Unlocked");
        server.reply("/api/Synchronize", "{'SchemaVersion':-1}").reply("/files/productme.apk", "PK-apk").reply("/api/CheckAppUpdates",
                "{'_HasUpdates':true,'_AppCode':2,'_UpdatePath':'" + server.base() + "/files/productme.apk'}");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackOffice.await(() -> screen.GetLabelBtn.isEnabled());
        screen.menuBtn.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_update));
        BackOffice.await(() -> screen.install.getVisibility() == View.VISIBLE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        screen.install.performClick();

        assertEquals(1, installs.size());
        assertTrue(installs.get(0).endsWith("/Apk/productme.apk"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no installer screen
    }

    @Test
    public void withoutTheVendorsServiceTheCheckComesOutFalse() throws Exception {
        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> !Prefs.getBoolean(PDec.HIK_VISION_MODEL, true));
    }
}
