package application.classlib;

import java.util.ArrayList;

/**
 * The device state logs sent with the interval data.
 */
public class DeviceStateLogJson {

    public ArrayList<DeviceStateLog> _DeviceStateLogs = new ArrayList<>();
}
