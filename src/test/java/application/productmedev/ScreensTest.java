package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import application.asynctasks.GenerateQrLogin;
import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.TestDbs;
import application.library.models.Answer;
import application.library.models.PmApp;
import application.library.models.Question;
import application.library.models.Questionnaire;
import application.library.repositories.PmAppRepository;
import application.productme.R;
import application.servicehandlers.BackOffice;
import application.servicehandlers.CheckPairMeBtnForRegister;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import prefs.PrefItem;
import prefs.PrefsHelper;

/** Each screen opens from its start, with the views its code binds, and does its first job. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private BackOffice server;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
        GenerateQrLogin.running = false;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The cloud API on 127.0.0.1:8090, for the screens that call it. */
    private BackOffice cloud() throws Exception {
        server = BackOffice.cloud();
        return server;
    }

    private static void logIn() throws Exception {
        PmUser user = new PmUser();
        user._ID = "u1";
        user._UserName = "shop1";
        user._CompanyID = "c1";
        user._BranchID = "b1";
        user._Password = EncryptionUtility.encrypt("pw12", EncryptionUtility.key);
        MyApplication.setPmUser(user);
        Device device = new Device();
        device._ID = "d1";
        MyApplication.setDevice(device);
    }

    private static String next(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void deviceSearchKeepsTheDevicesWhoseNameOrCodeHoldsTheTextAndConfirmStartsMain() throws Exception {
        logIn();
        MyApplication.setDevice(null);
        cloud().reply("/api/GetDevicesWithDetails", "{'_Devices':[{'_ID':'d7','_Name':'Shelf','_Code':'S7'},"
                + "{'_ID':'d8','_Name':'Window'},{'_ID':'d9','_Name':'Door','_Code':'W2'}],'_PairedDevices':[]}");
        SelectDeviceActivity screen = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        BackOffice.await(() -> screen.StartBtn.getVisibility() == View.VISIBLE);
        ListView list = screen.findViewById(R.id.list_view);
        EditText search = screen.findViewById(R.id.inputSearch);

        search.setText("w");
        assertEquals(Arrays.asList("(W2) - Door", "Window"), shown(list));
        search.setText("S7");
        assertEquals(Arrays.asList("(S7) - Shelf"), shown(list));
        search.setText("none");
        assertEquals(0, list.getAdapter().getCount());
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());

        search.setText("shelf");
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.StartBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("d7", MyApplication.getDevice()._ID);
        assertEquals(MainActivity.class.getName(), next(screen));
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Device) list.getAdapter().getItem(i))._DisplayName);
        return names;
    }

    @Test
    public void theUpdatePopupDownloadsTheNewerVersionOfferedAndInstallOpensIt() throws Exception {
        logIn();
        PDec.Mode.setUnlocked();
        BackOffice office = cloud();
        office.reply("/files/productme.apk", "PK-apk").reply("/api/CheckAppUpdates",
                "{'_HasUpdates':true,'_AppCode':2,'_UpdatePath':'" + office.base() + "/files/productme.apk'}");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackOffice.await(() -> screen.GetLabelBtn.isEnabled());

        screen.menuBtn.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_update));

        assertTrue(screen.UpdatePopup.isShowing());
        BackOffice.await(() -> screen.install.getVisibility() == View.VISIBLE);
        assertEquals("There is a new version downloaded.Please press install to update.", screen.resultTxt.getText().toString());
        assertEquals(2, Prefs.getInt(PDec.DOWNLOADED_V_CODE, 0));

        screen.install.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Apk/productme.apk"));
    }

    @Test
    public void settingsShowTheXmlPreferencesAndKeepTheVideoWallChoicesExclusive() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("FROM", "MAIN")).setup().get();
        CheckBoxPreference local = (CheckBoxPreference) screen.findPreference(PDec.ENABLE_LOCAL_VIDEO_WALL);
        CheckBoxPreference specific = (CheckBoxPreference) screen.findPreference(PDec.SPECIFIC_VIDEOS_VIDEO_WALL);
        specific.setChecked(true);

        local.performClick(screen.getPreferenceScreen());

        assertTrue(Prefs.getBoolean(PDec.ENABLE_LOCAL_VIDEO_WALL, false));
        assertFalse(Prefs.getBoolean(PDec.SPECIFIC_VIDEOS_VIDEO_WALL, true));
        assertTrue(Prefs.getLong(PDec.ENABLE_LOCAL_VIDEO_WALL + PrefsHelper.TIMESTAMP, 0L) > 0L);
        // defaults land in the stored types the code reads
        assertEquals(3, Prefs.getInt(PDec.PICKUP_SENSITIVITY, 0));
        assertTrue(Prefs.getBoolean(PDec.USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER, false));
        screen.findViewById(R.id.pm_logo_back).performClick();
        assertEquals(MainActivity.class.getName(), next(screen));
    }

    @Test
    public void serverPrefsTakeTheTypesOfTheSettingsXmlAndUnknownKeysAreDropped() {
        ArrayList<PrefItem> items = new ArrayList<>();
        items.add(new PrefItem(PDec.PICKUP_SENSITIVITY, "7", 5L));
        items.add(new PrefItem(PDec.ORIENT_PREF, "p", 5L));
        items.add(new PrefItem(PDec.Alarms.LOCK_CHARGER, "true", 5L));
        items.add(new PrefItem("NotASetting", "x", 5L));

        PrefsHelper.applyServerPrefs(items);

        assertEquals(7, Prefs.getInt(PDec.PICKUP_SENSITIVITY, 0));
        assertEquals("p", Prefs.getString(PDec.ORIENT_PREF, "a"));
        assertTrue(Prefs.getBoolean(PDec.Alarms.LOCK_CHARGER, false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("NotASetting"));
    }

    @Test
    public void tvAdvisorPageSaysSoWhenTheLicenceServerHasNoLicences() throws Exception {
        cloud().reply("/api/GetTvAdvisorLicenses", "{'Result':'OK','LicenseList':[]}");
        TvAdvisorLicensePage screen = Robolectric.buildActivity(TvAdvisorLicensePage.class,
                new Intent().putExtra("FROM_LOGIN", true)).setup().get();
        ((EditText) screen.findViewById(R.id.activate_tvadv_username)).setText("tv");
        ((EditText) screen.findViewById(R.id.activate_tvadv_pass)).setText("pw");

        screen.findViewById(R.id.activate_tvadv_login).performClick();

        BackOffice.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You do not have available Tv Advisor licenses.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.activate_tvadv_btn).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.activate_tvadv_pass)).getText().toString());
        screen.findViewById(R.id.activate_tvadv_pm_logo_back).performClick();
        assertEquals(LoginActivity.class.getName(), next(screen));
    }

    @Test
    public void buttonRegisterListsThePairMePositionsAndTheLicenceServerRefusesAButton() throws Exception {
        logIn();
        BackOffice office = cloud().reply("/api/CheckPairMeBtnForRegister", "{'Result':0}");
        storePickUp("{\"Devices\":[{\"ID\":\"p1\",\"BtnCode\":\"AB12CD34\"},{\"ID\":\"p2\"}]}");

        ButtonRegisterActivity screen = Robolectric.buildActivity(ButtonRegisterActivity.class).setup().get();

        ViewGroup positions = screen.findViewById(R.id.reg_btns_positionsLayout);
        BackOffice.await(() -> positions.getChildCount() == 2);
        assertEquals(View.GONE, screen.btn_reg_activity_bgd.getVisibility());
        assertEquals("1 - AB12CD34", ((TextView) positions.getChildAt(0)).getText().toString());
        assertEquals("2 - PICK UP POSITION", ((TextView) positions.getChildAt(1)).getText().toString());

        // a button's code as the reader sends it: the activity asks the licence server about it
        new CheckPairMeBtnForRegister(screen, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "EF56AB78");
        BackOffice.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Button is not licensed by ProductMe", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(office.received("/api/CheckPairMeBtnForRegister").get(0).contains("EF56AB78"));
        assertEquals("2 - PICK UP POSITION", ((TextView) positions.getChildAt(1)).getText().toString());
    }

    private static void storePickUp(String pickUp) {
        Prefs.setPref(PDec.HAS_NEW_SCHEMA_CAMPAIGN, true);
        PmAppRepository.insert(new PmApp("app-1", null, "cmp-1", "PairMe", "PairMe", 0,
                "var appJsonString=\"" + StringEscapeUtils.escapeJavaScript(pickUp) + "\";", null, null, false, 5, 1));
    }

    @Test
    public void buttonRegisterStartedAgainListsEachPositionOnce() throws Exception {
        storePickUp("{\"Devices\":[{\"ID\":\"p1\",\"BtnCode\":\"AB12CD34\"},{\"ID\":\"p2\"}]}");
        ActivityController<ButtonRegisterActivity> controller = Robolectric.buildActivity(ButtonRegisterActivity.class).setup();
        ButtonRegisterActivity screen = controller.get();
        ViewGroup positions = screen.findViewById(R.id.reg_btns_positionsLayout);
        BackOffice.await(() -> positions.getChildCount() == 2);

        controller.pause().stop().restart().resume(); // restart() runs onStart as well
        BackOffice.await(() -> screen.btn_reg_activity_bgd.getVisibility() == View.GONE);

        assertEquals(2, positions.getChildCount());
        assertEquals("1 - AB12CD34", ((TextView) positions.getChildAt(0)).getText().toString());
        assertEquals("2 - PICK UP POSITION", ((TextView) positions.getChildAt(1)).getText().toString());
    }

    @Test
    public void buttonRegisterWithAnUnreadablePickUpAppSaysTheDeviceHasNoPairMeApp() throws Exception {
        storePickUp("{\"Devices\":["); // breaks off, so Gson throws

        ButtonRegisterActivity screen = Robolectric.buildActivity(ButtonRegisterActivity.class).setup().get();

        BackOffice.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Device has not PairMe app. Please synchronize or contact headquarters.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, screen.btn_reg_activity_bgd.getVisibility());
    }

    @Test
    public void campaignWithoutContentSaysSo() throws Exception {
        logIn();
        CampaignActivity screen = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        TextView noMedia = screen.findViewById(R.id.noMediaMsg_campaignPage);
        BackOffice.await(() -> noMedia.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarLayout_campaignPage).getVisibility());
    }

    private static Questionnaire questionnaire(String id, String no, boolean smiley, String question, String... answers) {
        Questionnaire q = new Questionnaire(id, "cmp-1", id, no, false, smiley, !smiley, false);
        q._Questions = new ArrayList<>(Arrays.asList(new Question(id + "q", id, question, "en")));
        q._Answers = new ArrayList<>();
        for (int i = 0; i < answers.length; i++) q._Answers.add(new Answer(id + "a" + i, id, answers[i], "en"));
        return q;
    }

    @Test
    public void questionnaireShowsSmileysThenTheThumbsQuestionAfterAPick() throws Exception {
        logIn();
        ArrayList<Questionnaire> list = new ArrayList<>(Arrays.asList(
                questionnaire("q1", "0", true, "How was it?", "1", "2", "3", "4", "5"),
                questionnaire("q2", "1", false, "Come back?", "No", "Yes")));
        Intent start = new Intent().putExtra("SelectedLanguage", "en").putExtra("questList", new Gson().toJson(list));

        AskMeActivity screen = Robolectric.buildActivity(AskMeActivity.class, start).setup().get();

        TextView title = screen.findViewById(R.id.questTitle_askmeact);
        assertEquals("How was it?", title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.smileysLinear_askmeact).getVisibility());
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.progBarText_askmeact)).getText().toString());

        screen.findViewById(R.id.smiley3_askmeact).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper();

        assertEquals("Come back?", title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.thumbLinear_askmeact).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.smileysLinear_askmeact).getVisibility());
    }
}
