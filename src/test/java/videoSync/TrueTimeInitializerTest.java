package videoSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.StorageHelper;
import application.library.models.Campaign;
import application.productmedev.CampaignActivity;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;
import application.showme.PickUpShowMe;
import application.synchronize.CampaignSync;
import application.synchronize.SynchronizeCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.instacart.library.truetime.TrueTime;

import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A campaign with NTP video sync whose first page plays only videos: the show takes its shared clock
 * from the first NTP server the back office named (IntervalStatus's NtpServers, kept in NTP_SERVERS).
 */
@RunWith(RobolectricTestRunner.class)
public class TrueTimeInitializerTest {

    private BackOffice media;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        // TrueTime keeps its time for the whole process; each test starts from a clock not yet taken
        java.lang.reflect.Field known = TrueTime.class.getDeclaredField("initialized");
        known.setAccessible(true);
        known.setBoolean(null, false);
        // nor a pick-up role left by another test's campaign (the singleton lives as long as the process)
        PickUpShowMe.getInst().isPickUpPlayer = false;
        PickUpShowMe.getInst().isPickUpClient = false;
        media = new BackOffice(0);
        byte[] video = {1, 2, 3};
        media.reply("/v.webm", video);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(video));
        String campaign = "[{'ID':'S','Name':'Wall','IsContent':true,"
                + "'ContentSettings':{'_CampaignID':'S','_TryMeTime':'0','_NtpVideoSync':true},"
                + "'Pages':[{'ID':'PA','CampaignID':'S','PlaylistID':'A','No':1}],"
                + "'PageTriggers':[{'ID':'T1','CampaignPageID':'PA','TriggerType':0}],"
                + "'Playlists':[{'ID':'A','Type':'Media','PlaylistItems':[{'ID':'IA','PlaylistID':'A','Type':'Video','No':1,"
                + "'Name':'v.webm','Path':'" + media.base() + "/v.webm','Hash':'" + hash + "','Duration':10000,"
                + "'VideoDuration':10000,'Repeat':1}]}]}]";
        List<String> failures = new ArrayList<>();
        SynchronizeCallback sync = (from, msg, ex) -> failures.add(from + " " + msg + " " + ex);
        StorageHelper.createDirectories(sync);
        CampaignSync.synchronize(new Gson().fromJson(campaign, new TypeToken<List<Campaign>>(){}.getType()), sync);
        assertEquals(new ArrayList<String>(), failures);
        Prefs.setPref(PDec.HAS_NEW_SCHEMA_CAMPAIGN, true);
    }

    @After
    public void tearDown() {
        media.stop();
    }

    @Test
    public void theVideoSyncShowTakesItsClockFromTheBackOfficesNtpServer() throws Exception {
        long ahead = 5_000L;
        try (DatagramSocket ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> answerOnce(ntp, ahead));
            server.start();
            Prefs.setPref(PDec.NTP_SERVERS, "[\"127.0.0.1:" + ntp.getLocalPort() + "\"]");

            CampaignActivity show = Robolectric.buildActivity(CampaignActivity.class).setup().get();
            BackOffice.await(() -> show.activeCampaign != null);
            assertTrue(show.playsGlobalSync);
            BackOffice.await(TrueTime::isInitialized);

            assertEquals(System.currentTimeMillis() + ahead, TrueTime.now().getTime(), 1000);
        }
    }

    /** A minimal SNTP server: one reply, its clock shifted by offsetMs. */
    private static void answerOnce(DatagramSocket socket, long offsetMs) {
        try {
            DatagramPacket request = new DatagramPacket(new byte[48], 48);
            socket.receive(request);
            ByteBuffer reply = ByteBuffer.allocate(48);
            reply.put(0, (byte) 0x1C).put(1, (byte) 1);                     // LI 0, version 3, server; stratum 1
            reply.putLong(24, ByteBuffer.wrap(request.getData()).getLong(40)); // originate = client's transmit
            long now = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMs).ntpValue();
            reply.putLong(32, now).putLong(40, now);                          // receive, transmit
            socket.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
        } catch (Exception ignored) {
        }
    }
}
