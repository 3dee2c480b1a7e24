package videoSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.instacart.library.truetime.TrueTime;

import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class TrueTimeInitializerTest {

    /**
     * The video-wall clock takes the time of an NTP server on this machine (one running 5 s ahead;
     * TrueTime keeps it for the rest of the process, so the shift is kept small).
     */
    @Test
    public void videoWallClockTakesItsTimeFromTheLocalNtpServer() throws Exception {
        long ahead = 5_000L;
        try (DatagramSocket ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> answerOnce(ntp, ahead));
            server.start();

            TrueTimeInitializer.init("127.0.0.1:" + ntp.getLocalPort());
            for (int i = 0; i < 100 && !TrueTime.isInitialized(); i++) Thread.sleep(50);

            assertTrue(TrueTime.isInitialized());
            assertEquals(System.currentTimeMillis() + ahead, TrueTime.now().getTime(), 1000);
        }
    }

    /** A minimal SNTP server: one reply, its clock shifted by offsetMs. */
    private static void answerOnce(DatagramSocket socket, long offsetMs) {
        try {
            DatagramPacket request = new DatagramPacket(new byte[48], 48);
            socket.receive(request);
            ByteBuffer reply = ByteBuffer.allocate(48);
            reply.put(0, (byte) 0x1C).put(1, (byte) 1);                     // LI 0, version 3, server; stratum 1
            reply.putLong(24, ByteBuffer.wrap(request.getData()).getLong(40)); // originate = client's transmit
            long now = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMs).ntpValue();
            reply.putLong(32, now).putLong(40, now);                          // receive, transmit
            socket.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
        } catch (Exception ignored) {
        }
    }
}
