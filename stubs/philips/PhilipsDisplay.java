// Stand-in for the Philips professional display's control service (SICP-style frames over TCP),
// standalone, not part of the app. Run: java stubs/philips/PhilipsDisplay.java [port]  (default 5000,
// the port elraRa.TcpClient names; listens on 127.0.0.1 only).
// Frame: [length, control, group, data..., xor of all previous bytes]. Each connection carries one
// frame and gets one reply frame whose data is [command, 0x06 ACK] (0x15 NACK on a bad frame).
// A frame without data (the app sends its version query, reboot, mute and orientation requests in
// this form) is answered as the version query: command 0xA2, which marks a Philips model.
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PhilipsDisplay {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Philips display stand-in on 127.0.0.1:" + port);
            while (true) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    byte[] frame = readFrame(s.getInputStream());
                    if (frame == null) continue;
                    byte[] reply = answer(frame);
                    OutputStream out = s.getOutputStream();
                    out.write(reply);
                    out.flush();
                    System.out.println("got " + hex(frame) + " -> " + hex(reply));
                } catch (Exception e) {
                    System.out.println("connection failed: " + e);
                }
            }
        }
    }

    static byte[] readFrame(InputStream in) throws Exception {
        int len = in.read();
        if (len < 4) return null;
        byte[] frame = new byte[len];
        frame[0] = (byte) len;
        for (int off = 1; off < len; ) {
            int n = in.read(frame, off, len - off);
            if (n < 0) return null;
            off += n;
        }
        return frame;
    }

    static byte[] answer(byte[] frame) {
        byte xor = 0;
        for (int i = 0; i < frame.length - 1; i++) xor ^= frame[i];
        boolean ok = xor == frame[frame.length - 1];
        byte command = frame.length > 4 ? frame[3] : (byte) 0xA2;
        return build(frame[1], frame[2], new byte[]{command, (byte) (ok ? 0x06 : 0x15)});
    }

    static byte[] build(byte control, byte group, byte[] data) {
        byte[] m = new byte[data.length + 4];
        m[0] = (byte) m.length;
        m[1] = control;
        m[2] = group;
        System.arraycopy(data, 0, m, 3, data.length);
        for (int i = 0; i < m.length - 1; i++) m[m.length - 1] ^= m[i];
        return m;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString().trim();
    }
}
