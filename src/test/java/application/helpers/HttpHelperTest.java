/*
 * Runs a JDK HttpServer on loopback with an echo, a failing and a gzip endpoint, and checks the
 * status and body that HttpHelper.makeHttpRequest returns for each and for a refused connection. A
 * fresh server is started before each test and stopped after it.
 */
package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpHelper against a real HTTP server on this machine. */
public class HttpHelperTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the bound port once the
        // server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            byte[] out = ("got:" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the reply, so the client reads a fixed-length
            // body.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/fail", ex -> {
            // The error endpoint still sends a body, so the test can check that it is read back
            // from the failing response.
            byte[] out = "{\"error\":\"no\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/zip", ex -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer before buf.size() is read, or the client
            // would get a truncated stream.
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write("packed\nreply".getBytes(StandardCharsets.UTF_8));
            }
            // Headers must be added before sendResponseHeaders, which sends them.
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, buf.size());
            try (OutputStream os = ex.getResponseBody()) {
                buf.writeTo(os);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stops at once, with no grace delay, so the port is free for the next test.
        server.stop(0);
    }

    @Test
    public void postSendsTheBodyAndReturnsTheReply() {
        HttpResponse r = HttpHelper.makeHttpRequest(base + "/echo", "POST", null, "{\"a\":1}", 2000, 2000);
        assertEquals(200, r.getStatusCode());
        assertEquals("got:{\"a\":1}", r.getResponseBody());
    }

    @Test
    public void anErrorStatusReturnsTheErrorBody() {
        HttpResponse r = HttpHelper.makeHttpRequest(base + "/fail", "GET", null, null, 2000, 2000);
        assertEquals(500, r.getStatusCode());
        assertEquals("{\"error\":\"no\"}", r.getResponseBody());
    }

    @Test
    public void aGzipReplyIsUnpackedAndItsLinesJoined() {
        HttpResponse r = HttpHelper.makeHttpRequest(base + "/zip", "GET", null, null, 2000, 2000);
        assertEquals(200, r.getStatusCode());
        // Lines are joined with no separator, so "packed\nreply" comes back as "packedreply".
        assertEquals("packedreply", r.getResponseBody());
    }

    @Test
    public void aRefusedConnectionGivesMinusOneAndNoBody() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there and the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpResponse r = HttpHelper.makeHttpRequest("http://127.0.0.1:" + port + "/x", "GET", null, null, 2000, 2000);
        // A failure to connect gives status -1 and a null body rather than an exception.
        assertEquals(-1, r.getStatusCode());
        assertNull(r.getResponseBody());
    }
}
