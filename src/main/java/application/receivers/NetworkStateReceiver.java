/*
 * Handles connectivity broadcasts that carry extras. When an active, connected network exists, it
 * passes that network's extra info to the activity from ShowMeActivityFactory and rebroadcasts
 * INTERNET_CONNECTED with "InternetState" set to "Connected". When no network is connected and
 * EXTRA_NO_CONNECTIVITY is true, it reports "NO_CONNECTION" instead.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import application.productmedev.ShowMeActivityFactory;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Action of the rebroadcast sent to in-app listeners when a connection is up.
     */
    public static final String INTERNET_CONNECTED = "INTERNET_CONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent broadCastIntent;
        if (intent.getExtras() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                ShowMeActivityFactory.getActivity().wifiConnectionUpdateTvAdvisor(networkInfo.getExtraInfo());
                broadCastIntent = new Intent();
                broadCastIntent.setAction(INTERNET_CONNECTED);
                broadCastIntent.putExtra("InternetState", "Connected");
                context.sendBroadcast(broadCastIntent);
            } else {
                // If there is no connected network but the no-connectivity extra is false, nothing
                // is reported or sent.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
                if (noConnectivity) {
                    ShowMeActivityFactory.getActivity().wifiConnectionUpdateTvAdvisor("NO_CONNECTION");
                }
            }
        }
    }
}
