/*
 * Covers the two ways MyExceptionHandler records crashes. An uncaught exception goes through the
 * default handler: it stores a crash report, sets the crash-dialog flag, schedules a restart alarm
 * for StartUpActivity and kills the process (recorded by Robolectric's shadow). IntervalDataAsync
 * then posts the report to a local BackOffice stub and empties the table once the reply confirms
 * it. SaveCrash reports a handled error with no throwable and does none of the restart steps.
 */
package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import RalvoNor.IntervalDataRequest;

import application.classlib.CrashReport;
import application.classlib.CrashReportJson;
import application.classlib.Device;
import application.classlib.PmUser;
import application.classlib.db.CrashReportTable;
import application.library.TestDbs;
import application.productmedev.MyApplication;
import application.productmedev.StartUpActivity;
import application.servicehandlers.IntervalDataAsync;

import application.servicehandlers.BackOffice;

import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/** A crash is stored, sent with the interval data, and the app comes back to its crash dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyExceptionHandlerTest {

    /**
     * Created only in the first test, so it may still be null when tearDown runs.
     */
    private BackOffice server;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        PmUser user = new PmUser();
        // These ids and the device id below are the ones the stored report must carry.
        user._CompanyID = "co";
        user._BranchID = "br";
        Device device = new Device();
        device._ID = "dev";
        MyApplication.setPmUser(user);
        MyApplication.setDevice(device);
        Prefs.setPref(PDec.LOGED_IN, true);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        TestDbs.reset();
    }

    @Test
    public void anUncaughtCrashIsUploadedWithTheIntervalDataAndRestartsIntoTheCrashDialog() throws Exception {
        // The handler MyApplication installed at start-up.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("player lost its surface"));

        // The handler kills its own process; the shadow only records this, so the test goes on.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(Prefs.getBoolean(PDec.EXCEPTION_MSG, false));
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm, so the app comes back after the kill.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(am).getNextScheduledAlarm();
        assertEquals(StartUpActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        // The stand-in back office (cloud API on 127.0.0.1:8090) confirms the crash reports.
        server = BackOffice.cloud().reply("/api/IntervalData", "{\"_CrashReportsUpdated\":true}");
        new IntervalDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The main looper is not run: the task's completion callback belongs to the service.
        List<String> sent = server.received("/api/IntervalData");
        // The task runs on the thread pool, so the test polls every 20 ms for up to 20 s until the
        // request has arrived and the table is empty. On timeout the loop just ends and the
        // asserts below fail.
        long end = System.currentTimeMillis() + 20000;
        while ((sent.isEmpty() || CrashReportTable.getCrashReportsCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            sent = server.received("/api/IntervalData");
        }

        // The request's CrashReportJson field is itself JSON text, so it is parsed a second time
        // below.
        IntervalDataRequest request = new Gson().fromJson(sent.get(0), IntervalDataRequest.class);
        CrashReport crash = new Gson().fromJson(request.CrashReportJson, CrashReportJson.class)._CrashReports.get(0);
        assertTrue(crash.CrashName.startsWith("java.lang.IllegalStateException"));
        assertTrue(crash.StackTrace.contains("player lost its surface"));
        assertEquals("dev", crash.DeviceID);
        assertEquals("br", crash.BranchID);
        // The stub's _CrashReportsUpdated reply is what clears the stored reports.
        assertEquals(0, CrashReportTable.getCrashReportsCount());
    }

    @Test
    public void aHandledErrorIsReportedWithoutTheCrashDialog() {
        // SynchronizeAsync reports failures that carry no exception.
        MyExceptionHandler.SaveCrash(null, "SynchronizeAsync.onSyncFailed");

        // Reads the stored reports back in the same JSON form that is uploaded.
        CrashReport crash = new Gson().fromJson(CrashReportTable.GetCrashReportsInJson(20), CrashReportJson.class)._CrashReports.get(0);
        // Only the end is checked, so any prefix the handler puts on the name is allowed.
        assertTrue(crash.CrashName.endsWith("SynchronizeAsync.onSyncFailed"));
        assertNull(crash.StackTrace);
        assertFalse(Prefs.getBoolean(PDec.EXCEPTION_MSG, false));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
