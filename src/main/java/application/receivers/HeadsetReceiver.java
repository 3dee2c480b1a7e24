/*
 * Watches headset plug events for MainActivity and raises the earphones alarm when a headset this
 * instance saw plugged in is removed. A plug-in only marks the headset as connected when the
 * earphones lock is on and nothing is playing. If media is playing at plug-in, MainActivity's
 * headsetReceiver is unregistered and cleared. An unplug alarms only when the lock is on, the mode
 * is show or protection, and playback is stopped.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.AlarmActivity;
import application.productmedev.MainActivity;
import application.productmedev.MyApplication;

public class HeadsetReceiver extends BroadcastReceiver {
    /**
     * Used to reach MainActivity's headsetReceiver field and to unregister it.
     */
    MainActivity ma;

    /**
     * Kept per receiver instance and false at start, so an unplug arriving before any plug-in is
     * seen raises nothing.
     */
    private boolean headsetConnected = false;
    public HeadsetReceiver(MainActivity ma) {
        this.ma = ma;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            // A missing extra yields -1, which falls to the default branch and is ignored.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    if (headsetConnected && Prefs.getBoolean("LockEarphonesPref", false)
                            && (PDec.Mode.isShow() || PDec.Mode.isProtection())
                            && (MyApplication.mPlayer == null || (MyApplication.mPlayer != null && !MyApplication.mPlayer.isPlaying()))) { // Headset was unplugged
                        // Cleared before the alarm starts, so a repeated unplug broadcast does not
                        // open AlarmActivity again.
                        headsetConnected = false;
                        Prefs.setPref("Alarming", true);
                        Prefs.setPref("HeadsetAlarming", true);
                        Intent i = new Intent(context, AlarmActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                    break;
                case 1:      // Headset was plugged in.
                    if (Prefs.getBoolean("LockEarphonesPref", false)) {
                        if (MyApplication.mPlayer == null || (MyApplication.mPlayer != null && !MyApplication.mPlayer.isPlaying())) {
                            headsetConnected = true;
                        }
                        // While media is playing, MainActivity's receiver is detached, so it gets
                        // no further headset events.
                        if (MyApplication.mPlayer != null && MyApplication.mPlayer.isPlaying()) {
                            if (this.ma.headsetReceiver != null) {
                                this.ma.unregisterReceiver(this.ma.headsetReceiver);
                                this.ma.headsetReceiver = null;
                            }
                            // unregisterReceiver throws IllegalArgumentException for a receiver
                            // that is not registered. The catch still clears the field.
                            try {
                                if(this.ma.headsetReceiver != null) {
                                    this.ma.unregisterReceiver(this.ma.headsetReceiver);
                                    this.ma.headsetReceiver = null;
                                }
                            } catch (IllegalArgumentException e) {
                                // Receiver was not registered.
                                this.ma.headsetReceiver = null;
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
