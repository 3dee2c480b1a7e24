package application.servicehandlers;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import application.productme.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A back office on loopback for the tests: replies per path (200, or 404 for unknown paths) and
 * keeps the bodies it received.
 */
public class BackOffice {

    public final HttpServer server;
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    public BackOffice(int port) throws Exception {
        HttpServer s = null;
        // Another test run may hold the fixed port for a moment.
        for (int i = 0; s == null; i++) {
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (i > 1800) throw e;
                Thread.sleep(100);
            }
        }
        server = s;
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            byte[] out = replies.get(path);
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    /** The cloud API: the port of R.string.ServerUrl. */
    public static BackOffice cloud() throws Exception {
        return new BackOffice(URI.create(RuntimeEnvironment.getApplication().getString(R.string.ServerUrl)).getPort());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public BackOffice reply(String path, String body) {
        return reply(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public BackOffice reply(String path, byte[] body) {
        replies.put(path, body);
        return this;
    }

    public List<String> received(String path) {
        return received.getOrDefault(path, new ArrayList<>());
    }

    /** The fields of a form post. */
    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return m;
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets posted work start, waits for the serial AsyncTasks queued so far, then delivers their results. */
    public static void drainTasks() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("timed out", done.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
