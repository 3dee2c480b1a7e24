package weldetra;

import static org.junit.Assert.assertEquals;

import application.classlib.Device;
import application.classlib.PmUser;
import application.classlib.ProofOfPlay;
import application.classlib.db.ProofOfPlayTable;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.TestDbs;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.repositories.PlaylistItemRepository;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;
import application.showme.ExoPlayerManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An ad point the show has played is stored as impressions (one per 15 s), which are read oldest first
 * and deleted by id once sent; other items, and items played on the shared NTP clock (logged by the
 * player's own transitions instead), store none. There, the video started after an ad point gets the
 * proof of play, and the ad point none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPointImpressionTest {

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        PmUser user = new PmUser();
        user._BranchID = "br";
        Device device = new Device();
        device._ID = "dev";
        MyApplication.setPmUser(user);
        MyApplication.setDevice(device);
    }

    @After
    public void tearDown() throws Exception {
        TestDbs.reset();
    }

    @Test
    public void impressionsAreStoredReadOldestFirstAndDeleted() throws Exception {
        PlaylistItem ad = new PlaylistItem("I1", "P1", "Video", 1, null, "ad.mp4", null, "h", 40000L, 1,
                null, null, null, null, null, null);
        ad.Metadata = "{\"isAdPoint\":true,\"campaignid\":\"camp\",\"rulecode\":\"r1\"}";
        AdPointImpressionLog.insert(new AdPointImpressionLog("old", "br@dev", "event", "impression", "camp", "r1",
                "2020-01-01T00:00:00", "ad.mp4"));

        PlaylistItem plain = new PlaylistItem("I2", "P1", "Image", 2, null, "a.png", null, "h", 40000L, 1,
                null, null, null, null, null, null);
        CampaignActivity show = Robolectric.buildActivity(CampaignActivity.class).create().visible().get();

        show.itemPlayed(plain, false);
        show.itemPlayed(ad, true);
        show.itemPlayed(ad, false);
        // 40 s of play give two impressions, 15 s apart.
        for (int i = 0; i < 100 && AdPointImpressionLog.getTopLimitOldest(500).size() < 3; i++) Thread.sleep(50);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        List<AdPointImpressionLog> all = AdPointImpressionLog.getTopLimitOldest(500);
        assertEquals(3, all.size());
        assertEquals("old", all.get(0).id);
        AdPointImpressionLog first = all.get(1);
        assertEquals("br@dev", first.adpointid);
        assertEquals("camp", first.campaign);
        assertEquals("ad.mp4", first.data.asset);
        assertEquals(CreateAdPointLogs.getTimestampFromMillis(
                java.time.LocalDateTime.parse(first.aud_create_date).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() + 15000),
                all.get(2).aud_create_date);

        ArrayList<AdPointImpressionLog> batch = AdPointImpressionLog.getTopLimitOldest(2);
        AdPointImpressionLog.deleteItems(batch);
        List<AdPointImpressionLog> left = AdPointImpressionLog.getTopLimitOldest(500);
        assertEquals(1, left.size());
        assertEquals(all.get(2).id, left.get(0).id);
    }

    @Test
    public void theVideoStartedAfterAFinishedAdPointGetsTheProofOfPlayAndTheAdPointNone() throws Exception {
        Prefs.setPref(PDec.LOG_PROOF_OF_PLAY, true);
        PlaylistItem ad = new PlaylistItem("I1", "P1", "Video", 1, null, "ad.mp4", null, "h", 1000L, 1,
                null, null, null, null, null, null);
        ad.Metadata = "{\"isAdPoint\":true,\"campaignid\":\"camp\",\"rulecode\":\"r1\"}";
        PlaylistItem next = new PlaylistItem("I2", "P1", "Video", 2, null, "next.mp4", null, "h", 1000L, 1,
                null, null, null, null, null, null);
        Playlist playlist = new Playlist("P1", "P", "Media", null, null, null);
        playlist.PlaylistItems = new ArrayList<>(Arrays.asList(ad, next));
        for (PlaylistItem item : playlist.PlaylistItems) {
            PlaylistItemRepository.insert(item);
            new File(item.getFilePath()).getParentFile().mkdirs();
            Files.write(Paths.get(item.getFilePath()), silentWav());
        }
        CampaignActivity show = Robolectric.buildActivity(CampaignActivity.class).create().visible().get();

        // On the shared NTP clock the player plays the 1 s ad point, then moves on to the next video.
        show.playsGlobalSync = true;
        show.handleNtpVideoSync(playlist);
        for (int i = 0; i < 300 && ExoPlayerManager.getInst().getPlayer().getCurrentWindowIndex() < 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, ExoPlayerManager.getInst().getPlayer().getCurrentWindowIndex());
        show.stopPlayingVideo();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        List<ProofOfPlay> rows = ProofOfPlayTable.getAllProofOfPlays();
        assertEquals(1, rows.size());
        assertEquals("next.mp4", rows.get(0)._Name);
    }

    /** 1 s of mu-law WAV: no decoder here takes it, so the player just runs through its duration. */
    private static byte[] silentWav() {
        ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000);
        while (b.hasRemaining()) b.put((byte) 0xFF);
        return b.array();
    }
}
