/*
 * When a USB device is attached, it checks the device's vendor ID against a fixed set of three
 * values. If it matches, it opens StartUpActivity in a new task and passes the UsbDevice along in
 * the EXTRA_DEVICE extra. Any other action or device is ignored.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import application.productmedev.StartUpActivity;

public class UsbBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (isDeviceInApprovedList(device)) {
                Intent i = new Intent(context, StartUpActivity.class);
                // The device is forwarded so StartUpActivity can work with the same attached
                // device.
                i.putExtra(UsbManager.EXTRA_DEVICE, device);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    /**
     * Matches on vendor ID only; the product ID is not checked. A null device returns false.
     */
    private boolean isDeviceInApprovedList(UsbDevice device) {
        boolean res = false;
        if (device != null) {
            switch (device.getVendorId()) {
                // These three vendor IDs fall through to the same branch, and each of them is
                // accepted.
                case 9025:
                case 2341:
                case 10755:
                    res = true;
                    break;
                default:
                    break;
            }
        }
        return res;
    }
}
