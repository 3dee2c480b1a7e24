/*
 * Runs a QR login end to end under Robolectric. The device side uses a real MqttService bound
 * through Robolectric, and the office side uses a plain Paho client. Once the login screen shows
 * the token that BackOffice issued, the test encrypts a login with a key taken from the token's
 * secret. It publishes the login as a retained message on the token's topic and waits for
 * SelectDeviceActivity. Teardown disconnects and clears the MqttHelper singleton and the
 * GenerateQrLogin flag, so a later login screen starts from scratch.
 */
package application.productmedev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import application.asynctasks.GenerateQrLogin;
import application.helpers.EncryptionUtility;
import application.servicehandlers.BackOffice;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mqtt.MqttHelper;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import RalvoNor.DeviceLoginRequest;

import com.google.gson.Gson;

/**
 * QR login through mosquitto on 127.0.0.1 (stubs/mosquitto.conf): the login screen shows a token;
 * the back office, once a phone has scanned it, publishes the login encrypted with the token's
 * secret on client/pme/login-token/<token>; the screen logs in with it and opens that device.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    private BackOffice server;

    /**
     * The static helper and flag survive between tests in the same process, so both are reset
     * here.
     */
    @After
    public void tearDown() throws Exception {
        MqttHelper.inst().disconnect();
        MqttHelper.inst = null;
        if (server != null) server.stop();
        GenerateQrLogin.running = false;
    }

    @Test
    public void theLoginPublishedForTheShownTokenLogsInAndOpensItsDevice() throws Exception {
        TestShop.fresh();
        // A token unique to each run keeps an earlier run's retained message, which sits on a
        // different topic, from being delivered to this screen.
        String token = "T" + System.nanoTime(), secret = "S-" + token;
        server = BackOffice.cloud().reply("/api/GetDefaultPrefs", "{'prefs':[]}")
                .reply("/api/issueLoginToken", "{'token':'" + token + "','secret':'" + secret + "'}")
                .reply("/api/DeviceLogIn", "{'_ID':'u1','_UserName':'shop1','_CompanyID':'c1','_BranchID':'b1'}");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers bindService for MqttService with the binder of a real service
        // instance, so the Paho Android client on the login screen can connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView label = screen.findViewById(R.id.tokenLabel);
        // The label shows the token only after the screen has fetched it from issueLoginToken.
        BackOffice.await(() -> token.equals(label.getText().toString()));

        // Sixteen bytes is the AES block size; the same IV is sent Base64-encoded with the
        // message.
        byte[] iv = new byte[16];
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the SHA-256 digest of the secret's UTF-8 bytes, which is 32 bytes and so
        // gives AES-256 in CBC mode with PKCS5 padding.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(secret.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        // The encrypted login holds the username, password and device id the screen must act on.
        String login = Base64.getEncoder().encodeToString(aes.doFinal(
                "{'username':'shop1','password':'pw12','deviceID':'d1'}".getBytes(StandardCharsets.UTF_8)));
        MqttClient office = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        office.connect();
        // QoS 1 with retained true keeps the message on the broker, so the screen still receives
        // it if it subscribes after the publish.
        office.publish("client/pme/login-token/" + token, ("{'id':'qr-1','data':{'encrypted':'" + login + "','iv':'"
                + Base64.getEncoder().encodeToString(iv) + "'},'shouldReport':false}").getBytes(StandardCharsets.UTF_8), 1, true);

        // Other activities may start first, so this waits until the next started one is
        // SelectDeviceActivity.
        BackOffice.await(() -> shadowOf(screen).peekNextStartedActivity() != null
                && shadowOf(screen).peekNextStartedActivity().getComponent().getClassName().endsWith("SelectDeviceActivity"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("d1", next.getStringExtra("qrLoginDeviceId"));
        DeviceLoginRequest sent = new Gson().fromJson(server.received("/api/DeviceLogIn").get(0), DeviceLoginRequest.class);
        assertEquals("shop1", sent.UserName);
        // The screen sends the password encrypted with EncryptionUtility's key; decrypting it must
        // give back pw12.
        assertEquals("pw12", EncryptionUtility.decrypt(sent.Password, EncryptionUtility.key));
        assertEquals("u1", MyApplication.getPmUser()._ID);
        office.publish("client/pme/login-token/" + token, new byte[0], 1, true); // clears the retained login
        office.disconnect();
    }
}
