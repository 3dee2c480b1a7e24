/*
 * Finds BluetoothA2dp's connect and disconnect methods, each taking one BluetoothDevice, by
 * reflection, and starts bonding with a device; the proxy callback only logs.
 */
package application.helpers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import application.listeners.BluetoothA2DPRequester;

import java.lang.reflect.Method;

/**
 * PlayMe Bluetooth speakers: the hidden A2DP connect/disconnect methods and pairing.
 */
public class PlayMeBluetoothHelper implements BluetoothA2DPRequester.Callback {
    private static final String TAG = "PlayMeBluetooth";

    public static Method getConnectMethod() {
        return getA2dpMethod("connect");
    }

    public static Method getDisconnectmethod() {
        return getA2dpMethod("disconnect");
    }

    /**
     * getDeclaredMethod sees only methods declared on BluetoothA2dp itself; when absent the error
     * is logged and null returned, so callers must check before invoking.
     */
    private static Method getA2dpMethod(String name) {
        try {
            return BluetoothA2dp.class.getDeclaredMethod(name, BluetoothDevice.class);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "No A2DP " + name + " method", e);
            return null;
        }
    }

    public boolean pairDevice(BluetoothDevice device) {
        // A null device yields false without calling createBond.
        return device != null && device.createBond();
    }

    @Override
    public void onA2DPProxyReceived(BluetoothA2dp proxy) {
        Log.d(TAG, "A2DP proxy received");
    }
}
