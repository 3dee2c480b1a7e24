/*
 * Checks that the device-selection screen asks the cloud API for the devices of the logged-in
 * user's branch and lists them by display name, and that it shows an alert when no reply comes.
 * setUp puts a user of branch b1 into Session, clears MyApplication's user and device, and starts
 * a BackOffice cloud server. A test registers its reply before calling open(), because open()
 * builds the activity, which sends the request at once. tearDown stops the server and clears the
 * application state again.
 */
package application.servicehandlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import RalvoNor.GetDevicesWithDetailsRequest;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.Session;
import application.library.TestDbs;
import application.productme.R;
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

/** The device screen after login reads the branch's devices from the cloud API. */
@RunWith(RobolectricTestRunner.class)
public class GetDevicesTest {

    private BackOffice server;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        PmUser user = new PmUser();
        user._ID = "u1";
        user._BranchID = "b1";
        user._CompanyID = "c1";
        Session.setPmuser(user);
        // MyApplication's user and device are cleared here and again in tearDown, so no test
        // starts with another test's user or device.
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
        server = BackOffice.cloud();
    }

    @After
    public void tearDown() {
        server.stop();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }

    private SelectDeviceActivity open() throws Exception {
        SelectDeviceActivity screen = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        // open() returns only after the start button becomes visible, which these tests take as
        // the end of the device request.
        BackOffice.await(() -> screen.StartBtn.getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void theBranchDevicesAreListedByName() throws Exception {
        // The devices come unsorted and in mixed case ("beta", "Gamma", "Alpha"), one of them has
        // a code, and the one paired device points at d3.
        server.reply("/api/GetDevicesWithDetails", "{'_Devices':["
                + "{'_ID':'d2','_Name':'beta','_Code':'B7'},{'_ID':'d3','_Name':'Gamma'},{'_ID':'d1','_Name':'Alpha'}],"
                + "'_PairedDevices':[{'_ID':'p1','_Name':'TV','_PairedID':'d3'}]}");

        SelectDeviceActivity screen = open();

        // The recorded request body is parsed back to confirm that BranchID came from the Session
        // user's _BranchID.
        assertEquals("b1", new Gson().fromJson(server.received("/api/GetDevicesWithDetails").get(0),
                GetDevicesWithDetailsRequest.class).BranchID);
        ListAdapter shown = ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
        assertEquals(3, shown.getCount());
        // The expected names follow the list rules: case-insensitive order (Alpha, beta, Gamma), a
        // code shown in front as "(B7) - beta", and a paired device's name added after as "Gamma -
        // [ TV ]".
        assertEquals("Alpha", ((Device) shown.getItem(0))._DisplayName);
        assertEquals("(B7) - beta", ((Device) shown.getItem(1))._DisplayName);
        assertEquals("Gamma - [ TV ]", ((Device) shown.getItem(2))._DisplayName);
    }

    @Test
    public void noReplyShowsAnError() throws Exception {
        // No reply was registered for the device path, so the request gets no answer and the
        // screen has to show the error alert.
        open();

        assertEquals("Server not responding. Try later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
