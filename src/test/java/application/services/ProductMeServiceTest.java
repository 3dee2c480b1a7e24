package application.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import application.helpers.HandleMessages;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.productme.R;
import application.productmedev.AlarmActivity;
import application.productmedev.MyApplication;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;

import RalvoNor.IntervalStatusResponse;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The background hub: its loops, its service messages and the charger alarm it listens for. */
@RunWith(RobolectricTestRunner.class)
public class ProductMeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackOffice server;
    private ServiceController<ProductMeService> service;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        Prefs.setPref(PDec.LOGED_IN, true);
    }

    @After
    public void tearDown() throws Exception {
        try { // the service ends after the interval tasks it started have reported back to it
            if (service != null) {
                BackOffice.drainTasks();
                service.destroy();
            }
        } finally {
            if (server != null) server.stop();
        }
    }

    @Test
    public void statusAndDataRunOnTheServersInterval() throws Exception {
        IntervalStatusResponse reply = new IntervalStatusResponse();
        reply.serverPrefs = new ArrayList<>();
        reply._SyncPolicy = "0";
        reply._dInterval = "5000";
        reply.NtpServers = "";
        server = BackOffice.cloud().reply("/api/IntervalStatus", new Gson().toJson(reply)).reply("/api/IntervalData", "{}");
        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> !server.received("/api/IntervalStatus").isEmpty());
        BackOffice.await(() -> Prefs.getString(PDec.DEVICE_SERVER_INTERVAL, "").equals("5000"));
        BackOffice.drainTasks();
        assertEquals(1, server.received("/api/IntervalStatus").size());
        assertTrue(server.received("/api/IntervalData").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        BackOffice.await(() -> server.received("/api/IntervalStatus").size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        BackOffice.await(() -> !server.received("/api/IntervalData").isEmpty());
    }

    @Test
    public void aServiceMessageIsExecuted() {
        service = Robolectric.buildService(ProductMeService.class).create();
        assertFalse(Prefs.getBoolean("LockChargerPref", false));

        app.sendBroadcast(new Intent("MAIN_ACTIVITY_NOTIFICATION").putExtra("PmServiceMsg", HandleMessages.TAG_ENABLE_CHARGER_SECURITY));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Prefs.getBoolean("LockChargerPref", false));
    }

    @Test
    public void pullingTheChargerSoundsTheAlarmUntilThePassword() {
        Prefs.setPref("LockChargerPref", true);
        service = Robolectric.buildService(ProductMeService.class).create();
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(Prefs.getBoolean("ChargerAlarming", false));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, opened).setup().get();
        assertTrue(MyApplication.mPlayer.isPlaying());

        EditText pass = alarm.findViewById(R.id.alarmPassBox);
        pass.setText("wrong");
        alarm.findViewById(R.id.alarmUnlockBtn).performClick();
        assertTrue(MyApplication.mPlayer.isPlaying());

        pass.setText(TestShop.PASSWORD);
        alarm.findViewById(R.id.alarmUnlockBtn).performClick();
        assertNull(MyApplication.mPlayer);
        assertFalse(Prefs.getBoolean("Alarming", true));
        assertTrue(alarm.isFinishing());
    }
}
