// Stand-in for another player device on the shop's network (not part of the app): it takes the UDP
// datagrams that reach its port 8888 (NetworkConfig.udpPort) and writes each as a line to a file,
// or sends one datagram, e.g. a pick-up message, as a broadcast.
//   java stubs/lan/Peer.java listen FILE [PORT]
//   java stubs/lan/Peer.java send ADDRESS MESSAGE [PORT]
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Peer {
    public static void main(String[] a) throws Exception {
        if (a[0].equals("send")) {
            byte[] b = a[2].getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket s = new DatagramSocket()) {
                s.setBroadcast(true);
                s.send(new DatagramPacket(b, b.length, InetAddress.getByName(a[1]), a.length > 3 ? Integer.parseInt(a[3]) : 8888));
            }
            System.out.println("sent to " + a[1] + ": " + a[2]);
            return;
        }
        try (DatagramSocket s = new DatagramSocket(a.length > 2 ? Integer.parseInt(a[2]) : 8888);
             PrintStream out = new PrintStream(new FileOutputStream(a[1], true), true, StandardCharsets.UTF_8)) {
            byte[] buf = new byte[15000];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " from " + p.getAddress().getHostAddress()
                        + ": " + new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            }
        }
    }
}
