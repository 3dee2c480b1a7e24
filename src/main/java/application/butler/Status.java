package application.butler;

/**
 * Device status reported to the LAN butler every 30 s ("@Status" + JSON, PmHelper.GetStatus).
 */
public class Status {
    public String _DeviceID;
    public String _DeviceName;
    public String _BranchID;
    public String _Mode;
    public boolean _Sleeping;
    public boolean _Alarming;
    public boolean _ScreenOn;
    public String _IP;
    public int _BatteryLevel;
    public boolean _Charging;
    public int _AppVersionCode;
    public String _Timestamp;
}
