package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import RalvoNor.DeviceLoginRequest;

import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.TestDbs;
import application.productme.R;
import application.servicehandlers.BackOffice;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The password typed at login, kept encrypted as the server returns it, unlocks protection mode. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionPasswordTest {

    private static final String PASSWORD = "s3cret pass";
    private BackOffice server;
    private String stored;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        MyApplication.setPmUser(null);
        // The stand-in back office (cloud API on 127.0.0.1:8090) knows the user's password in the
        // shared encoding and returns it with the user.
        stored = EncryptionUtility.encrypt(PASSWORD, EncryptionUtility.key);
        server = BackOffice.cloud().reply("/api/DeviceLogIn",
                "{\"_ID\":\"u1\",\"_UserName\":\"shop1\",\"_Password\":\"" + stored + "\"}");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        TestDbs.reset();
    }

    /** The person logs in at the login screen as shop1 with the password. */
    private static void logInAtTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.BranchText)).setText("shop1");
        ((EditText) login.findViewById(R.id.LoginPass)).setText(PASSWORD);
        login.findViewById(R.id.LoginBtn).performClick();
    }

    /** Protection mode's screen, opened in that mode. */
    private static ProtectionModeActivity protectionModeScreen() {
        Prefs.setPref(PDec.Mode.MODE, PDec.Mode.PROTECTION);
        ProtectionModeActivity screen = Robolectric.buildActivity(ProtectionModeActivity.class).setup().get();
        shadowOf(screen).getNextStartedActivity();
        return screen;
    }

    private static void unlockWith(ProtectionModeActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.ProtectionPassBox)).setText(password);
        screen.findViewById(R.id.UnlockProtectionBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePasswordGivenAtLoginUnlocksProtectionModeAndAWrongOneDoesNot() throws Exception {
        logInAtTheScreen();

        long end = System.currentTimeMillis() + 20000;
        while (MyApplication.getPmUser() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("u1", MyApplication.getPmUser()._ID);
        // Only the encrypted form travels, the same text the server keeps.
        String sent = new Gson().fromJson(server.received("/api/DeviceLogIn").get(0), DeviceLoginRequest.class).Password;
        assertNotEquals(PASSWORD, sent);
        assertEquals(stored, sent);

        ProtectionModeActivity screen = protectionModeScreen();

        unlockWith(screen, "s3cret");
        assertEquals(PDec.Mode.PROTECTION, PDec.Mode.getMode());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Wrong Password. Try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        unlockWith(screen, PASSWORD + " ");
        assertEquals(PDec.Mode.UNLOCKED, PDec.Mode.getMode());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void anEmptyEntryDoesNotUnlockWhenTheUserHasNoPassword() throws Exception {
        // The back office returns the user without a password.
        server.reply("/api/DeviceLogIn", "{\"_ID\":\"u1\",\"_UserName\":\"shop1\"}");
        logInAtTheScreen();
        BackOffice.await(() -> MyApplication.getPmUser() != null);
        assertNull(MyApplication.getPmUser()._Password);

        ProtectionModeActivity screen = protectionModeScreen();

        unlockWith(screen, "");
        assertEquals(PDec.Mode.PROTECTION, PDec.Mode.getMode());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Wrong Password. Try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
