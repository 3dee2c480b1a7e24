/*
 * Checks that CampaignsHelper.loadCampaigns returns the campaign that should play now and
 * schedules a CampaignOnAlarmReceiver alarm at the next boundary. scheduled builds a campaign from
 * epoch millis, formatted in the default time zone. alarm reads the next alarm from Robolectric's
 * shadow alarm manager and asserts whose receiver it targets.
 */
package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import application.library.TestDbs;
import application.library.models.Campaign;
import application.productmedev.MyApplication;
import application.receivers.CampaignOnAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The show picks the campaign of the moment and sets an alarm at the next start or finish of a scheduled one. */
@RunWith(RobolectricTestRunner.class)
public class CampaignScheduleTest {

    private static Campaign scheduled(long start, long finish) {
        // The "H/m" pattern keeps only hours and minutes, so seconds are lost; this is why the
        // test rounds now to a whole minute.
        SimpleDateFormat day = new SimpleDateFormat("M/d/yyyy"), time = new SimpleDateFormat("H/m");
        return new Campaign("happy", false, "Happy hour", day.format(new Date(start)), day.format(new Date(finish)), true,
                time.format(new Date(start)), time.format(new Date(finish)), false);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) MyApplication.getAppCntx().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
        // The alarm's PendingIntent must target the campaign receiver, or the test fails here.
        assertEquals(CampaignOnAlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return a;
    }

    @Test
    public void theContentPlaysUntilTheScheduledCampaignStartsAndThatOneUntilItsFinish() throws Exception {
        TestDbs.reset();
        // Integer division truncates to the minute, so 125_999 ms becomes 120_000 and start and
        // finish survive the format round trip exactly.
        long minute = 60_000, now = System.currentTimeMillis() / minute * minute;
        // No dates or times, so this is the unscheduled content.
        Campaign content = new Campaign("loop", true, "Loop", null, null, false, null, null, false);

        // Starts in two hours, so the content plays and the alarm goes off at the start.
        Campaign later = scheduled(now + 120 * minute, now + 180 * minute);
        assertSame(content, CampaignsHelper.loadCampaigns(Arrays.asList(content, later), MyApplication.getAppCntx()));
        assertEquals(now + 120 * minute, alarm().triggerAtTime / 1000 * 1000); // whole minutes, up to the milliseconds

        // Started an hour ago and ends in an hour, so it wins over the content and the alarm moves
        // to its finish.
        Campaign running = scheduled(now - 60 * minute, now + 60 * minute);
        List<Campaign> both = Arrays.asList(content, running);
        assertSame(running, CampaignsHelper.loadCampaigns(both, MyApplication.getAppCntx()));
        assertEquals(now + 60 * minute, alarm().triggerAtTime / 1000 * 1000);
    }
}
