package application.listeners;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Asks the Bluetooth adapter for the A2DP profile proxy and keeps it in {@link #a2dp} for the
 * hidden connect/disconnect calls; the callback, when given, hears when it arrives.
 */
public class BluetoothA2DPRequester implements BluetoothProfile.ServiceListener {

    public interface Callback {
        void onA2DPProxyReceived(BluetoothA2dp proxy);
    }

    public static BluetoothA2dp a2dp;
    private final Callback callback;

    public BluetoothA2DPRequester(Callback callback) {
        this.callback = callback;
    }

    public void request(Context context, BluetoothAdapter adapter) {
        if (adapter != null) adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile != BluetoothProfile.A2DP) return;
        a2dp = (BluetoothA2dp) proxy;
        if (callback != null) callback.onA2DPProxyReceived(a2dp);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.A2DP) a2dp = null;
    }
}
