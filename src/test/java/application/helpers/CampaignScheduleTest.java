package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import application.library.TestDbs;
import application.library.models.Campaign;
import application.library.models.Playlist;
import application.productmedev.MyApplication;
import application.receivers.CampaignOnAlarmReceiver;
import application.showme.ShowMeSound;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The show picks the campaign of the moment and sets an alarm at the next start or finish of a scheduled one. */
@RunWith(RobolectricTestRunner.class)
public class CampaignScheduleTest {

    private static Campaign scheduled(long start, long finish) {
        SimpleDateFormat day = new SimpleDateFormat("M/d/yyyy"), time = new SimpleDateFormat("H/m");
        return new Campaign("happy", false, "Happy hour", day.format(new Date(start)), day.format(new Date(finish)), true,
                time.format(new Date(start)), time.format(new Date(finish)), false);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) MyApplication.getAppCntx().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
        assertEquals(CampaignOnAlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return a;
    }

    @Test
    public void theContentPlaysUntilTheScheduledCampaignStartsAndThatOneUntilItsFinish() throws Exception {
        TestDbs.reset();
        long minute = 60_000, now = System.currentTimeMillis() / minute * minute;
        Campaign content = new Campaign("loop", true, "Loop", null, null, false, null, null, false);

        Campaign later = scheduled(now + 120 * minute, now + 180 * minute);
        assertSame(content, CampaignsHelper.loadCampaigns(Arrays.asList(content, later), MyApplication.getAppCntx()));
        assertEquals(now + 120 * minute, alarm().triggerAtTime / 1000 * 1000); // whole minutes, up to the milliseconds

        Campaign running = scheduled(now - 60 * minute, now + 60 * minute);
        List<Campaign> both = Arrays.asList(content, running);
        assertSame(running, CampaignsHelper.loadCampaigns(both, MyApplication.getAppCntx()));
        assertEquals(now + 60 * minute, alarm().triggerAtTime / 1000 * 1000);
    }

    @Test
    public void aSoundScheduledOnTodaysDayOfTheMonthPlaysAtItsTime() throws Exception {
        Set<DataSource> played = ConcurrentHashMap.newKeySet();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        String cron = at.get(Calendar.MINUTE) + " " + at.get(Calendar.HOUR_OF_DAY) + " " + at.get(Calendar.DAY_OF_MONTH) + " * *";
        Playlist sounds = new Gson().fromJson("{'ID':'M','Type':'Sound','PlaylistItems':["
                + "{'ID':'I1','PlaylistID':'M','Type':'Sound','No':1,'Name':'loop.wav','Hash':'aa','Duration':600000,'Repeat':1},"
                + "{'ID':'I2','PlaylistID':'M','Type':'Sound','No':2,'Name':'at.wav','Hash':'bb','Duration':60000,'Repeat':1,"
                + "'Schedule':'" + cron + "'}]}", Playlist.class);
        DataSource scheduled = DataSource.toDataSource(sounds.PlaylistItems.get(1).getFilePath());

        ShowMeSound.getInst().init(sounds, new ArrayList<>(List.of(sounds))); // as the show starts a campaign's sound
        ShowMeSound.getInst().start();
        try {
            ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
            assertTrue(played.contains(scheduled));
        } finally {
            ShowMeSound.getInst().destroy();
        }
    }
}
