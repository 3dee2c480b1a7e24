/*
 * Shape of the reply to a periodic status report: server time, placement, update and sync
 * policies, media paths, store hours, pending butler operations and server-side preferences,
 * mostly as strings with a few boolean flags.
 */
package RalvoNor;

import application.classlib.Device;
import application.classlib.PmButlerOperation;

import java.util.ArrayList;

import prefs.PrefItem;

public class IntervalStatusResponse {

    public String ServerTime;
    public String _Spot;
    public String _Position;
    public String _UpdatePolicy;
    public String _SyncPolicy;
    public String _dInterval;
    public String _Potato;
    public String _PotatoVersion;
    public String _LastChangeTimestampToSync;
    public int _AppLastVersion;
    public ArrayList<String> _MediaPaths;
    public String _Password;
    public boolean IntervalScreenshot;
    public boolean _HasToSync;
    public String _MyStoreHours;
    public boolean _HasStoreHours;
    public String _BatteryTempMax;
    public Device _NewProduct;
    /**
     * Starts as an empty list, so code reading a directly built instance can iterate it without a
     * null check.
     */
    public ArrayList<PmButlerOperation> _ButlerOperations = new ArrayList<>();
    public String DeviceStateLogPrefsJson;
    public String IntervalDataPrefsJson;
    public ArrayList<PrefItem> serverPrefs;
    public boolean Commands;
    public String NtpServers;
    public boolean LogProofOfPlay;
    public boolean LogTryMeSessions;

}
