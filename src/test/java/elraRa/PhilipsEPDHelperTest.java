package elraRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.epdservice.IEPDAidlCallback;
import com.example.epdservice.IEPDAidlInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.MainActivity;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;

/**
 * An e-paper display, found when the background service starts by binding the panel's service,
 * which tells the panel's size; at logout the panel is sent a white image of that size.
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
    private static class EpdService extends IEPDAidlInterface.Stub {
        final List<String> sent = new CopyOnWriteArrayList<>();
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
        @Override public void installAPK(String d, String f, String p) { }
        @Override public String getBootApp() { return "application.productme"; }
    }

    @Test
    public void onAnEPaperDisplayLogoutSendsTheWhiteImageAndKeepsTheFlag() throws Exception {
        TestShop.loggedIn();
        Prefs.setPref("Mode", "Unlocked");
        server = BackOffice.cloud().reply("/api/Synchronize", "{'SchemaVersion':-1}");
        ComponentName epd = new ComponentName("com.example.epdservice", "com.example.epdservice.USBConnectionService");
        Application app = RuntimeEnvironment.getApplication();
        EpdService panel = new EpdService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(epd), epd, panel);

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
}
