package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import application.helpers.PDec;
import application.productme.R;
import application.helpers.Prefs;
import application.helpers.Session;
import application.servicehandlers.BackOffice;
import application.services.MusicService;
import application.services.ProductMeService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen of a logged-in device: synchronise and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackOffice server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        Prefs.setPref("Mode", "Unlocked");
        server = BackOffice.cloud().reply("/api/Synchronize", "{'SchemaVersion':-1}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackOffice.await(() -> main.GetLabelBtn.isEnabled());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void synchronizeAsksTheBackOfficeForContent() throws Exception {
        Prefs.setPref(PDec.SYNC_POLICY, "0");
        main.GetLabelBtn.performClick();
        BackOffice.await(() -> !server.received("/api/Synchronize").isEmpty());
    }

    @Test
    public void logoutStopsServiceAndMusicAndReturnsToLogin() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        main.menuBtn.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_logout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
        BackOffice.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(MusicService.class.getName()));
        assertTrue(stopped.contains(ProductMeService.class.getName()));
        assertNull(Session.getPmuser());
    }
}
