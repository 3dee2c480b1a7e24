package application.synchronize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.library.TestDbs;
import application.library.models.PlaylistItem;
import application.library.models.PmApp;
import application.library.models.PmAppFile;
import application.productmedev.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sync of a PlayMe app hands its files to the PlayMe box over SFTP, at the code's own host name
 * (device.example, which the tests' hosts file, stubs/hosts, points at this machine), user and
 * password; the box is the stand-in stubs/playme/Box.java on port 22.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMeSyncTest {

    private Process box;
    private File root;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        root = Files.createTempDirectory("playme-box").toFile();
        box = new ProcessBuilder("bash", "stubs/playme/run.sh", "--root", root.getPath(), "--http-port", "0")
                .redirectErrorStream(true).start();
        CountDownLatch up = new CountDownLatch(1);
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(box.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    if (l.startsWith("PlayMe box:")) up.countDown();
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        assertTrue("the PlayMe box started", up.await(120, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        box.destroy();
        box.waitFor(10, TimeUnit.SECONDS);
        try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
            s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        new File(root.getPath() + ".hostkey").delete();
        TestDbs.reset();
    }

    /** A file the device already holds (so the sync downloads nothing), as the app stores it. */
    private PmAppFile onDevice(String id, String type, String localPath, byte[] bytes) throws Exception {
        File f = new File(MyApplication.getAppCntx().getFilesDir(), "MyData/" + localPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return new PmAppFile(id, "c10-playme", type, f.getName(), "http://127.0.0.1:1/unused", localPath,
                PmHelper.getFileHash(f), true, null);
    }

    @Test
    public void thePlayMeAppsFilesArriveAtTheBox() throws Exception {
        byte[] page = "<html>PlayMe</html>".getBytes(StandardCharsets.UTF_8);
        byte[] song = "a song's bytes".getBytes(StandardCharsets.UTF_8);
        PmApp app = new PmApp("c10-playme", "c10-playme-sec", "c10", "PlayMe", "PlayMe corner", 0,
                "var appJsonString=\"{}\";", null, null, false, 1, 1);
        app.AppTemplateFiles = new ArrayList<>(List.of(onDevice("f1", "FILE", "apps/c10-playme/appTemplateFiles/index.html", page)));
        app.AppPacketObjects = new ArrayList<>();
        app.AppPacketFiles = new ArrayList<>(List.of(onDevice("f2", "MUSIC_FILES", "apps/c10-playme/appPacketFiles/Chill/song.wav", song)));
        PlaylistItem item = new PlaylistItem("c10-i1", "c10-pl1", "PlayMe", 1, null, "PlayMe", "c10-playme",
                null, 60000L, 1, null, null, null, null, null, null);
        List<String> failed = new ArrayList<>();

        boolean done = PmAppsSync.synchronize(item, new ArrayList<>(List.of(app)), (from, message, ex) -> failed.add(from + " " + message));

        assertTrue(done);
        assertEquals(List.of(), failed);
        assertTrue(Prefs.getBoolean(PDec.PLAYME_FILES_SEND, false));
        assertArrayEquals(song, Files.readAllBytes(new File(root, "mnt/play.me/Chill/song.wav").toPath()));
        assertArrayEquals(page, Files.readAllBytes(new File(root, "var/www/html/play.me/appTemplateFiles/index.html").toPath()));
        assertEquals("var appJsonString=\"{}\";", Files.readString(new File(root, "var/www/html/play.me/appJson.js").toPath()));
        assertTrue("the temp folders are gone", !new File(root, "mnt/play.me/play.me.temp").exists());
    }

    @Test
    public void aSyncWithNoMusicLeavesTheBoxsMusicFolderInPlace() throws Exception {
        PmApp app = new PmApp("c10-playme", "c10-playme-sec", "c10", "PlayMe", "PlayMe corner", 0,
                "var appJsonString=\"{}\";", null, null, false, 1, 1);
        app.AppTemplateFiles = new ArrayList<>(List.of(onDevice("f1", "FILE", "apps/c10-playme/appTemplateFiles/index.html",
                "<html>PlayMe</html>".getBytes(StandardCharsets.UTF_8))));
        app.AppPacketObjects = new ArrayList<>();
        app.AppPacketFiles = new ArrayList<>(); // no music
        PlaylistItem item = new PlaylistItem("c10-i1", "c10-pl1", "PlayMe", 1, null, "PlayMe", "c10-playme",
                null, 60000L, 1, null, null, null, null, null, null);
        List<String> failed = new ArrayList<>();

        assertTrue(PmAppsSync.synchronize(item, new ArrayList<>(List.of(app)), (from, message, ex) -> failed.add(from + " " + message)));

        assertEquals(List.of(), failed);
        assertTrue(new File(root, "mnt/play.me").isDirectory());
    }
}
