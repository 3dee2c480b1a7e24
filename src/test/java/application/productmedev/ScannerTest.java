package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import RalvoNor.DeviceLoginRequest;

import application.classlib.PmUser;
import application.helpers.EncryptionUtility;
import application.helpers.Session;
import application.servicehandlers.BackOffice;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The QR and NFC scanners, fed as the device's camera and NFC service feed them, log in with the
 * scanned "user:pass" and pick the device whose code was scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private BackOffice server;

    @Before
    public void setUp() throws Exception {
        TestShop.fresh();
        server = BackOffice.cloud().reply("/api/GetDefaultPrefs", "{'prefs':[]}")
                .reply("/api/DeviceLogIn", "{'_ID':'u1','_UserName':'shop1','_CompanyID':'c1','_BranchID':'b1'}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BackOffice.await(() -> login.LoginBtn.isEnabled());
        return login;
    }

    /** Hands the scanner's result back to the login screen, which must log in with it. */
    private void returnToLogin(LoginActivity login, Intent scanRequest, Activity scanner) throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(login).receiveResult(scanRequest, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        BackOffice.await(() -> !server.received("/api/DeviceLogIn").isEmpty());
        DeviceLoginRequest sent = new Gson().fromJson(server.received("/api/DeviceLogIn").get(0), DeviceLoginRequest.class);
        assertEquals("shop1", sent.UserName);
        assertEquals("pw12", EncryptionUtility.decrypt(sent.Password, EncryptionUtility.key));
    }

    @Test
    public void aQrCodeLogsIn() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.qrCodeLoginBtn).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        QrCodeScanner scanner = Robolectric.buildActivity(QrCodeScanner.class, request).setup().get();
        // the window's surface is made, so the preview starts; the camera then delivers a frame
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scanner.findViewById(R.id.qrPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);

        int w = scanner.previewWidth, h = scanner.previewHeight;
        BitMatrix qr = new QRCodeWriter().encode("shop1:pw12", BarcodeFormat.QR_CODE, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
        assertTrue(shadowOf(scanner.camera).isPreviewing());
        shadowOf(scanner.camera).invokePreviewCallback(nv21);

        returnToLogin(login, request, scanner);
    }

    @Test
    public void anNfcTagLogsIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        LoginActivity login = login();
        login.findViewById(R.id.nfcLoginBtn).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        ActivityController<NfcScanner> scanner = Robolectric.buildActivity(NfcScanner.class, request).setup();

        // the NFC service fills in the foreground-dispatch intent the scanner registered
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord(Locale.ENGLISH.getLanguage(), "shop1:pw12"));
        shadowOf(NfcAdapter.getDefaultAdapter(scanner.get())).getIntent().send(scanner.get(), 0,
                new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        scanner.newIntent(shadowOf(scanner.get()).getNextStartedActivity());

        returnToLogin(login, request, scanner.get());
    }

    @Test
    public void aScannedCodePicksItsDeviceAndAnUnknownOneNothing() throws Exception {
        PmUser user = new PmUser();
        user._ID = "u1";
        user._BranchID = "b1";
        Session.setPmuser(user);
        server.reply("/api/GetDevicesWithDetails", "{'_Devices':["
                + "{'_ID':'d1','_Name':'Alpha','_Code':'A1','_SpotName':'Door','_PositionNo':1},"
                + "{'_ID':'d2','_Name':'Beta','_Code':'B7','_SpotName':'Window','_PositionNo':2}],'_PairedDevices':[]}");
        SelectDeviceActivity screen = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        BackOffice.await(() -> screen.StartBtn.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.qrCodeSelectDeviceBtn).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("scannerResult", "ZZ-9"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        screen.findViewById(R.id.qrCodeSelectDeviceBtn).performClick();
        request = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("scannerResult", "B7"));
        assertEquals("Place the device in Spot: Window, at position: 2",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
