/*
 * Lazily created singleton that polls the display's CEC status. start schedules a
 * self-rescheduling runnable on a Handler; each run hands getStatus to one background thread and
 * stores known results in Prefs.
 */
package application.helpers;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CecService {
    private static CecService mInstance;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs one; the runnables run there.
     */
    private final Handler workHandler = new Handler();
    private final Handler workHandlerCat = new Handler();
    private final ExecutorService statusExecutor = Executors.newSingleThreadExecutor();

    public static CecService getInstance() {
        if (mInstance == null)
            mInstance = new CecService();

        return mInstance;
    }

    /**
     * Used to start our service
     */
    public void start() {
        stop();
        workHandler.postDelayed(doWorkRunnable, 1 * 1 * 1000); // the first check after 1 sec
    }

    /**
     * Used to stop our service
     */
    public void stop() {
        workHandler.removeCallbacks(doWorkRunnable); // cancel...
    }

    /**
     * Periodic status check; each run schedules the next one.
     */
    private final Runnable doWorkRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the five-minute cadence even when a read is slow; the
            // single-thread executor runs the blocking shell calls off the handler thread, one at
            // a time.
            workHandler.postDelayed(this, 5 * 1 * 60000); //every 5 min
            statusExecutor.execute(() -> {
                int status = CecHelper.getStatus();
                // UNKNOWN (0) is never stored, so a failed read leaves the last saved status.
                if (status == CecHelper.CecMonitorStatus.STATUS_OFF || status == CecHelper.CecMonitorStatus.STATUS_STANDBY || status == CecHelper.CecMonitorStatus.STATUS_ON) {
                    Prefs.setPref(PDec.CEC_STATUS, status);
                }
            });
        }
    };

    private final Runnable doWorkRunnableCat = new Runnable() {
        @Override
        public void run() {
            workHandlerCat.postDelayed(this, 2 * 1 * 60000); //every 2 min
        }
    };
}
