package hikVision;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;

import com.hikvision.dmb.IInfoDisplay;
import com.hikvision.dmb.IInfoService;
import com.hikvision.dmb.IInfoSystem;
import com.hikvision.dmb.InfoManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;
import mqtt.MqttMessageHandler;

/**
 * A Hikvision display, found when the background service starts through the vendor's INFO_SERVICE;
 * a screenshot asked for over MQTT is then taken by the vendor's service and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HikVisionHelperTest {

    private BackOffice server;
    private ServiceController<ProductMeService> service;
    private final List<String> shots = new ArrayList<>();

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
        IInfoSystem system = part(IInfoSystem.class, (m, a) -> m.equals("getDeviceType") ? "DS-D6043" : null);
        IInfoDisplay display = part(IInfoDisplay.class, (m, a) -> {
            if (!m.equals("screenShot")) return null;
            shots.add(a[0] + "x" + a[1]);
            Bitmap b = Bitmap.createBitmap((int) a[0], (int) a[1], Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            return b;
        });
        return part(IInfoService.class, (m, a) -> m.equals("getInfoSystem") ? system : m.equals("getInfoDisplay") ? display : null);
    }

    @Test
    public void onAHikvisionDisplayAScreenshotCommandIsTakenByTheVendorsServiceAndUploaded() throws Exception {
        ShadowServiceManager.addBinderService("INFO_SERVICE", IInfoService.class, hikvisionService());
        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> Prefs.getBoolean(PDec.HIK_VISION_MODEL, false));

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
    public void withoutTheVendorsServiceTheCheckComesOutFalse() throws Exception {
        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> !Prefs.getBoolean(PDec.HIK_VISION_MODEL, true));
    }
}
