package application.services;

import android.os.Handler;

import application.asynctasks.AsyncTaskHandler;
import application.helpers.CecHelper;
import application.helpers.PDec;
import application.helpers.Prefs;

import java.util.concurrent.Callable;

/**
 * Singleton that polls the CEC status every 5 minutes. The no-argument Handler binds to the looper
 * of the thread that first creates the instance.
 */
public class CecService
{
    // Singleton instance
    private static CecService mInstance;

    AsyncTaskHandler asyncTaskHandler = null;


    // Handler for executing tasks
    private Handler workHandler = new Handler();

    private final Runnable doWorkRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before the work runs, so the next run is already queued however
            // this one ends.
            workHandler.postDelayed(this, 300000L);
            executeAsyncTask();
        }
    };

    // Method to get the singleton instance
    public static CecService getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CecService();
        }
        return mInstance;
    }

    public void start()
    {
        // Stopping first keeps repeated start calls from leaving two cycles or two task handlers
        // alive.
        stop();

        asyncTaskHandler = new AsyncTaskHandler();

        // The first poll runs 1 s after start, and later polls run every 300000 ms (5 min).
        workHandler.postDelayed(doWorkRunnable, 1000);
    }

    public void stop()
    {
        if (asyncTaskHandler != null) {
            asyncTaskHandler.stopAsyncTask();
            asyncTaskHandler = null;
        }

        if (workHandler != null) {
            workHandler.removeCallbacks(doWorkRunnable);
        }
    }

    private void executeAsyncTask()
    {
        Callable callable = () -> {
            int status = CecHelper.getStatus();

            // Only statuses 1, 2 and 3 are stored
            if (status == 1 || status == 2 || status == 3) {
                // Any other value leaves the previously stored status unchanged.
                Prefs.setPref(PDec.CEC_STATUS, status);
            }

            return true;
        };
        asyncTaskHandler.startAsyncTask(
            callable,
            result -> {},
            error -> {},
            () -> {
                asyncTaskHandler.stopAsyncTask();
            }
        );
    }
}
