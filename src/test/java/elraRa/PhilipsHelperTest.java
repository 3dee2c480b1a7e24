package elraRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.productmedev.SettingsActivity;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;
import application.services.ProductMeService;
import mqtt.MqttMessageHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Philips display, found when the background service starts by asking its SICP service (the
 * stand-in stubs/philips on localhost:5000) for its version; then the remote commands, the reboot,
 * the orientation and an update go to the display. Each case checks the frame it sends: the app sends mute, unmute,
 * orientation and the version query as the same frame without data (CommandHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class PhilipsHelperTest {
    private static final String DEVICE = "client/pme/company/c1/device/d1/";
    private static final String EMPTY_FRAME = "got 04 01 00 05 -> 06 01 00 A2 06 A3";

    private Process display;
    private BufferedReader displayLog;
    private BackOffice server;
    private ServiceController<ProductMeService> service;

    /** A check started by an earlier test's service (four tries, two seconds apart) ends first. */
    @BeforeClass
    public static void letEarlierChecksEnd() throws InterruptedException {
        Thread.sleep(8500);
    }

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        server = BackOffice.cloud().reply("/api/reportCommandResult", "true");
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (display != null) display.destroy();
        server.stop();
    }

    private void startDisplay() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        display = new ProcessBuilder(java, "stubs/philips/PhilipsDisplay.java").redirectErrorStream(true).start();
        displayLog = new BufferedReader(new InputStreamReader(display.getInputStream()));
        assertTrue(displayLog.readLine().contains("127.0.0.1:5000"));
    }

    /** Starts the service on a Philips display: its check asks the display for its version. */
    private void startOnPhilips() throws Exception {
        startDisplay();
        service = Robolectric.buildService(ProductMeService.class).create();
        BackOffice.await(() -> Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false));
        assertEquals(EMPTY_FRAME, displayLog.readLine());
    }

    private static void command(String name, String id, long timestamp, String data) throws Exception {
        MqttMessageHandler.HandleMessage(DEVICE + name, new MqttMessage(
                ("{'id':'" + id + "','timestamp':'" + timestamp + "','data':" + data + ",'shouldReport':true}").getBytes()));
    }

    private Map<String, String> results(int count) throws Exception {
        BackOffice.await(() -> server.received("/api/reportCommandResult").size() == count);
        Map<String, String> results = new HashMap<>();
        for (String body : server.received("/api/reportCommandResult")) {
            JSONObject r = new JSONObject(body);
            results.put(r.getString("commandId"), r.getString("result") + " " + r.optString("error"));
        }
        return results;
    }

    @Test
    public void onAPhilipsDisplayVolumeMuteUnmuteAndTimezoneGoToTheDisplayAndStatusNamesTheModel() throws Exception {
        startOnPhilips();

        command("set-volume", "v", 1000, "{'value':35}");
        assertEquals("got 07 01 00 44 23 23 42 -> 06 01 00 44 06 45", displayLog.readLine());
        command("mute", "m", 2000, "{}");
        assertEquals(EMPTY_FRAME, displayLog.readLine());
        command("unmute", "u", 3000, "{}");
        assertEquals(EMPTY_FRAME, displayLog.readLine());
        command("set-timezone", "t", 4000, "{'value':'Europe/Amsterdam'}");
        assertEquals("got 06 01 00 8A 1E 93 -> 06 01 00 8A 06 8B", displayLog.readLine());
        command("set-timezone", "t2", 5000, "{'value':'Mars/Olympus'}"); // no zone byte: nothing is sent
        command("set-brightness", "b", 6000, "{'value':60}");

        Map<String, String> results = results(6);
        assertEquals("success ", results.get("v"));
        assertEquals("success ", results.get("m"));
        assertEquals("success ", results.get("u"));
        assertEquals("success ", results.get("t"));
        assertEquals("error notFound", results.get("t2"));
        assertEquals("error notSupported", results.get("b"));
        // the display changed, not the device's own audio
        assertEquals(-1, Prefs.getInt(PDec.VOLUME_LEVEL, -1));
        assertFalse(Prefs.getBoolean(PDec.MUTE_STATUS, false));

        // the status of the next interval names the model
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProductMeService.DEFAULT_INTERVAL));
        BackOffice.await(() -> server.received("/api/IntervalStatus").size() >= 2);
        List<String> status = server.received("/api/IntervalStatus");
        assertTrue(status.get(status.size() - 1).contains("PHILIPS"));
    }

    @Test
    public void onAPhilipsDisplayAnMqttRebootIsReportedThenSentToTheDisplay() throws Exception {
        startOnPhilips();

        command("reboot", "r", 1000, "{}");

        assertEquals("success ", results(1).get("r"));
        // the reboot follows the report, from the main looper
        BackOffice.await(() -> { try { return displayLog.ready(); } catch (IOException e) { return false; } });
        assertEquals(EMPTY_FRAME, displayLog.readLine()); // the SICP reboot frame
    }

    @Test
    public void onAPhilipsDisplayAnUpdateIsHandedToTheDisplaysUpdateBroadcast() throws Exception {
        startOnPhilips();
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(PmHelper.getApkPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK-apk".getBytes());

        PmHelper.install(app, true, false);

        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("php.intent.action.UPDATE_APK", update.getAction());
        assertEquals(apk.getPath(), update.getStringExtra("filePath"));
        assertNull(shadowOf(app).getNextStartedActivity()); // no installer screen
    }

    @Test
    public void anOrientationChosenInSettingsIsSentToThePhilipsDisplay() throws Exception {
        startOnPhilips();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("FROM", "MAIN")).setup().get();
        ListPreference orientation = (ListPreference) screen.findPreference(PDec.ORIENT_PREF);

        // the person picks portrait in the list, which asks the listener and then keeps the value
        if (orientation.getOnPreferenceChangeListener().onPreferenceChange(orientation, "p")) orientation.setValue("p");

        BackOffice.await(() -> "p".equals(Prefs.getString(PDec.PHILIPS_ORIENTATION, "a")));
        assertEquals(EMPTY_FRAME, displayLog.readLine());
    }

    @Test
    public void withoutADisplayServiceTheCheckComesOutFalseAndCommandsStayOnTheDevice() throws Exception {
        service = Robolectric.buildService(ProductMeService.class).create();
        // four tries, two seconds apart, then the flag is written false
        BackOffice.await(() -> !Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, true));

        command("set-volume", "v", 1000, "{'value':35}");
        command("set-timezone", "t", 2000, "{'value':'Europe/Amsterdam'}");

        Map<String, String> results = results(2);
        assertEquals("success ", results.get("v"));
        assertEquals(35, Prefs.getInt(PDec.VOLUME_LEVEL, -1));
        assertEquals("error notSupported", results.get("t"));
    }

    @Test(timeout = 20000)
    public void aDisplayServiceThatNeverAnswersFailsTheVolumeCommandInsteadOfHangingIt() throws Exception {
        // accepts the connection (into its queue) and never answers
        try (ServerSocket silent = new ServerSocket(5000, 50, InetAddress.getLoopbackAddress())) {
            // off the test thread: the timeout interrupts the wait, which a socket read would ignore
            assertFalse(CompletableFuture.supplyAsync(() -> PhilipsHelper.setVolume(35)).get());
        }
    }
}
