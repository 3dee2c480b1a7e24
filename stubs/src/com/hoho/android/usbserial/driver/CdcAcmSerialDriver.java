// Stand-in for usb-serial-for-android (not served by any registry here): a USB CDC-ACM serial
// driver (e.g. Arduino) on android.hardware.usb: SET_LINE_CODING, SET_CONTROL_LINE_STATE, bulk I/O.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new AcmPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    static boolean hasAcmInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++)
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) return true;
        return false;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class AcmPort implements UsbSerialPort {
        private static final int REQUEST_TYPE = 0x21, SET_LINE_CODING = 0x20, SET_CONTROL_LINE_STATE = 0x22;
        private UsbDeviceConnection connection;
        private UsbInterface controlInterface, dataInterface;
        private UsbEndpoint readEndpoint, writeEndpoint;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) throw new IOException("Already open");
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface itf = device.getInterface(i);
                if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) controlInterface = itf;
                if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) dataInterface = itf;
            }
            if (dataInterface == null && device.getInterfaceCount() > 0) dataInterface = device.getInterface(0);
            if (controlInterface == null) controlInterface = dataInterface;
            if (dataInterface == null) throw new IOException("No data interface");
            if (!connection.claimInterface(controlInterface, true) || !connection.claimInterface(dataInterface, true))
                throw new IOException("Could not claim the interfaces");
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = dataInterface.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = ep;
                else writeEndpoint = ep;
            }
            if (readEndpoint == null || writeEndpoint == null) throw new IOException("No bulk endpoints");
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) throw new IOException("Already closed");
            connection.releaseInterface(dataInterface);
            if (controlInterface != dataInterface) connection.releaseInterface(controlInterface);
            connection.close();
            connection = null;
            controlInterface = dataInterface = null;
        }

        private void control(int request, int value, byte[] data) throws IOException {
            if (connection == null) throw new IOException("Not open");
            int len = connection.controlTransfer(REQUEST_TYPE, request, value, controlInterface.getId(),
                    data, data == null ? 0 : data.length, 5000);
            if (len < 0) throw new IOException("Control transfer 0x" + Integer.toHexString(request) + " failed");
        }

        /**
         * Unlike usb-serial-for-android, which throws IllegalArgumentException for a baud rate of
         * zero or less, this stub checks no arguments and writes whatever it gets into the
         * SET_LINE_CODING bytes.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte stop = (byte) (stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1);
            control(SET_LINE_CODING, 0, new byte[]{(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), stop, (byte) parity, (byte) dataBits});
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            control(SET_CONTROL_LINE_STATE, value ? 1 : 0, null);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (connection == null) throw new IOException("Not open");
            int n = connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            if (connection == null) throw new IOException("Not open");
            int offset = 0;
            while (offset < src.length) {
                int n = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeoutMillis);
                if (n <= 0) throw new IOException("Wrote " + offset + " of " + src.length + " bytes");
                offset += n;
            }
            return offset;
        }
    }
}
