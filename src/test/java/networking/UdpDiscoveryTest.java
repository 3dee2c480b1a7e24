/*
 * Three helper HTTP servers play local servers: two answer the ping with "IamAlive" and report 3
 * and 1 connected clients, and one answers "Restarting". Each address is announced over UDP until
 * UdpDiscovery lists it. UpdateServerAddresses must then drop the server that is not alive.
 * ServerLib.checkBestServer must choose the one with the fewest clients, and a Login must post its
 * deviceLogin to that server. tearDown clears the singleton's address list and the chosen server,
 * and resets the user and device.
 */
package networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import RalvoNor.DeviceLoginRequest;

import application.classlib.PmUser;
import application.library.TestDbs;
import application.productmedev.MyApplication;
import application.servicehandlers.BackOffice;
import application.servicehandlers.Login;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local servers announce themselves over UDP; the device keeps the live ones and uses the least busy. */
@RunWith(RobolectricTestRunner.class)
public class UdpDiscoveryTest {

    private BackOffice busy, idle, down;

    /**
     * The status reply reports the helper's own base address as its ip, so the test can compare
     * the chosen server against base().
     */
    private static BackOffice server(String ping, int clients) throws Exception {
        BackOffice s = new BackOffice(0).reply("/ping", ping);
        return s.reply("/getServerStatus", "{'ip':'" + s.base() + "','numOfConnectedClients':" + clients + "}");
    }

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
        PmUser user = new PmUser();
        user._ID = "u1";
        user._CompanyID = "c1";
        user._BranchID = "b1";
        MyApplication.setPmUser(user);
        busy = server("IamAlive", 3);
        idle = server("IamAlive", 1);
        down = server("Restarting", 0);
    }

    @After
    public void tearDown() {
        UdpDiscovery.getInstance().serverAddresses.clear();
        ProductMeService.bestServerAddress = null;
        busy.stop();
        idle.stop();
        down.stop();
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }

    /** Repeats the announcement as a server does, until the listener has taken it in. */
    private static void announce(String url) throws Exception {
        byte[] msg = ("@PmServerAddress_" + url).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket out = new DatagramSocket()) {
            // The listener may not be open yet and UDP gives no delivery guarantee, so the
            // datagram is resent every 50 ms. After 200 tries, about 10 s, the test fails with
            // "not heard".
            for (int i = 0; !UdpDiscovery.getInstance().serverAddresses.contains(url); i++) {
                assertTrue("not heard", i < 200);
                // The message is "@PmServerAddress_" followed by the URL, sent to the loopback
                // address on the app's discovery port.
                out.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0.1"), NetworkConfig.udpPort));
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void theLeastBusyLiveServerServesTheDevice() throws Exception {
        announce(busy.base());
        announce(idle.base());
        announce(down.base());

        UdpDiscovery.getInstance().UpdateServerAddresses();
        // The test polls for the removal, allowing up to about 10 s for the non-alive server to
        // leave the list.
        for (int i = 0; UdpDiscovery.getInstance().serverAddresses.contains(down.base()); i++) {
            assertTrue("still listed", i < 200);
            Thread.sleep(50);
        }
        // The two that remain are busy and idle.
        assertEquals(2, UdpDiscovery.getInstance().serverAddresses.size());

        // idle wins because it reports 1 connected client against busy's 3.
        assertTrue(ServerLib.checkBestServer());
        assertEquals(idle.base(), ProductMeService.bestServerAddress.ip);
        // The status request was sent as a form that carried a token field.
        assertNotNull(BackOffice.form(idle.received("/getServerStatus").get(0)).get("token"));
        // This shows that down was pinged, so its "Restarting" reply is what removed it.
        assertFalse(down.received("/ping").isEmpty());

        new Login(null).execute("shop1", "secret");
        BackOffice.await(() -> !idle.received("/deviceLogin").isEmpty());
        Map<String, String> form = BackOffice.form(idle.received("/deviceLogin").get(0));
        // The login form is sent with noToken=true, and its data field holds a DeviceLoginRequest
        // as JSON.
        assertEquals("true", form.get("noToken"));
        assertEquals("shop1", new Gson().fromJson(form.get("data"), DeviceLoginRequest.class).UserName);
    }
}
