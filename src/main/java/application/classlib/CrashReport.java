package application.classlib;

/**
 * One row of the CrashReports table, sent as is with the interval data. Millis is the crash time
 * as text.
 */
public class CrashReport {

    public String CompanyID, CompanyName, CountryID, CountryName, BranchID, BranchName, DeviceID, DeviceName;
    public String PmVersionName;
    public int PmVersionCode;
    public String AndroidVersion, Manufacturer, Model, Imei, CrashName, StackTrace, Millis;

    public CrashReport() {
    }
}
