package application.productmedev;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the text of an NFC tag (NDEF text or text/plain record) while in front and returns it as
 * "scannerResult", like QrCodeScanner.
 */
public class NfcScanner extends Activity {

    NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nfc_scanner);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            ((TextView) findViewById(R.id.nfcScannerText)).setText("NFC is not available or turned off");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            Intent intent = new Intent(this, NfcScanner.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, 0), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) return;
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                String text = readText(record);
                if (text != null && !text.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra("scannerResult", text));
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * NDEF text: status byte (bit 7 = UTF-16, bits 0-5 = language code length), language, text.
     */
    static String readText(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            int langLength = payload[0] & 0x3F;
            if (1 + langLength > payload.length) return null;
            return new String(payload, 1 + langLength, payload.length - 1 - langLength,
                    (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        }
        if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA && "text/plain".equals(new String(record.getType(), StandardCharsets.US_ASCII))) {
            return new String(payload, StandardCharsets.UTF_8);
        }
        return null;
    }
}
