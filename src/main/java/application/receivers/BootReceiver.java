package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.productmedev.StartUpActivity;

/**
 * Opens the start-up screen after the device boots; "StartFromBoot" makes it clear the media cache.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent i = new Intent(context, StartUpActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("StartFromBoot", true);
            context.startActivity(i);
        }
    }
}
