package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.servicehandlers.BackOffice;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The locked screens: protection mode with the device lock, and the campaign's password unlock. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        shadowOf(app).clearNextStartedActivities();
    }

    private void assertOpened(Class<?> screen) throws Exception {
        BackOffice.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void unlockWith(CampaignActivity campaign, String password) {
        ((EditText) campaign.findViewById(R.id.PassBox_campaignPage)).setText(password);
        campaign.findViewById(R.id.UnlockBtn_campaignPage).performClick();
    }

    @Test
    public void protectionModeComesBackWhenLeftAndUnlocksWithThePassword() throws Exception {
        Prefs.setPref(PDec.RETURN_TIME, "1000");
        ActivityController<ProtectionModeActivity> controller = Robolectric.buildActivity(ProtectionModeActivity.class).setup();
        ProtectionModeActivity screen = controller.get();
        assertEquals("Protection", PDec.Mode.getMode());

        controller.pause();
        assertOpened(ProtectionModeActivity.class);
        controller.resume();
        assertFalse(Prefs.getBoolean(PDec.LOCK_DEVICE_RUNNING, true));

        long now = SystemClock.uptimeMillis();
        screen.findViewById(R.id.this_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.UnlockProtectionLayout).getVisibility());

        ((EditText) screen.findViewById(R.id.ProtectionPassBox)).setText(TestShop.PASSWORD);
        screen.findViewById(R.id.UnlockProtectionBtn).performClick();
        assertOpened(MainActivity.class);
        assertEquals("Unlocked", PDec.Mode.getMode());
    }

    @Test
    public void theCampaignUnlocksToMainWithThePassword() throws Exception {
        CampaignActivity campaign = Robolectric.buildActivity(CampaignActivity.class).create().get();
        campaign.showUnlock();
        unlockWith(campaign, "wrong");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        unlockWith(campaign, TestShop.PASSWORD);
        assertOpened(MainActivity.class);
        assertEquals("Unlocked", PDec.Mode.getMode());
    }

    @Test
    public void anEmptyEntryDoesNotUnlockTheCampaignWhenTheUserHasNoPassword() throws Exception {
        MyApplication.getPmUser()._Password = null;
        CampaignActivity campaign = Robolectric.buildActivity(CampaignActivity.class).create().get();
        campaign.showUnlock();
        unlockWith(campaign, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertFalse(PDec.Mode.isUnlocked());
    }
}
