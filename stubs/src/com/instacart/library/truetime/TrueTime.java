// Stand-in for the TrueTime library (com.instacart.library.truetime), which no registry here serves:
// the members the app calls, doing a real SNTP query through commons-net's NTPUDPClient.
// The host may be given as "host" (port 123) or "host:port". It logs the offset it took (tag TrueTime).
package com.instacart.library.truetime;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile long serverTimeAtAnchor;
    private static volatile long anchorNanos;
    private static volatile boolean initialized;

    private String ntpHost = "time.google.com";
    private int timeoutMs = 30000;

    public static TrueTime build() {
        return INSTANCE;
    }

    public synchronized TrueTime withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int ms) {
        timeoutMs = ms;
        return this;
    }

    public TrueTime withLoggingEnabled(boolean enabled) {
        return this;
    }

    /** Queries the NTP host once; does nothing when the time is already known. */
    public synchronized void initialize() throws IOException {
        if (initialized) return;
        String host = ntpHost;
        int port = 123;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(timeoutMs);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(host), port);
            info.computeDetails();
            Long offset = info.getOffset();
            if (offset == null) throw new IOException("NTP reply without offset from " + ntpHost);
            anchorNanos = System.nanoTime();
            serverTimeAtAnchor = System.currentTimeMillis() + offset;
            initialized = true;
            android.util.Log.i("TrueTime", "clock offset " + offset + " ms from " + host + ":" + port);
        } finally {
            client.close();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Date now() {
        if (!initialized) throw new IllegalStateException("TrueTime was not initialized successfully yet");
        return new Date(serverTimeAtAnchor + (System.nanoTime() - anchorNanos) / 1_000_000L);
    }
}
