package application.showme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import application.classlib.Apps.PickUp.PickUpHelper;
import application.classlib.Device;
import application.library.models.Campaign;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;
import networking.NetworkConfig;
import networking.UdpDiscovery;

@RunWith(RobolectricTestRunner.class)
public class PickUpShowMeTest {

    /** The shop's network at its edge: what the app broadcasts is kept, nothing leaves this machine. */
    @Implements(UdpDiscovery.class)
    public static class Lan {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static void broadcastUdpMessage(String packet) {
            sent.add(packet);
        }
    }

    @Test
    @Config(shadows = PickUpShowMeTest.Lan.class, instrumentedPackages = "networking") // its own sandbox: the others share UdpDiscovery's port
    public void aLiftedClientBroadcastsItsPickUpMessage() throws Exception {
        Lan.sent.clear();
        Device device = new Device();
        device._ID = "D9";
        MyApplication.setDevice(device);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShowMeTestCampaign.campaignActivity();
        Campaign campaign = ShowMeTestCampaign.withApp(5, "{\"IsPlayer\":false,\"Devices\":[]}");
        PickUpShowMe.getInst().initPickUp(campaign);
        PickUpShowMe.getInst().setUpPickUp(campaign);

        // at rest on the shelf, then lifted and tilted
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float[] v : new float[][]{{0f, 0f, 9.81f}, {0f, 0f, 9.81f}}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(v).setTimestamp(1).build());
        }
        assertTrue(Lan.sent.isEmpty());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0.4f, 3.1f, 10.6f}).setTimestamp(2).build());

        assertEquals(List.of("@PICK_UP_MESSAGE@_{\"id\":\"D9\",\"jsFunc\":\"window._pushItem\"}"), Lan.sent);
    }

    @Test
    public void pickUpFromAnotherPlayerReachesTheCampaignPageAsTheJsCall() throws Exception {
        CampaignActivity activity = ShowMeTestCampaign.campaignActivity();
        Campaign campaign = ShowMeTestCampaign.withApp(5, "{\"IsPlayer\":true,\"Devices\":[{\"ID\":\"shelf-7\"}]}");
        PickUpShowMe.getInst().initPickUp(campaign);
        PickUpShowMe.getInst().setUpPickUp(campaign);
        UdpDiscovery.getInstance();

        // what the picking-up player sends, here over loopback instead of the LAN broadcast
        byte[] packet = PickUpHelper.pickUpActionMessage("shelf-7").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket sender = new DatagramSocket()) {
            assertTrue(ShowMeTestCampaign.await(() -> {
                try {
                    sender.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), NetworkConfig.udpPort));
                } catch (Exception ignored) {
                }
                return shadowOf(activity.webView).getLastLoadedUrl() != null;
            }));
        }
        assertEquals("javascript:window._pushItem(\"shelf-7\");", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
