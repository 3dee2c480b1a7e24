/*
 * Checks that a pick-up message from another player, received over UDP for a device listed in a
 * pick-up campaign app, becomes a JavaScript call on the campaign web view. The campaign has one
 * app of UI type 5 listing device shelf-7. initPickUp and then setUpPickUp prepare it, and
 * UdpDiscovery is created before anything is sent. The packet built by PickUpHelper goes to
 * loopback on NetworkConfig.udpPort and is resent on every poll until the web view has loaded a
 * URL.
 */
package application.showme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import application.classlib.Apps.PickUp.PickUpHelper;
import application.library.models.Campaign;
import application.productmedev.CampaignActivity;
import networking.NetworkConfig;
import networking.UdpDiscovery;

@RunWith(RobolectricTestRunner.class)
public class PickUpShowMeTest {

    @Test
    public void pickUpFromAnotherPlayerReachesTheCampaignPageAsTheJsCall() throws Exception {
        CampaignActivity activity = ShowMeTestCampaign.campaignActivity();
        Campaign campaign = ShowMeTestCampaign.withApp(5, "{\"IsPlayer\":true,\"Devices\":[{\"ID\":\"shelf-7\"}]}");
        PickUpShowMe.getInst().initPickUp(campaign);
        PickUpShowMe.getInst().setUpPickUp(campaign);
        // Creates the discovery instance before any packet is sent.
        UdpDiscovery.getInstance();

        // what the picking-up player sends, here over loopback instead of the LAN broadcast
        byte[] packet = PickUpHelper.pickUpActionMessage("shelf-7").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket sender = new DatagramSocket()) {
            // await polls up to 100 times, 50 ms apart, so the packet is resent for about 5
            // seconds in case an early one arrives before anything is listening.
            assertTrue(ShowMeTestCampaign.await(() -> {
                try {
                    // A failed send is ignored, and the next poll tries again.
                    sender.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), NetworkConfig.udpPort));
                } catch (Exception ignored) {
                }
                return shadowOf(activity.webView).getLastLoadedUrl() != null;
            }));
        }
        // The device ID reaches the page quoted, as the argument of window._pushItem.
        assertEquals("javascript:window._pushItem(\"shelf-7\");", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
