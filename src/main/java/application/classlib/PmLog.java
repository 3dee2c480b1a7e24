package application.classlib;

/**
 * Diagnostic snapshot of the device, sent to the server as JSON with the interval data
 * (built by LogsHelper.getInstance).
 */
public class PmLog {
    public String Timestamp;
    public String VersionName;
    public int VersionCode;
    public String Model;
    public String Manufacturer;
    public String OsVersion;
    public String UpTime;
    public String Mode;
    public boolean Sleeping;
    public String BatteryLevel;
    public String BatteryState;
    public String BatteryTemp;
    public long FreeRamMB;
    public long TotalRamMB;
    public String FreeSpace;
    public String TotalSpace;
    public int CrashReports;
}
