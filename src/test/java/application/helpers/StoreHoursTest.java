/*
 * Checks that StoreHoursHelper.executeStoreHours sets the sleeping flag and starts StartUpActivity
 * when the store opens or closes. setUp moves the default time zone so local time is about noon; a
 * 01:00–02:00 schedule is then closed and 09:00–17:00 open, well clear of either edge.
 * openEveryDay builds the server's schedule JSON. The second test checks that a sleep set by the
 * butler's sleep message survives a null-schedule call made with false, while a sleep set by store
 * hours does not.
 */
package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import application.classlib.StoreHoursDay;
import application.classlib.StoreHoursJsonDb;
import application.classlib.StoreHoursTime;
import application.productmedev.StartUpActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store-hours schedule from the server puts the device to sleep and wakes it. */
@RunWith(RobolectricTestRunner.class)
public class StoreHoursTest {

    private TimeZone saved;
    private Application app;

    /** A zone in which it is now about noon, so the schedules below are open or closed for sure. */
    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes to add to UTC so that local time is 12:00: at 15:30 UTC this is 720 - 930 =
        // -210.
        int offset = 12 * 60 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        if (offset > 720) offset -= 1440;
        if (offset <= -720) offset += 1440;
        // Builds a custom zone id such as "GMT-03:30" from -210.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Restores the zone, since the default is shared with every other test in the run.
        TimeZone.setDefault(saved);
    }

    /** The same opening hours on every weekday, as the server sends them. */
    private static String openEveryDay(String start, String finish) {
        StoreHoursJsonDb db = new StoreHoursJsonDb();
        // The version is stored and read back by getStoreHoursVersion.
        db._Version = "3";
        db._Days = new ArrayList<>();
        // Calendar.SUNDAY to SATURDAY are 1 to 7, so there is one day with one start–finish range
        // for each weekday.
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            StoreHoursDay day = new StoreHoursDay();
            day._Day = d;
            StoreHoursTime time = new StoreHoursTime();
            time._Start = start;
            time._Finish = finish;
            day._Times.add(time);
            db._Days.add(day);
        }
        return new Gson().toJson(db);
    }

    private Intent nextStarted() {
        // Each call takes the next recorded start off the shadow, so it gives null when nothing
        // new was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void closedHoursPutTheDeviceToSleepAndOpeningHoursWakeIt() {
        // Noon lies outside 01:00–02:00, so the device goes to sleep and StartUpActivity is
        // started.
        StoreHoursHelper.executeStoreHours(openEveryDay("01/00", "02/00"), true);

        assertTrue(Prefs.getBoolean(PDec.SLEEPING, false));
        assertEquals(StartUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("3", StoreHoursHelper.getStoreHoursVersion());

        // The next check in closed hours finds the device asleep already.
        StoreHoursHelper.executeStoreHours(null, true);
        // Still closed and already asleep, so no new activity is started.
        assertNull(nextStarted());

        // Noon lies within 09:00–17:00, so the device wakes.
        StoreHoursHelper.executeStoreHours(openEveryDay("09/00", "17/00"), true);

        assertFalse(Prefs.getBoolean(PDec.SLEEPING, false));
        Intent wake = nextStarted();
        assertEquals(StartUpActivity.class.getName(), wake.getComponent().getClassName());
        // A wake starts StartUpActivity with StartFromBoot set.
        assertTrue(wake.getBooleanExtra("StartFromBoot", false));
    }

    @Test
    public void droppingStoreHoursWakesAStoreHoursSleepButNotOneOrderedByTheButler() {
        Prefs.setPref(PDec.STORE_HOURS_ENABLED, false);
        // The butler's sleep message sets the sleeping flag while store hours are off.
        HandleMessages.ExecuteMsg(HandleMessages.TAG_SLEEP_KEEP_SETTINGS);
        assertTrue(Prefs.getBoolean(PDec.SLEEPING, false));
        StoreHoursHelper.executeStoreHours(null, false);
        // That sleep is not undone by the null-schedule call.
        assertTrue(Prefs.getBoolean(PDec.SLEEPING, false));

        Prefs.setPref(PDec.SLEEPING, false);
        Prefs.setPref(PDec.STORE_HOURS_ENABLED, true);
        StoreHoursHelper.executeStoreHours(openEveryDay("01/00", "02/00"), true);
        assertTrue(Prefs.getBoolean(PDec.SLEEPING, false));
        StoreHoursHelper.executeStoreHours(null, false);
        // A sleep made by store hours is undone by the same call.
        assertFalse(Prefs.getBoolean(PDec.SLEEPING, false));
    }
}
