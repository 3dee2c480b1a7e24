/*
 * Sends each command to a service on localhost port 5000 over a new socket and returns the first
 * chunk of its reply, with a retry wrapper on top. The public running flag lets callers skip a
 * send while another one is in progress.
 */
package elraRa;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpClient {
    private static final String PHIL_TAG = "ElraRa";
    private static final String host = "localhost";
    private static final int port = 5000;
    private static final int READ_TIMEOUT_MS = 5000;
    /**
     * Set at the start of each send and cleared in sendMessage's finally, so between retry
     * attempts it already reads false.
     */
    public static volatile boolean running = false;

    /**
     * Sleeps after every failed attempt, the last included: four attempts at 2000 ms spend 8000 ms
     * asleep plus any read timeouts, and maxAttempts of 0 returns null without sending.
     */
    public static byte[] sendMessageWithRetry(byte[] message, int maxAttempts, long delayMillis) {
        running = true;

        for (int i = 0; i < maxAttempts; i++) {
            byte[] response = sendMessage(message);

            if (response != null) {
                return response; // Success, so we return
            }

            try {
                Thread.sleep(delayMillis); // Wait before the next attempt
            } catch (InterruptedException e) {
                // Ignored
            }
        }

        running = false;

        return null; // Failed after maxAttempts
    }

    /**
     * synchronized, so only one exchange with the service happens at a time.
     */
    public static synchronized byte[] sendMessage(byte[] message) {
        byte[] byteResponseCopied = null;

        running = true;

        try {
            Socket socket = new Socket(host, port);

            try {
                // A service that never answers fails this attempt instead of blocking the read.
                socket.setSoTimeout(READ_TIMEOUT_MS);
                OutputStream outputStream = socket.getOutputStream();
                InputStream inputStream = socket.getInputStream();
                byte[] buffer = new byte[256];

                outputStream.write(message);
                outputStream.flush();

                // A single read of at most 256 bytes: a longer or split reply is cut to what
                // arrives first, and end of stream (-1) or a timeout leaves the result null.
                int bytesRead = inputStream.read(buffer);

                if (bytesRead > 0) {
                    byteResponseCopied = new byte[bytesRead];
                    System.arraycopy(buffer, 0, byteResponseCopied, 0, bytesRead);
                }
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            // Connection, write and timeout failures all end here and yield null.
            Log.e(PHIL_TAG, "Exception occurred", e);
        }
        finally {

            running = false;
        }

        return byteResponseCopied;
    }
}
