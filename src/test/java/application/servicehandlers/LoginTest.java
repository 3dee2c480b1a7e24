/*
 * Checks login from the login screen: branch name and password are posted to DeviceLogIn, a
 * returned user with an _ID is kept in Session and the device list opens, and a user without _ID
 * is refused with an alert. setUp registers an empty default-prefs reply, opens the screen and
 * waits until the login button is enabled. Each test registers its DeviceLogIn reply before
 * calling logIn().
 */
package application.servicehandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import RalvoNor.DeviceLoginRequest;

import android.content.Intent;
import android.widget.EditText;

import application.helpers.EncryptionUtility;
import application.helpers.Session;
import application.library.TestDbs;
import application.productme.R;
import application.productmedev.LoginActivity;
import application.productmedev.MyApplication;
import application.productmedev.SelectDeviceActivity;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in from the login screen against the cloud API. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackOffice server;
    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
        server = BackOffice.cloud().reply("/api/GetDefaultPrefs", "{'prefs':[]}");
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tests click only after the login button has become enabled.
        BackOffice.await(() -> screen.LoginBtn.isEnabled());
    }

    @After
    public void tearDown() {
        server.stop();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }

    private void logIn() throws Exception {
        ((EditText) screen.findViewById(R.id.BranchText)).setText("shop1");
        ((EditText) screen.findViewById(R.id.LoginPass)).setText("pw12");
        screen.LoginBtn.performClick();
        // logIn returns once the login button is visible again, which the tests take as the end of
        // the request.
        BackOffice.await(() -> screen.LoginBtn.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aUserWithAnIdIsKeptAndTheDeviceListOpens() throws Exception {
        server.reply("/api/DeviceLogIn", "{'_ID':'u1','_UserName':'shop1','_CompanyID':'c1','_BranchID':'b1'}");

        logIn();

        DeviceLoginRequest sent = new Gson().fromJson(server.received("/api/DeviceLogIn").get(0), DeviceLoginRequest.class);
        assertEquals("shop1", sent.UserName);
        // The password is posted encrypted. Decrypting it with EncryptionUtility.key gives back
        // the typed "pw12".
        assertEquals("pw12", EncryptionUtility.decrypt(sent.Password, EncryptionUtility.key));
        assertEquals("u1", Session.getPmuser()._ID);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aUserWithoutIdIsRefused() throws Exception {
        // The reply has a user name but no _ID.
        server.reply("/api/DeviceLogIn", "{'_UserName':'shop1'}");

        logIn();

        // A refused login leaves no Session user and starts no activity.
        assertNull(Session.getPmuser());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Wrong UserName or Password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
