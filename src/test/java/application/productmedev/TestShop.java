package application.productmedev;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.EncryptionUtility;
import application.helpers.HandleMessages;
import application.helpers.Session;
import application.library.TestDbs;

/** Shared fixture of the component tests: a fresh database and, if asked, a logged-in device. */
public class TestShop {

    public static final String PASSWORD = "pw12";

    public static void fresh() throws Exception {
        TestDbs.reset();
        HandleMessages.sync = null;
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
        MyApplication.mPlayer = null;
    }

    /** A branch user with PASSWORD and a chosen device, as after login and device selection. */
    public static void loggedIn() throws Exception {
        fresh();
        PmUser user = new PmUser();
        user._ID = "u1";
        user._UserName = "shop1";
        user._CompanyID = "c1";
        user._BranchID = "b1";
        user._Password = EncryptionUtility.encrypt(PASSWORD, EncryptionUtility.key);
        Device device = new Device();
        device._ID = "d1";
        device._Name = "Player";
        Session.setPmuser(user);
        Session.setDevice(device);
    }
}
