/*
 * Keeps the TrueTime library synchronised with an NTP server from a dedicated background thread. A
 * repeating runnable on that thread checks whether TrueTime is initialised: if so it rechecks
 * every 30 seconds and forces a fresh sync once an hour has passed since the last success,
 * otherwise it attempts a sync and schedules a retry. executeTrueTimeTask picks the server from a
 * list kept in Prefs, and onInitSuccess records when syncing succeeded and which server worked.
 */
package application.asynctasks;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import application.helpers.PDec;
import application.helpers.Prefs;

import com.google.gson.Gson;
import com.instacart.library.truetime.TrueTime;

import java.io.IOException;
import java.util.ArrayList;

public class TrueTimeHandler {
    private HandlerThread handlerThread;
    private Handler trueTimeHandler;
    private String currentNtp = "";
    private boolean firstTryToSync;
    private boolean trueTimeFirstTime = true;
    private long TrueTimeInitMoment = 0;

    public void startTrueTime() {
        // Stopping first ensures only one background thread and one runnable loop exist.
        stopTrueTime();

        handlerThread = new HandlerThread("TrueTimeBackgroundThread");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();

        trueTimeHandler = new Handler(looper);
        trueTimeHandler.post(trueTimeRunnable);
    }

    public void stopTrueTime() {
        trueTimeFirstTime = true;
        if (trueTimeHandler != null) {
            trueTimeHandler.removeCallbacks(trueTimeRunnable);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    Runnable trueTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (TrueTime.isInitialized()) {
                // Compares TrueTime's clock with the moment stored by onInitSuccess; past
                // 3,600,000 ms (one hour) a resync runs on this thread.
                if(TrueTime.now().getTime() - TrueTimeInitMoment > (1000*60*60)){
                    restartTrueTime();
                }
                trueTimeHandler.postDelayed(this, 1000 * 30);
            } else {
                // The first failed check after a start keeps the remembered server; each later
                // failure clears it, so the next attempt moves through the list instead of
                // retrying that server.
                if(trueTimeFirstTime)
                    trueTimeFirstTime = false;
                else
                    Prefs.setPref(PDec.LAST_WORKING_NTP_SERVER, "");
                executeTrueTimeTask();
                if(firstTryToSync){
                    // While cycling through servers after an hourly restart, retries come after 16
                    // seconds; otherwise after 120 seconds (2000 * 60 ms).
                    trueTimeHandler.postDelayed(this, 1000 * 16);
                }else {
                    trueTimeHandler.postDelayed(this, 2000 * 60);
                }
            }
        }
    };

    private void restartTrueTime(){
        firstTryToSync = true;
        executeTrueTimeTask();
    }


    private void executeTrueTimeTask() {
        String str = Prefs.getString(PDec.LAST_WORKING_NTP_SERVER, "");

        ArrayList<String> arrayList = new ArrayList<>();
        String pref = Prefs.getString(PDec.NTP_SERVERS, "");
        if (pref == null || pref.isEmpty()) {
            arrayList.add("time.google.com");
        } else {
            // NTP_SERVERS holds a JSON array of host names; time.google.com is appended when
            // absent, so the list always contains it.
            arrayList = new Gson().fromJson(pref, ArrayList.class);
            if (!arrayList.contains("time.google.com")) {
                arrayList.add("time.google.com");
            }
        }

        if (!str.isEmpty() && arrayList.contains(str)) {
            currentNtp = str;
        } else if (!currentNtp.isEmpty() && arrayList.contains(currentNtp) && arrayList.indexOf(currentNtp) < arrayList.size() - 1) {
            int index = arrayList.indexOf(currentNtp) + 1;
            currentNtp = arrayList.get(index);
            if (index >= arrayList.size() - 1) {
                firstTryToSync = false;
            }
        }else {
            currentNtp = arrayList.get(0);
        }

        Log.d("NTP pool debug: ", "executeTrueTimeTask: with server " + currentNtp + " Pref value is " + str);

        try {
            // initialize blocks on the network, which is why it runs on the handler thread; an
            // IOException skips onInitSuccess and leaves the runnable to retry.
            TrueTime.build()
                    .withNtpHost(currentNtp)
                    .withLoggingEnabled(false)
                    .withConnectionTimeout(15000)
                    .initialize();
        } catch (IOException e) {
            return;
        }
        Log.d("NTP pool initialized", String.valueOf(TrueTime.isInitialized()));

        onInitSuccess();
    }

    private void onInitSuccess() {
        TrueTimeInitMoment = TrueTime.now().getTime();
        String ntp = Prefs.getString(PDec.LAST_WORKING_NTP_SERVER, "");
        // The server is stored only when none is remembered, so an already saved server is not
        // replaced.
        if (ntp.isEmpty()) {
            Prefs.setPref(PDec.LAST_WORKING_NTP_SERVER, currentNtp);
        }
    }
}
