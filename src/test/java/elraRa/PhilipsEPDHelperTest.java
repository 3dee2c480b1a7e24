/*
 * Checks that PhilipsEPDHelper.setIsEPD records in Prefs whether an e-paper service answers. With
 * nothing bound, PHILIPS_EPD_MODEL becomes false. Once Robolectric binds the
 * com.example.epdservice component to EpdService, the flag becomes true, and the panel width and
 * height that EpdService sends back through the registered callback are stored. The await helper
 * polls the Prefs while running the main looper, because the helper's results arrive
 * asynchronously.
 */
package elraRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.example.epdservice.IEPDAidlCallback;
import com.example.epdservice.IEPDAidlInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import application.helpers.PDec;
import application.helpers.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PhilipsEPDHelperTest {

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper between checks so
     * that work posted there runs. The final check decides the result.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    /** An e-paper service with a 1600x1200 panel that answers getEPDInfo through the callback. */
    private static class EpdService extends IEPDAidlInterface.Stub {
        /**
         * Set by registerCallback; getEPDInfo answers through it.
         */
        IEPDAidlCallback callback;

        @Override public int getServiceStatus() { return 0; }
        @Override public void registerCallback(IEPDAidlCallback cb) { callback = cb; }
        @Override public void unregisterCallback() { callback = null; }
        /**
         * Answers at once, inside the call, with a RSP_GETDEVICEINFO intent carrying panelW 1600
         * and panelH 1200.
         */
        @Override public void getEPDInfo() throws android.os.RemoteException {
            callback.onServiceCallback(new Intent("android.epdservice.action.RSP_GETDEVICEINFO")
                    .putExtra("panelW", 1600).putExtra("panelH", 1200));
        }
        @Override public int sendImage(String p, int x, int y, int w, int h, boolean f, int m) { return 0; }
        @Override public void installAPK(String d, String f, String p) { }
        @Override public String getBootApp() { return "application.productme"; }
    }

    @Test
    public void ePaperModelIsDetectedOnlyWhereItsServiceAnswers() throws Exception {
        PhilipsEPDHelper.setIsEPD();
        // The default passed to getBoolean is true, so this passes only once false has actually
        // been stored.
        assertTrue(await(() -> !Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, true)));

        ComponentName epd = new ComponentName("com.example.epdservice", "com.example.epdservice.USBConnectionService");
        Application app = RuntimeEnvironment.getApplication();
        // From here on, a bind to that component gets this EpdService as its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(epd), epd, new EpdService());
        PhilipsEPDHelper.setIsEPD();
        // The default here is false, so only a stored true passes. The width is awaited, then the
        // height is read directly, assuming both arrive from the same answer.
        assertTrue(await(() -> Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false)));
        assertTrue(await(() -> Prefs.getInt(PDec.PHILIPS_EPD_WIDTH, 0) == 1600));
        assertEquals(1200, Prefs.getInt(PDec.PHILIPS_EPD_HEIGHT, 0));
    }
}
