package application.classlib.Apps;

/**
 * One row of the UserCountExtDev table: the counts of external device _DeviceID in the hour bucket
 * _TimestampL (local-time millis as text).
 */
public class DbCountExtDev {

    public String _DeviceID, _TimestampL;
    public int _CountSum;

    public DbCountExtDev() {
    }

    public DbCountExtDev(String deviceID, String timestampL, int countSum) {
        this._DeviceID = deviceID;
        this._TimestampL = timestampL;
        this._CountSum = countSum;
    }
}
