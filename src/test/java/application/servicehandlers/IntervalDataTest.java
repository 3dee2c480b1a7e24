package application.servicehandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import RalvoNor.IntervalDataRequest;

import application.asynctasks.CreateCountMe;
import application.classlib.CrashReport;
import application.classlib.CrashReportJson;
import application.classlib.DbCount;
import application.classlib.DbCountJson;
import application.classlib.DbProofOfPlayJson;
import application.classlib.Device;
import application.classlib.DeviceStateLog;
import application.classlib.DeviceStateLogJson;
import application.classlib.IntervalDataPrefs;
import application.classlib.PmUser;
import application.classlib.ProofOfPlay;
import application.classlib.QuestResultJson;
import application.classlib.TryMeSession;
import application.classlib.TryMeSessionJson;
import application.classlib.db.CrashReportTable;
import application.classlib.db.DbCountTable;
import application.classlib.db.DeviceStateLogTable;
import application.classlib.db.ProofOfPlayTable;
import application.classlib.db.QuestResultTable;
import application.classlib.db.TryMeSessionTable;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.TestDbs;
import application.productmedev.MyApplication;
import application.showme.AskMeShowMe;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import networking.UdpDiscovery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logs recorded by the player go out with the interval data and are deleted once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class IntervalDataTest {

    private HttpServer server;
    private volatile String sent;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        PmUser user = new PmUser();
        user._CompanyID = "co";
        user._BranchID = "br";
        Device device = new Device();
        device._ID = "dev";
        MyApplication.setPmUser(user);
        MyApplication.setDevice(device);
        Prefs.setPref(PDec.LOGED_IN, true);
        Prefs.setPref(PDec.LOG_PROOF_OF_PLAY, true);
        Prefs.setPref(PDec.LOG_TRY_ME_SESSIONS, true);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            UdpDiscovery.getInstance().serverAddresses.remove(base);
            server.stop(0);
        }
        TestDbs.reset();
    }

    /** A local server on loopback, announced as UDP discovery would, answers with the given flags. */
    private void serve(String reply, Runnable whileSending) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String out = "IamAlive";
            if (path.equals("/getServerStatus")) {
                out = "{\"ip\":\"" + base + "\",\"numOfConnectedClients\":0}";
            } else if (path.equals("/intervalData")) {
                for (String kv : form.split("&"))
                    if (kv.startsWith("data=")) sent = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
                whileSending.run();
                out = reply;
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        UdpDiscovery.getInstance().serverAddresses.add(base);
    }

    private static void recordEverything() throws Exception {
        ProofOfPlay.CreateProofOfPlayLog("media/My%20Clip.mp4");
        ProofOfPlay.CreateProofOfPlayLog("media/My%20Clip.mp4");
        new CreateCountMe().execute();
        // AsyncTasks run one after another, so this one ends after the three above.
        new CreateCountMe().execute().get(10, TimeUnit.SECONDS);

        long now = System.currentTimeMillis();
        TryMeSessionTable.addTryMeSession(new TryMeSession(String.valueOf(now - 20000), null));
        TryMeSession.finishNewTryMeSession(5);

        AskMeShowMe.updateAskMeResult("[{\"_ID\":\"q1\",\"_AnswerID\":\"a1\"}]");

        DeviceStateLog closed = new DeviceStateLog();
        closed._FromDate = String.valueOf(now - 60000);
        closed._ToDate = String.valueOf(now - 30000);
        closed._PowerOn = true;
        closed._BatteryLevel = 80;
        DeviceStateLogTable.addDeviceSatateLog(closed);
        DeviceStateLog open = new DeviceStateLog();
        open._FromDate = String.valueOf(now - 30000);
        DeviceStateLogTable.addDeviceSatateLog(open);

        CrashReport crash = new CrashReport();
        crash.CrashName = "boom";
        crash.Millis = String.valueOf(now);
        CrashReportTable.addCrashReport(crash);
    }

    @Test
    public void recordedLogsAreSentAndDeletedWhenConfirmed() throws Exception {
        recordEverything();
        serve("{'_DeviceStateLogUpdated':true,'_TryMeSessionsUpdated':true,'_CountMeExtDevUpdated':true,"
                + "'_ProofOfPlaysUpdated':true,'_CountMeUpdated':true,'_QuestResultsUpdated':true,'_CrashReportsUpdated':true}", () -> {});

        new IntervalDataAsync().doInBackground();

        Gson g = new Gson();
        IntervalDataRequest req = g.fromJson(sent, IntervalDataRequest.class);
        assertEquals("dev", req.DeviceID);
        ProofOfPlay pop = g.fromJson(req.ProofOfPlayJson, DbProofOfPlayJson.class)._ProofOfPlays.get(0);
        assertEquals("My Clip.mp4", pop._Name);
        assertEquals(2, pop._Count);
        assertEquals(2, g.fromJson(req.CountMeJson, DbCountJson.class)._DbCountList.get(0)._CountSum);
        TryMeSession session = g.fromJson(req.TryMeSessionsJson, TryMeSessionJson.class)._TryMeSessions.get(0);
        assertTrue(Long.parseLong(session._Finish) > Long.parseLong(session._Start));
        assertEquals("a1", g.fromJson(req.QuestResultsJson, QuestResultJson.class)._QuestResults.get(0)._AnswerID);
        DeviceStateLogJson states = g.fromJson(req.DeviceStateLogsJson, DeviceStateLogJson.class);
        assertEquals(1, states._DeviceStateLogs.size());
        assertEquals(Integer.valueOf(80), states._DeviceStateLogs.get(0)._BatteryLevel);
        assertEquals("boom", g.fromJson(req.CrashReportJson, CrashReportJson.class)._CrashReports.get(0).CrashName);

        assertTrue(ProofOfPlayTable.getAllProofOfPlays().isEmpty());
        assertTrue(DbCountTable.getAllUserCounts().isEmpty());
        assertTrue(TryMeSessionTable.getTryMeSessionsToSend().isEmpty());
        assertTrue(QuestResultTable.getQuestResultsToSend().isEmpty());
        assertTrue(DeviceStateLogTable.getDeviceStateLogs2Send().isEmpty());
        assertEquals(0, CrashReportTable.getCrashReportsCount());
        // The open state interval was not sent and stays.
        assertNull(DeviceStateLogTable.getLastDeviceStateLog()._ToDate);
    }

    @Test
    public void onlyConfirmedLogsAreDeletedAndCountsMadeWhileSendingStay() throws Exception {
        recordEverything();
        String hour = DbCountTable.getAllUserCounts().get(0)._TimestampL;
        // One more count lands while the request is on its way.
        serve("{'_CountMeUpdated':true}", () -> DbCountTable.updateUserCount(new DbCount(hour, 3)));

        new IntervalDataAsync().doInBackground();

        assertEquals(1, DbCountTable.getUserCount(hour)._CountSum);
        assertEquals(1, ProofOfPlayTable.getAllProofOfPlays().size());
        assertEquals(1, TryMeSessionTable.getTryMeSessionsToSend().size());
        assertEquals(1, QuestResultTable.getQuestResultsToSend().size());
        assertEquals(1, DeviceStateLogTable.getDeviceStateLogs2Send().size());
        assertEquals(1, CrashReportTable.getCrashReportsCount());
    }

    @Test
    public void crashReportsStayWhenTheCrashSectionIsDisabled() throws Exception {
        IntervalDataPrefs.setPrefs("{\"disableCrash\":true}");
        recordEverything();
        serve("{'_ProofOfPlaysUpdated':true,'_CrashReportsUpdated':true}", () -> {});

        new IntervalDataAsync().doInBackground();

        IntervalDataRequest req = new Gson().fromJson(sent, IntervalDataRequest.class);
        assertNull(req.CrashReportJson);
        assertTrue(ProofOfPlayTable.getAllProofOfPlays().isEmpty());
        // Never sent, so not deleted.
        assertEquals(1, CrashReportTable.getCrashReportsCount());
    }
}
