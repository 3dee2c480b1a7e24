package host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's end of every USB connection the app opens under Start (Robolectric's own shadow pipes
 * all bulk transfers into one stream that nobody reads, so an app reading a device would block): the
 * device lets its interfaces be claimed, accepts control requests (line coding, DTR) and whatever is
 * written to an OUT endpoint, and a read of an IN endpoint gets what the device has sent on it
 * (Start's `event usb-data`), or times out with -1 as on Android.
 */
@Implements(UsbDeviceConnection.class)
public class UsbDeviceSide {
    private static final Map<UsbEndpoint, LinkedBlockingDeque<byte[]>> sent = new ConcurrentHashMap<>();

    /** The device sends these bytes on its IN endpoint. */
    static void send(UsbEndpoint in, byte[] bytes) {
        queue(in).add(bytes);
    }

    private static LinkedBlockingDeque<byte[]> queue(UsbEndpoint ep) {
        return sent.computeIfAbsent(ep, k -> new LinkedBlockingDeque<>());
    }

    @Implementation
    protected boolean claimInterface(UsbInterface itf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface itf) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint ep, byte[] buffer, int offset, int length, int timeout) {
        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) return length;
        LinkedBlockingDeque<byte[]> q = queue(ep);
        try {
            byte[] b = timeout > 0 ? q.poll(timeout, TimeUnit.MILLISECONDS) : q.take();
            if (b == null) return -1;
            int n = Math.min(length, b.length);
            System.arraycopy(b, 0, buffer, offset, n);
            if (n < b.length) q.addFirst(Arrays.copyOfRange(b, n, b.length));
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
