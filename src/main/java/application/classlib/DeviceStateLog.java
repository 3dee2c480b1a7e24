package application.classlib;

/**
 * One row of the DeviceStateLog table: the device state from _FromDate to _ToDate (millis as
 * text; _ToDate null while the entry is open). Battery and CEC values are null when unknown.
 */
public class DeviceStateLog {

    public String _CompanyID, _BranchID, _DeviceID, _FromDate, _ToDate;
    public boolean _Show, _HasInternet, _PowerOn, _LogRunning, _InStoreHours, _BatteryState, _SleepFromBattery;
    public Integer _BatteryLevel, _BatteryTemp, _CecStatus;

    public DeviceStateLog() {
    }
}
