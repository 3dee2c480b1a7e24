/*
 * Checks one synchronize round trip against the BackOffice server from BackOffice.cloud(). setUp
 * registers a user and a device, serves an image and a timestamp reply, and answers
 * /api/Synchronize with a schema-1 payload. That payload holds one campaign whose single playlist
 * item points at the served image and carries its hash. The test runs three syncs and counts
 * requests for the image: the first downloads it, the second fetches nothing because the stored
 * copy still matches, and the third downloads again after the stored file has been overwritten. A
 * sync counts as finished once the server has seen that many timestamp updates.
 */
package application.synchronize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.HandleMessages;
import application.helpers.PmHelper;
import application.library.TestDbs;
import application.library.models.PlaylistItem;
import application.library.repositories.CampaignRepository;
import application.library.repositories.PlaylistItemRepository;
import application.productmedev.MyApplication;
import application.servicehandlers.BackOffice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new-schema synchronize from the cloud API: campaigns are stored and their media fetched. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeTest {

    /**
     * The bytes matter only as the file the server serves and the content whose hash goes into the
     * payload.
     */
    private static final byte[] IMAGE = "png-bytes-of-the-offer".getBytes(StandardCharsets.UTF_8);
    private BackOffice server;

    /**
     * Resets the databases before each test, so index 0 of CampaignRepository.getAll() can only be
     * the campaign this sync stores.
     */
    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        HandleMessages.sync = null;
        PmUser user = new PmUser();
        user._ID = "u1";
        user._BranchID = "b1";
        Device device = new Device();
        device._ID = "d1";
        MyApplication.setPmUser(user);
        MyApplication.setDevice(device);
        // Further routes are added to the same server after it is built; the Synchronize reply is
        // added last because it needs the image hash and server.base().
        server = BackOffice.cloud().reply("/files/a.png", IMAGE).reply("/api/UpdateLastSyncedTimestamp", "true");

        // Hashes the served bytes with PmHelper.getFileHash through a temporary file, so the Hash
        // field in the payload equals the hash of exactly what the server delivers.
        File probe = File.createTempFile("img", ".png");
        Files.write(probe.toPath(), IMAGE);
        String hash = PmHelper.getFileHash(probe);
        probe.delete();
        // The JSON uses single quotes, and the item's Path is built from server.base(), so the
        // media request reaches the /files/a.png route registered above.
        server.reply("/api/Synchronize", "{'SchemaVersion':1,'data':{'_Campaigns':[{'ID':'c1','Name':'Shop',"
                + "'ContentSettings':{'_CampaignID':'c1','_TryMeTime':'0'},"
                + "'Pages':[{'ID':'p1','CampaignID':'c1','PlaylistID':'pl1','No':1}],'PageTriggers':[],"
                + "'Playlists':[{'ID':'pl1','Name':'main','Type':'Media','PlaylistItems':[{'ID':'i1','PlaylistID':'pl1',"
                + "'Type':'Image','No':1,'Name':'a.png','Path':'" + server.base() + "/files/a.png','Hash':'" + hash + "'}]}]}],"
                + "'_ButtonIcons':[],'_Overlays':[]}}");
    }

    /**
     * Clears the user and device set in setUp and stops the server after each test.
     */
    @After
    public void tearDown() {
        server.stop();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }

    /** Starts a sync as the interval status does and waits until it reports its timestamp. */
    private void sync(int run) throws Exception {
        // The count passed in is the total number of timestamp updates expected so far, not the
        // number for this call: sync(2) returns once the second update has arrived.
        HandleMessages.ExecuteMsg(HandleMessages.TAG_GET_MEDIA);
        BackOffice.await(() -> server.received("/api/UpdateLastSyncedTimestamp").size() == run);
    }

    @Test
    public void campaignsAreStoredAndOnlyMissingOrChangedMediaFetched() throws Exception {
        sync(1);

        assertEquals("Shop", CampaignRepository.getAll().get(0).Name);
        PlaylistItem item = PlaylistItemRepository.findById("i1");
        File media = new File(item.getFilePath());
        assertArrayEquals(IMAGE, Files.readAllBytes(media.toPath()));
        // Exactly one image request after the first sync.
        assertEquals(1, server.received("/files/a.png").size());

        sync(2);
        // Still one request: a second sync with the file on disk unchanged does not download it
        // again.
        assertEquals(1, server.received("/files/a.png").size());

        // Overwriting the stored file changes its content, so it no longer matches the Hash in the
        // payload.
        Files.write(media.toPath(), "damaged".getBytes(StandardCharsets.UTF_8));
        sync(3);
        // The check is "more than one" rather than an exact count, so it holds however many
        // fetches the third sync makes.
        assertTrue(server.received("/files/a.png").size() > 1);
        assertArrayEquals(IMAGE, Files.readAllBytes(media.toPath()));
    }
}
