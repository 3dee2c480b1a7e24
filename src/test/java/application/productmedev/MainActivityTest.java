package application.productmedev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import application.helpers.PDec;
import application.productme.R;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.Session;
import application.servicehandlers.BackOffice;
import application.services.MusicService;
import application.services.ProductMeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowAppTask;

/** The main screen of a logged-in device: synchronise and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackOffice server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestShop.loggedIn();
        Prefs.setPref("Mode", "Unlocked");
        server = BackOffice.cloud().reply("/api/Synchronize", "{'SchemaVersion':-1}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackOffice.await(() -> main.GetLabelBtn.isEnabled());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void synchronizeAsksTheBackOfficeForContent() throws Exception {
        Prefs.setPref(PDec.SYNC_POLICY, "0");
        main.GetLabelBtn.performClick();
        BackOffice.await(() -> !server.received("/api/Synchronize").isEmpty());
    }

    /** The back office's old-schema answer: content whose one media file is these bytes, served under its name. */
    private void serveOldSchemaContent(String name, String type, byte[] bytes) throws Exception {
        File probe = File.createTempFile("media", null);
        Files.write(probe.toPath(), bytes);
        String hash = PmHelper.getFileHash(probe);
        probe.delete();
        server.reply("/files/" + name, bytes)
                .reply("/api/Synchronize", "{'SchemaVersion':0,'oldDeviceData':{'_DefaultContent':{'_TemplateFiles':[],'_JsData':''},"
                        + "'_Content':{'_Name':'Shop','_Media':[{'_Name':'" + name + "','_Type':'" + type + "','_Path':'" + server.base() + "/files/" + name + "',"
                        + "'_Hash':'" + hash + "'}],'_ContentSettings':{}},'_ButtonIcons':[],'_Campaigns':[],'_Overlays':[]}}");
    }

    @Test
    public void oldSchemaSyncSavesTheContentMediaAndOpensTheMediaShow() throws Exception {
        byte[] image = "png-bytes-of-the-legacy-image".getBytes(StandardCharsets.UTF_8);
        server.reply("/api/UpdateLastSyncedTimestamp", "true");
        serveOldSchemaContent("a.png", "Image", image);
        // The system: the app's task holds the main screen, so the show is started through it.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.numActivities = 1;
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(task));
        shadowOf(app).clearNextStartedActivities();

        Prefs.setPref(PDec.SYNC_POLICY, "0");
        main.GetLabelBtn.performClick();
        List<String> started = new ArrayList<>();
        BackOffice.await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
            return started.contains(MediaActivity.class.getName());
        });
        assertArrayEquals(image, Files.readAllBytes(new File(app.getFilesDir(), "Content_a.png").toPath()));
        assertEquals(1, server.received("/api/UpdateLastSyncedTimestamp").size());
    }

    @Test
    public void anHtmlFileUpdatedUnderItsNameReplacesItsUnpackedPage() throws Exception {
        server.reply("/api/UpdateLastSyncedTimestamp", "true");
        Prefs.setPref(PDec.SYNC_POLICY, "0");
        for (String version : new String[]{"v1", "v2"}) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(version.getBytes(StandardCharsets.UTF_8));
            }
            serveOldSchemaContent("page.zip", "Html", zip.toByteArray());
            int run = server.received("/api/UpdateLastSyncedTimestamp").size() + 1;
            main.GetLabelBtn.performClick();
            BackOffice.await(() -> server.received("/api/UpdateLastSyncedTimestamp").size() == run);
        }
        assertEquals("v2", Files.readString(new File(app.getFilesDir(), "Content_/index.html").toPath()));
    }

    @Test
    public void logoutStopsServiceAndMusicAndReturnsToLogin() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        main.menuBtn.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_logout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
        BackOffice.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(MusicService.class.getName()));
        assertTrue(stopped.contains(ProductMeService.class.getName()));
        assertNull(Session.getPmuser());
    }
}
