/*
 * Starts TrueTime NTP synchronization off the calling thread, so init returns immediately. Each
 * call queues a task on one shared single-thread executor, so repeated calls run one after another
 * rather than at the same time.
 */
package videoSync;

import android.util.Log;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrueTimeInitializer {
    private static final String TAG = "TrueTimeInitializer";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void init(String ntpHost) {
        executor.execute(() -> {
            try {
                // A null or empty host is only logged, and no initialization happens.
                if (ntpHost != null && !ntpHost.isEmpty()) {
                    TrueTime.build()
                            .withNtpHost(ntpHost)
                            .withConnectionTimeout(15000)
                            .withLoggingEnabled(false)
                            .initialize();
                    Log.d(TAG, "TrueTime initialized successfully");
                } else {
                    Log.d(TAG, "Invalid ntpHost");
                }
            } catch (IOException e) {
                Log.e(TAG, "TrueTime init failed: " + e.getMessage());
            }
        });
    }
}
