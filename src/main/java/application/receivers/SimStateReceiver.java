/*
 * When the SIM state changes, it checks the SIM serial number. If the serial is null or empty, the
 * SIM lock preference is on, the media player is idle and the user is logged in, it sets the
 * Alarming and SimCardAlarming flags and opens AlarmActivity.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.AlarmActivity;
import application.productmedev.MyApplication;

public class SimStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Registering for a sticky broadcast replays the last one at once. Skipping that replay
        // keeps the alarm from firing at registration.
        if(isInitialStickyBroadcast()){
            // Skip the initial sticky broadcast.
        }
        else{
            SharedPreferences prefs = null;
            String simSerial = null;
            TelephonyManager tM = null;
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                tM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without phone-state permission this call can throw SecurityException. The empty
                // catch below then ends handling, and no alarm is raised.
                simSerial = tM.getSimSerialNumber();
                // A null or empty serial is treated as the SIM being absent.
                if((simSerial == null || simSerial.isEmpty()) && prefs.getBoolean("LockSimCardPref", false) && (MyApplication.mPlayer == null || (MyApplication.mPlayer != null && !MyApplication.mPlayer.isPlaying()))
                        && Prefs.getBoolean(PDec.LOGED_IN, false)) {
                    Prefs.setPref("Alarming", true);
                    Prefs.setPref("SimCardAlarming", true);
                    Intent i = new Intent(context, AlarmActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

            } catch (Exception e) {
            }
        }
    }
}
