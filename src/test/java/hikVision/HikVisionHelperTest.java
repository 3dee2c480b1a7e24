/*
 * Checks HikVisionHelper.setIsHikVision against Robolectric's service manager. With no
 * INFO_SERVICE registered, the helper stores HIK_VISION_MODEL false. After a service is added
 * whose getInfoSystem().getDeviceType() answers DS-D6043, it stores true. Results are polled from
 * Prefs while the main looper runs.
 */
package hikVision;

import static org.junit.Assert.assertTrue;

import com.hikvision.dmb.IInfoService;
import com.hikvision.dmb.IInfoSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import application.helpers.PDec;
import application.helpers.Prefs;

@RunWith(RobolectricTestRunner.class)
public class HikVisionHelperTest {

    /**
     * Polls up to 100 times at 50 ms, about 5 s, idling the main looper between checks.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    /** A vendor "INFO_SERVICE" whose system part names the model DS-D6043. */
    private static IInfoService hikvisionService() {
        // Both objects are dynamic proxies: each answers only the one method it names and returns
        // null for every other call.
        IInfoSystem system = (IInfoSystem) Proxy.newProxyInstance(IInfoSystem.class.getClassLoader(),
                new Class<?>[]{IInfoSystem.class}, (p, m, a) -> m.getName().equals("getDeviceType") ? "DS-D6043" : null);
        return (IInfoService) Proxy.newProxyInstance(IInfoService.class.getClassLoader(),
                new Class<?>[]{IInfoService.class}, (p, m, a) -> m.getName().equals("getInfoSystem") ? system : null);
    }

    @Test
    public void hikvisionModelIsDetectedOnlyWhereItsServiceAnswers() throws Exception {
        HikVisionHelper.setIsHikVision();
        // The default true means this passes only once false has been stored.
        assertTrue(await(() -> !Prefs.getBoolean(PDec.HIK_VISION_MODEL, true)));

        ShadowServiceManager.addBinderService("INFO_SERVICE", IInfoService.class, hikvisionService());
        HikVisionHelper.setIsHikVision();
        assertTrue(await(() -> Prefs.getBoolean(PDec.HIK_VISION_MODEL, false)));
    }
}
