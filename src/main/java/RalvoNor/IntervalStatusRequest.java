/*
 * Plain data holder for a periodic status report: device identity, location, battery, signal, mode
 * and playback state, plus the device's current preference items. Most values are strings;
 * ProductSelected, IsPmPlayer and CecStatus are the only primitive fields.
 */
package RalvoNor;

import java.util.ArrayList;

import prefs.PrefItem;

public class IntervalStatusRequest {

    public String TimestampNow;
    public String CompanyID;
    public String ComID;
    public String BranchID;
    public String CurrentSpotName;
    public String CurrentPositionNo;

    public String BatteryLevel;
    public String BatteryState;
    public String BatteryTemp;

    public String DeviceName;
    public String Imei;
    public String SimSerial;

    public String Mode;
    public String UpTime;
    public String AppVersionCode;
    public String DeviceID;
    public String CountryID;

    public String PairedDeviceID;
    public String Latitude;
    public String Longitude;
    public String TvAdvisorLicenseID;
    public String ApplicationCode;
    public String Environment;
    public String BranchName;
    public String SignalStrength;
    public String SignalType;
    /**
     * Being primitive, it defaults to false rather than null when never set, so a serialiser that
     * skips nulls still writes it.
     */
    public boolean ProductSelected;
    public boolean IsPmPlayer;
    public String StoreHoursVersion;
    public ArrayList<PrefItem> myPrefs;
    public String Extras;
    public int CecStatus;
    public String LastSyncedTimestamp;
}
