package application.servicehandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RalvoNor.IntervalStatusRequest;
import RalvoNor.IntervalStatusResponse;
import RalvoNor.UpdateLastSyncedTimestampRequest;

import application.classlib.Device;
import application.classlib.DeviceStateLog;
import application.classlib.db.DeviceStateLogTable;
import application.helpers.DeviceStateLogHelper;
import application.classlib.PmButlerOperation;
import application.classlib.PmUser;
import application.helpers.HandleMessages;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.Session;
import application.library.TestDbs;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import prefs.PrefItem;

/** The service's first interval status, and how its reply is applied. */
@RunWith(RobolectricTestRunner.class)
public class IntervalStatusTest {

    private BackOffice server;
    private ServiceController<ProductMeService> service;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        HandleMessages.sync = null;
        PmUser user = new PmUser();
        user._ID = "u1";
        user._CompanyID = "c1";
        user._BranchID = "b1";
        Device device = new Device();
        device._ID = "d1";
        device._Name = "Player";
        Session.setPmuser(user);
        Session.setDevice(device);
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
        server = BackOffice.cloud()
                .reply("/api/Synchronize", "{'SchemaVersion':-1}")
                .reply("/api/UpdateLastSyncedTimestamp", "true");

        IntervalStatusResponse reply = new IntervalStatusResponse();
        reply.serverPrefs = new ArrayList<>();
        reply.serverPrefs.add(new PrefItem("StretchImages", "true", 5));
        reply.serverPrefs.add(new PrefItem(PDec.HAS_2_START_MUSIC, "true", 5));
        reply._ButlerOperations.add(new PmButlerOperation(HandleMessages.TAG_ENABLE_STORE_HOURS, "7"));
        reply._SyncPolicy = "0";
        reply._HasToSync = true;
        reply._LastChangeTimestampToSync = "42";
        reply._dInterval = "120000";
        reply.NtpServers = "";
        server.reply("/api/IntervalStatus", new Gson().toJson(reply));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }

    private void start() {
        service = Robolectric.buildService(ProductMeService.class).create();
    }

    @Test
    public void theReplySetsPrefsRunsOperationsAndStartsTheSync() throws Exception {
        Prefs.setPref(PDec.LOGED_IN, true);

        start();
        BackOffice.await(() -> !server.received("/api/UpdateLastSyncedTimestamp").isEmpty());

        IntervalStatusRequest sent = new Gson().fromJson(server.received("/api/IntervalStatus").get(0), IntervalStatusRequest.class);
        assertEquals("d1", sent.DeviceID);
        assertEquals("0", sent.LastSyncedTimestamp);
        assertTrue(Prefs.getBoolean("StretchImages", false));
        assertTrue(Prefs.getBoolean(PDec.HAS_2_START_MUSIC, false));
        assertTrue(Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, false));
        assertEquals("120000", Prefs.getString(PDec.DEVICE_SERVER_INTERVAL, ""));
        // The sync ran and the change timestamp became the last synced one.
        assertEquals("42", Prefs.getString(PDec.LAST_SYNC_TIMESTAMP, ""));
        assertEquals("42", new Gson().fromJson(server.received("/api/UpdateLastSyncedTimestamp").get(0),
                UpdateLastSyncedTimestampRequest.class).LastSyncedTimestamp);
    }

    /** A logged-in device whose status reply switches the state log on. */
    private IntervalStatusResponse stateLogReply() {
        Prefs.setPref(PDec.LOGED_IN, true);
        IntervalStatusResponse reply = new IntervalStatusResponse();
        reply._SyncPolicy = "0";
        reply._dInterval = "120000";
        reply.NtpServers = "";
        reply.DeviceStateLogPrefsJson = "{\"Enabled\":true,\"Interval\":60000}";
        return reply;
    }

    /** Starts the service and waits for the first state, logged a second after the log is switched on. */
    private void startAndAwaitFirstStateLog() throws InterruptedException {
        start();
        for (int i = 0; i < 200 && DeviceStateLogTable.getLastDeviceStateLog() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void aStateLogSwitchedOnByTheReplyLogsTheDeviceState() throws Exception {
        server.reply("/api/IntervalStatus", new Gson().toJson(stateLogReply()));
        startAndAwaitFirstStateLog();

        DeviceStateLog state = DeviceStateLogTable.getLastDeviceStateLog();
        assertEquals("d1", state._DeviceID);
        assertTrue(state._PowerOn);
        assertTrue(DeviceStateLogHelper.getInstance().getPrefs().Enabled);
    }

    @Test
    public void aStateLoggedDuringStoreHoursIsMarkedInStoreHours() throws Exception {
        IntervalStatusResponse reply = stateLogReply();
        reply._HasStoreHours = true; // open all day on all seven days
        reply._MyStoreHours = new String(Files.readAllBytes(Paths.get("stubs/server/data/branches/B1/store-hours.json")));
        server.reply("/api/IntervalStatus", new Gson().toJson(reply));
        startAndAwaitFirstStateLog();

        assertFalse(Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "").isEmpty());
        assertTrue(DeviceStateLogTable.getLastDeviceStateLog()._InStoreHours);
    }

    @Test
    public void aReplyIsIgnoredWhileLoggedOut() throws Exception {
        start();
        BackOffice.drainTasks();

        assertEquals(1, server.received("/api/IntervalStatus").size());

        assertFalse(Prefs.getBoolean("StretchImages", false));
        assertFalse(Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, false));
        assertTrue(server.received("/api/Synchronize").isEmpty());
    }
}
