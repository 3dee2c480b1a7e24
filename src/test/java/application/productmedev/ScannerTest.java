/*
 * Logs in from LoginActivity through each scanner activity, both of which must return "shop1:pw12"
 * as their result. For the QR scanner the test builds a camera preview frame from a real QR code
 * and feeds it in. For the NFC scanner it delivers an NDEF text record as a new intent. In both
 * cases returnToLogin hands the scanner's result back to the login screen and checks that
 * DeviceLogIn received that user and the encrypted password.
 */
package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import RalvoNor.DeviceLoginRequest;

import application.helpers.EncryptionUtility;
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
import org.robolectric.android.controller.ActivityController;

/** QR and NFC scanners started from the login screen log in with the scanned "user:pass". */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private BackOffice server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Waits for the login button to be enabled so both scanner buttons are ready before the
        // tests click them.
        TestShop.fresh();
        server = BackOffice.cloud().reply("/api/GetDefaultPrefs", "{'prefs':[]}")
                .reply("/api/DeviceLogIn", "{'_ID':'u1','_UserName':'shop1','_CompanyID':'c1','_BranchID':'b1'}");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BackOffice.await(() -> login.LoginBtn.isEnabled());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hands the scanner's result back to the login screen, which must log in with it. */
    private void returnToLogin(Intent scanRequest, Activity scanner) throws Exception {
        // The scanner must already have finished with RESULT_OK before its result intent is passed
        // to the login screen's result handling.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(login).receiveResult(scanRequest, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        BackOffice.await(() -> !server.received("/api/DeviceLogIn").isEmpty());
        DeviceLoginRequest sent = new Gson().fromJson(server.received("/api/DeviceLogIn").get(0), DeviceLoginRequest.class);
        assertEquals("shop1", sent.UserName);
        assertEquals("pw12", EncryptionUtility.decrypt(sent.Password, EncryptionUtility.key));
    }

    @Test
    public void aQrCodeLogsIn() throws Exception {
        login.findViewById(R.id.qrCodeLoginBtn).performClick();
        // The intent the login screen started is reused both to build the scanner and, later, as
        // the request its result answers.
        Intent request = shadowOf(login).getNextStartedActivity();
        QrCodeScanner scanner = Robolectric.buildActivity(QrCodeScanner.class, request).setup().get();

        // The QR code is drawn at the scanner's own preview size, so the frame matches what it
        // expects to decode.
        int w = scanner.previewWidth, h = scanner.previewHeight;
        BitMatrix qr = new QRCodeWriter().encode("shop1:pw12", BarcodeFormat.QR_CODE, w, h);
        // NV21 is a full-size luminance plane followed by half as many chroma bytes; for example,
        // 4 by 2 gives 12 bytes, 8 of them luminance. Only luminance is written, black modules as
        // 0 and white as 255, and chroma is left at 0.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
        // The frame is fed in directly; no camera is involved, so null is passed.
        scanner.onPreviewFrame(nv21, null);

        returnToLogin(request, scanner);
    }

    @Test
    public void anNfcTagLogsIn() throws Exception {
        login.findViewById(R.id.nfcLoginBtn).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // setup() leaves the scanner resumed, so the tag arrives through newIntent as it would
        // with the activity in front.
        ActivityController<NfcScanner> scanner = Robolectric.buildActivity(NfcScanner.class, request).setup();

        // A text record tagged with language "en" that holds the same user:pass string as the QR
        // code.
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord(Locale.ENGLISH.getLanguage(), "shop1:pw12"));
        scanner.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));

        returnToLogin(request, scanner.get());
    }
}
