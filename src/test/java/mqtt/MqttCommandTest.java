package mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import application.helpers.PDec;
import application.productmedev.MainActivity;
import application.productmedev.MyApplication;
import application.productmedev.TestShop;
import application.servicehandlers.BackOffice;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A remote command through mosquitto on 127.0.0.1 (stubs/mosquitto.conf: websockets on 9001 for the
 * app, plain MQTT on 1883 for the back office): the device subscribes to its topics, runs the command
 * and reports the result to the back office.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttCommandTest {

    private BackOffice server;
    private MqttClient office;
    private String topic;

    @After
    public void tearDown() throws Exception {
        MqttHelper.inst().disconnect();
        MqttHelper.inst = null;
        if (office != null) {
            office.publish(topic, new byte[0], 1, true); // clears the retained command
            office.disconnect();
        }
        if (server != null) server.stop();
    }

    /**
     * A logged-in device with the MQTT service to bind, and the back office's unlock command cmd-1
     * retained on the device's topic, so the device gets it as soon as its subscription is made.
     */
    private Application deviceWithARetainedUnlock() throws Exception {
        TestShop.loggedIn();
        MyApplication.getPmUser()._CompanyID = "T-" + System.nanoTime(); // topics of this run only
        server = BackOffice.cloud().reply("/api/reportCommandResult", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));

        topic = "client/pme/company/" + MyApplication.getPmUser()._CompanyID.toLowerCase() + "/device/d1/unlock";
        office = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        office.connect();
        MqttMessage cmd = command("cmd-1", 1000);
        cmd.setRetained(true);
        office.publish(topic, cmd);
        return app;
    }

    @Test
    public void anUnlockPublishedToTheDeviceRunsAndIsReported() throws Exception {
        Application app = deviceWithARetainedUnlock();

        MqttHelper.inst().subscribeToCategory(MqttTopicsHelper.PME);
        BackOffice.await(() -> !server.received("/api/reportCommandResult").isEmpty());

        assertTrue(PDec.Mode.isUnlocked());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JSONObject report = new JSONObject(server.received("/api/reportCommandResult").get(0));
        assertEquals("cmd-1", report.getString("commandId"));
        assertEquals("d1", report.getString("deviceId"));
        assertEquals("success", report.getString("result"));
    }

    @Test
    public void aRepeatedTimestampAndAnUnknownCommandAreReportedAsErrors() throws Exception {
        TestShop.loggedIn();
        server = BackOffice.cloud().reply("/api/reportCommandResult", "true");
        String device = "client/pme/company/c1/device/d1/";
        MqttMessageHandler.HandleMessage(device + "unlock", command("a", 2000));
        MqttMessageHandler.HandleMessage(device + "unlock", command("b", 2000));
        MqttMessageHandler.HandleMessage(device + "dance", command("c", 3000));
        BackOffice.await(() -> server.received("/api/reportCommandResult").size() == 3);

        Map<String, String> results = new HashMap<>();
        for (String body : server.received("/api/reportCommandResult")) {
            JSONObject r = new JSONObject(body);
            results.put(r.getString("commandId"), r.getString("result") + " " + r.optString("error"));
        }
        assertEquals("success ", results.get("a"));
        assertEquals("error unknown", results.get("b"));
        assertEquals("error notSupported", results.get("c"));
    }

    @Test
    public void aDisconnectUnbindsTheServiceAndANewSubscriptionStillGetsCommands() throws Exception {
        Application app = deviceWithARetainedUnlock();
        MqttHelper.inst().subscribeToCategory(MqttTopicsHelper.PME);
        BackOffice.await(() -> server.received("/api/reportCommandResult").size() == 1);

        MqttHelper.inst().disconnect();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The discarded client is gone; a new subscription connects again and gets the next command.
        MqttMessage next = command("cmd-2", 2000);
        next.setRetained(true);
        office.publish(topic, next);
        MqttHelper.inst().subscribeToCategory(MqttTopicsHelper.PME);
        BackOffice.await(() -> server.received("/api/reportCommandResult").size() == 2);
        JSONObject report = new JSONObject(server.received("/api/reportCommandResult").get(1));
        assertEquals("cmd-2", report.getString("commandId"));
        assertEquals("success", report.getString("result"));
    }

    private static MqttMessage command(String id, long timestamp) {
        return new MqttMessage(("{'id':'" + id + "','timestamp':'" + timestamp + "','data':{},'shouldReport':true}").getBytes());
    }
}
