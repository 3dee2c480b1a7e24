/*
 * Checks where StartUpActivity sends the user once it has nothing to ask for. grantEverything
 * grants every requested permission, overlay drawing, usage-stats access and the
 * battery-optimisation exemption before each test. route() builds the screen, waits until an
 * activity start is queued, checks ProductMeService was started, and returns the started
 * activity's intent. TestShop sets the login state before routing; the crash test answers its
 * dialog first.
 */
package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** The entry screen starts the service and routes by login state. */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    /**
     * The shadow of this application records every service and activity the screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantEverything() throws Exception {
        // Grants each permission the manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Overlay drawing, usage-stats access and the battery exemption sit outside runtime
        // permissions, so each is granted through its own shadow.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private Intent route() throws Exception {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        // peek leaves the intent queued, so the return line can still consume it.
        BackOffice.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The service start is checked before the activity intent is returned.
        assertEquals(ProductMeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aNewInstallGoesToLogin() throws Exception {
        TestShop.fresh();
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void aLoggedInDeviceGoesToMain() throws Exception {
        TestShop.loggedIn();
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void afterACrashItSaysSoOnceAndContinueRoutesOn() throws Exception {
        TestShop.fresh();
        Prefs.setPref(PDec.EXCEPTION_MSG, true); // left by the crash handler

        Robolectric.buildActivity(StartUpActivity.class).setup();
        // With the crash flag set, a dialog is shown before any routing.
        BackOffice.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog stopped = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ProductMe has stopped.Press ok to continue.", shadowOf(stopped).getMessage().toString());
        // The flag is cleared once the dialog shows, so the message appears once; default true
        // fails if the key is left missing.
        assertFalse(Prefs.getBoolean(PDec.EXCEPTION_MSG, true));

        // Routing continues only after OK, and goes to login because the install is fresh.
        stopped.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackOffice.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
