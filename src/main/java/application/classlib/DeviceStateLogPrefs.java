package application.classlib;

/**
 * Device state logging settings from the server: on or off, and the time window in millis.
 */
public class DeviceStateLogPrefs {

    public boolean Enabled;
    public long Interval;

    public DeviceStateLogPrefs() {
    }
}
