/*
 * Checks the password screen against the loopback cloud API. setUp puts user shop1 with encrypted
 * password old1 in Session, clears MyApplication's user, starts the back office and opens the
 * screen. change() sets the reply, fills the three boxes, clicks, waits for the button to
 * reappear, and returns the password Session holds afterwards, decrypted, so each test compares it
 * with old1 or new12.
 */
package application.servicehandlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import RalvoNor.ChangeClientPasswordRequest;

import android.view.View;
import android.widget.EditText;

import application.classlib.PmUser;
import application.helpers.EncryptionUtility;
import application.helpers.Session;
import application.library.TestDbs;
import application.productme.R;
import application.productmedev.ChangePassActivity;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The password screen asks the cloud API to change the password and keeps the new one only if it agreed. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private BackOffice server;
    private ChangePassActivity screen;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        PmUser user = new PmUser();
        user._ID = "u1";
        user._UserName = "shop1";
        user._Password = EncryptionUtility.encrypt("old1", EncryptionUtility.key);
        Session.setPmuser(user);
        // Leaves the user only in Session.
        MyApplication.setPmUser(null);
        server = BackOffice.cloud();
        screen = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }

    private String change(String reply) throws Exception {
        server.reply("/api/ChangeClientPassword", reply);
        ((EditText) screen.findViewById(R.id.OldPassBox)).setText("old1");
        ((EditText) screen.findViewById(R.id.NewPassBox)).setText("new12");
        ((EditText) screen.findViewById(R.id.ConfirmPassBox)).setText("new12");
        screen.ChangePassBtn.performClick();
        // The button is visible again once the request has finished, whether the change was
        // accepted or refused.
        BackOffice.await(() -> screen.ChangePassBtn.getVisibility() == View.VISIBLE);
        return EncryptionUtility.decrypt(Session.getPmuser()._Password, EncryptionUtility.key);
    }

    @Test
    public void anAcceptedChangeKeepsTheNewPassword() throws Exception {
        assertEquals("new12", change("true"));

        // The posted body is JSON for ChangeClientPasswordRequest, with both passwords encrypted
        // under EncryptionUtility.key.
        ChangeClientPasswordRequest sent = new Gson().fromJson(server.received("/api/ChangeClientPassword").get(0),
                ChangeClientPasswordRequest.class);
        assertEquals("shop1", sent.UserName);
        assertEquals("old1", EncryptionUtility.decrypt(sent.OldPassword, EncryptionUtility.key));
        assertEquals("new12", EncryptionUtility.decrypt(sent.NewPassword, EncryptionUtility.key));
    }

    @Test
    public void aRefusedChangeKeepsTheOldPassword() throws Exception {
        // A reply of false must leave old1 and show the refusal message.
        assertEquals("old1", change("false"));

        assertEquals("Password did not changed. Try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
