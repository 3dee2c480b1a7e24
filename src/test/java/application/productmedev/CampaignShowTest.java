package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.helpers.StorageHelper;
import application.library.models.Campaign;
import application.library.models.ContentSettings;
import application.library.models.Playlist;
import application.library.repositories.ContentSettingsRepository;
import application.library.repositories.PlaylistItemRepository;
import application.productme.R;
import application.servicehandlers.BackOffice;
import application.synchronize.CampaignSync;
import application.synchronize.SynchronizeCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import elraRa.PhilipsEPDHelper;
import elraRa.PhilipsEPDHelperTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A synchronised campaign as the show plays it: the first page's image on the screen with the
 * button page's button, the sound page as background music, and a screenshot of it uploaded.
 * Media are downloaded by the sync from a local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignShowTest {

    private BackOffice media;
    private final Set<DataSource> played = ConcurrentHashMap.newKeySet();
    private Bitmap picture;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        media = new BackOffice(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String campaign = "[{'ID':'S','Name':'Shop','IsContent':true,'ContentSettings':{'_CampaignID':'S','_TryMeTime':'0'},"
                + "'Pages':[{'ID':'PA','CampaignID':'S','PlaylistID':'A','No':1},{'ID':'PB','CampaignID':'S','PlaylistID':'B','No':2},"
                + " {'ID':'PM','CampaignID':'S','PlaylistID':'M','No':3}],"
                + "'PageTriggers':[{'ID':'T1','CampaignPageID':'PA','TriggerType':0},{'ID':'T2','CampaignPageID':'PB','TriggerType':2},"
                + " {'ID':'T3','CampaignPageID':'PM','TriggerType':3}],"
                + "'Playlists':[" + playlist("A", "Media", "Image", "a.png", png.toByteArray()) + ","
                + playlist("B", "Media", "Image", "b.png", png.toByteArray()) + ","
                + playlist("M", "Sound", "Sound", "m.wav", new byte[] {1, 2, 3}) + "]}]";
        List<String> failures = new ArrayList<>();
        SynchronizeCallback sync = (from, msg, ex) -> failures.add(from + " " + msg + " " + ex);
        StorageHelper.createDirectories(sync);
        CampaignSync.synchronize(new Gson().fromJson(campaign, new TypeToken<List<Campaign>>(){}.getType()), sync);
        assertEquals(new ArrayList<String>(), failures);
        Prefs.setPref(PDec.HAS_NEW_SCHEMA_CAMPAIGN, true); // as SynchronizeAsync leaves it after a new-schema sync
    }

    private String playlist(String id, String type, String itemType, String name, byte[] bytes) throws Exception {
        media.reply("/" + name, bytes);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
        return "{'ID':'" + id + "','Type':'" + type + "','PlaylistItems':[{'ID':'I" + id + "','PlaylistID':'" + id + "','Type':'"
                + itemType + "','No':1,'Name':'" + name + "','Path':'" + media.base() + "/" + name + "','Hash':'" + hash
                + "','Duration':60000,'Repeat':1}]}";
    }

    @After
    public void tearDown() {
        media.stop();
    }

    private static CampaignActivity show() throws Exception {
        CampaignActivity show = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        BackOffice.await(() -> show.activeCampaign != null);
        return show;
    }

    @Test
    public void theFirstPageImageShowsWithTheButtonsOfThePages() throws Exception {
        CampaignActivity show = show();
        ImageView image = show.findViewById(R.id.imageView_campaignPage);
        BackOffice.await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(picture));
        // the button page and the way back to the first page
        assertEquals(2, ((ViewGroup) show.findViewById(R.id.btn_linear1_campaignPage)).getChildCount());
    }

    @Test
    public void onAnEPaperDisplayTheShownImageGoesToThePanelAtItsSize() throws Exception {
        PhilipsEPDHelperTest.EpdService panel = PhilipsEPDHelperTest.onEPaper();
        try {
            show();
            BackOffice.await(() -> !panel.sent.isEmpty());

            Bitmap sent = BitmapFactory.decodeFile(panel.sent.get(0));
            assertEquals(1600, sent.getWidth());
            assertEquals(Color.BLUE, sent.getPixel(800, 600));
        } finally {
            PhilipsEPDHelper.unbind(); // the panel's service goes away with this test's device
        }
    }

    @Test
    public void theSocialMeButtonShowsTheButtonsOfTheLinksSet() throws Exception {
        ContentSettings settings = ContentSettingsRepository.getByCampaign("s");
        settings._HasSocialMe = true;
        settings._Facebook = "https://facebook.com/shop";
        ContentSettingsRepository.insert(settings);
        CampaignActivity show = show();
        View socialMe = show.findViewById(R.id.SocialmeBtn_campaignPage);
        BackOffice.await(() -> socialMe.getVisibility() == View.VISIBLE);

        socialMe.performClick();

        assertEquals(View.VISIBLE, show.findViewById(R.id.social_layout_campaignPage).getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.FacebookBtn_campaignPage).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.YoutubeBtn_campaignPage).getVisibility());
    }

    @Test
    public void theSoundPagePlaysAsBackgroundMusic() throws Exception {
        CampaignActivity show = show();
        String music = show.activeCampaign.SoundPlaylist.PlaylistItems.get(0).getFilePath();
        BackOffice.await(() -> played.contains(DataSource.toDataSource(music)));
    }

    @Test
    public void aFailingSoundIsFollowedByTheNextSoundWithoutSkipping() throws Exception {
        for (int no = 2; no <= 4; no++) { // the sound page gets m2.wav to m4.wav after m.wav
            Playlist more = new Gson().fromJson(playlist("M", "Sound", "Sound", "m" + no + ".wav", new byte[] {(byte) no})
                    .replace("'IM'", "'IM" + no + "'").replace("'No':1", "'No':" + no), Playlist.class);
            assertTrue(CampaignSync.handlePlaylist(more, null, (from, msg, ex) -> { }));
        }
        DataSource[] sound = PlaylistItemRepository.getByPlaylist("m").stream() // IDs are stored in lower case
                .map(i -> DataSource.toDataSource(i.getFilePath())).toArray(DataSource[]::new);
        assertEquals(4, sound.length);
        ShadowMediaPlayer.addException(sound[0], new IOException("no such file")); // m.wav cannot be opened
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            if (source.equals(sound[1])) info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // m2.wav fails as it starts
            return info;
        });

        show();
        BackOffice.await(() -> played.contains(sound[1]));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // m2.wav starts and fails

        assertTrue(played.contains(sound[2]));
        assertFalse(played.contains(sound[3]));
    }

    @Test
    public void aScreenshotOfTheShowIsUploaded() throws Exception {
        BackOffice cloud = BackOffice.cloud().reply("/api/UploadScreenshot", "{\"Succedded\":true}");
        try {
            show();
            ScreenShotHelper.setPendingMqttId("m1");
            ScreenShotHelper.getScreenshot();
            BackOffice.await(() -> !cloud.received("/api/UploadScreenshot").isEmpty());
            JsonObject sent = JsonParser.parseString(cloud.received("/api/UploadScreenshot").get(0)).getAsJsonObject();
            assertEquals("d1", sent.get("DeviceID").getAsString());
            assertEquals("Shop", sent.get("CntName").getAsString());
            byte[] jpeg = Base64.getMimeDecoder().decode(sent.getAsJsonObject("File").get("Base64ByteArray").getAsString());
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        } finally {
            cloud.stop();
        }
    }
}
