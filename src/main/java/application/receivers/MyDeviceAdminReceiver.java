package application.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator MainActivity asks to be enabled (policies in xml/device_admin).
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
