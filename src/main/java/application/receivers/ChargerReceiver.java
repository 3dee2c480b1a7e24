/*
 * When power is disconnected, it sets the Alarming and ChargerAlarming flags and opens
 * AlarmActivity. This happens only if the charger lock preference is on, the shared media player
 * is not playing, and the user is logged in.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.AlarmActivity;
import application.productmedev.MyApplication;

public class ChargerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // LockChargerPref is read from the default SharedPreferences, while the login flag is
            // read through the Prefs helper.
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED) && prefs.getBoolean("LockChargerPref", false)
                    && (MyApplication.mPlayer == null || !MyApplication.mPlayer.isPlaying()) && Prefs.getBoolean(PDec.LOGED_IN, false)) {
                Prefs.setPref("Alarming", true);
                Prefs.setPref("ChargerAlarming", true);
                Intent i = new Intent(context, AlarmActivity.class);
                // The flag is required because the activity is started from a receiver context
                // rather than from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
