// Stand-in for usb-serial-for-android (not served by any registry here): finds drivers for the
// attached USB devices. The default prober takes every device with a CDC-ACM interface; a prober
// built on a ProbeTable takes the devices that table names.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable table;

    public UsbSerialProber(ProbeTable table) {
        this.table = table;
    }

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(null);
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            try {
                if (table == null) {
                    if (CdcAcmSerialDriver.hasAcmInterface(device)) result.add(new CdcAcmSerialDriver(device));
                } else {
                    Class<? extends UsbSerialDriver> cls = table.findDriver(device.getVendorId(), device.getProductId());
                    if (cls != null) result.add(cls.getConstructor(UsbDevice.class).newInstance(device));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }
}
