/*
 * Reads and writes three logging switches, stored as one JSON string under a single preference
 * key.
 */
package application.classlib;

import application.helpers.PDec;
import application.helpers.Prefs;

import com.google.gson.Gson;

public class IntervalDataPrefs {

    public boolean disableLogs;
    public boolean disableCrash;
    public boolean disableCount;

    /**
     * When no preference is stored, or it is empty, a new instance is returned whose three flags
     * keep Java's default false.
     */
    public static IntervalDataPrefs getPrefs() {
        IntervalDataPrefs intervalPrefs = new IntervalDataPrefs();
        String dataPrefs = Prefs.getString(PDec.INTERVAL_DATA_PREFS, "");
        if (dataPrefs != null && !dataPrefs.isEmpty())
            intervalPrefs = new Gson().fromJson(dataPrefs, IntervalDataPrefs.class);
        return intervalPrefs;
    }

    /**
     * The string is stored as given, so it must be JSON that getPrefs can parse back into this
     * class.
     */
    public static void setPrefs(String pref) {
        Prefs.setPref(PDec.INTERVAL_DATA_PREFS, pref);
    }
}
