/*
 * Whenever this receiver fires, it ignores the incoming intent and sends the
 * TAG_BATTERY_OVERHEAT_WAKE message through PmHelper.SendBroadcast, using the "PmServiceMsg" key
 * and the "MAIN_ACTIVITY_NOTIFICATION" action.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.helpers.HandleMessages;
import application.helpers.PmHelper;

public class AlarmWakeUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PmHelper.SendBroadcast("PmServiceMsg", HandleMessages.TAG_BATTERY_OVERHEAT_WAKE, "MAIN_ACTIVITY_NOTIFICATION");

    }
}
