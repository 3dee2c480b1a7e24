/*
 * Turns a QR login message into a local broadcast for LoginActivity. The outer JSON is parsed as a
 * Message, and its data field as the encrypted payload. That payload is decrypted with the app
 * secret and the supplied IV, then parsed into credentials. Any missing piece ends processing
 * silently. The one exception is decrypted data that has a device ID but incomplete credentials,
 * which reports the command when reporting is requested.
 */
package application.helpers;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import application.asynctasks.CommandReportHelper;
import application.productmedev.LoginActivity;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import mqtt.Message;

public class QrLoginHelper {
    public static String QR_LOGIN = "QR_LOGIN";
    public static String QR_RESULT = "QR_RESULT";

    public static void handleQrLogin(String data) {
        // This parse runs outside the try, so malformed outer JSON throws out of this method to
        // the caller.
        Message message = new Gson().fromJson(data, Message.class);
        if (message == null || message.data == null || message.data.isJsonNull())
            return;

        try {
            QrLoginData qrLoginData = new Gson().fromJson(message.data, QrLoginData.class);
            // Decryption is attempted only when the ciphertext, the IV and the app secret are all
            // non-empty.
            if (qrLoginData == null || qrLoginData.encrypted == null || qrLoginData.encrypted.isEmpty() ||
                    qrLoginData.iv == null || qrLoginData.iv.isEmpty() || MyApplication.getSecret() == null || MyApplication.getSecret().isEmpty())
                return;

            String decrypted = EncryptionUtility.decryptWithIV(qrLoginData.encrypted, MyApplication.getSecret(), qrLoginData.iv);
           if (decrypted == null || decrypted.isEmpty())
               return;

            QrLoginDecryptedData qrLoginDecryptedData = new Gson().fromJson(decrypted, QrLoginDecryptedData.class);
            if (qrLoginDecryptedData == null || qrLoginDecryptedData.username == null || qrLoginDecryptedData.username.isEmpty() ||
                    qrLoginDecryptedData.password == null || qrLoginDecryptedData.password.isEmpty() || qrLoginDecryptedData.deviceID == null || qrLoginDecryptedData.deviceID.isEmpty()) {
                // For example, an empty username with deviceID "D1" sends a report for message.id.
                // With no deviceID, nothing is reported.
                if (qrLoginDecryptedData != null && qrLoginDecryptedData.deviceID != null && !qrLoginDecryptedData.deviceID.isEmpty()) {
                    if (message.shouldReport && message.id != null) {
                        new CommandReportHelper().execute(message.id, false, "unknown", qrLoginDecryptedData.deviceID, false);
                    }
                }
                return;
            }

            Intent intent = new Intent(LoginActivity.ReceiverIntent);
            intent.putExtra("message", QR_LOGIN);
            intent.putExtra("username", qrLoginDecryptedData.username);
            intent.putExtra("password", qrLoginDecryptedData.password);
            intent.putExtra("deviceId", qrLoginDecryptedData.deviceID);
            // commandId is added only when a report is requested, so the extra is absent
            // otherwise.
            if (message.shouldReport) {
                intent.putExtra("commandId", message.id);
            }
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // for LoginActivity.ReceiverIntent get the credentials.
            LocalBroadcastManager.getInstance(MyApplication.getAppCntx()).sendBroadcast(intent);

        } catch (Exception ex) {
        }
    }

}
