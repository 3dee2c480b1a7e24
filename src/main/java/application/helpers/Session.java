/*
 * Keeps the signed-in user, the device and the paired device as Gson JSON strings in Prefs, and
 * turns them back into objects on read. Device and paired device are also written to PrefsTable.
 * The user and device getters fall back to that table when the preference is empty, while the
 * paired-device getter reads only Prefs. Getters swallow parse errors and return null, and
 * clearSession drops the preferences and the copies held in MyApplication.
 */
package application.helpers;

import android.content.Context;

import application.classlib.Device;
import application.classlib.PairedDevice;
import application.classlib.PmUser;
import application.classlib.db.PrefsTable;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

public class Session {

    public static final String PREF_PMUSER = "_Pmuser";
    public static final String PREF_DEVICE = "_Device";

    //paired device
    public static final String PREF_DEVICE_PAIRED = "PREF_DEVICE_PAIRED";

    /**
     * Writes only to Prefs, so the PrefsTable copy read by getPmuser's fallback is not refreshed
     * here.
     */
    public static void setPmuser(PmUser pmuser) {
        String pmuserJson = new Gson().toJson(pmuser);
        Prefs.setPref(PREF_PMUSER, pmuserJson);
    }

    /**
     * Reads Prefs first and consults PrefsTable only when the preference is empty; malformed JSON
     * or any other exception yields null.
     */
    public static PmUser getPmuser() {
        try {
            String pmuserJson = Prefs.getString(PREF_PMUSER, "");
            Gson gson = new Gson();
            if (!pmuserJson.isEmpty()) {
                return gson.fromJson(pmuserJson, PmUser.class);
            }
            //If Pref is empty then get from database
            else {
                pmuserJson = PrefsTable.getPrefByType(PREF_PMUSER);
                if (pmuserJson != null && !pmuserJson.isEmpty()) {
                    return gson.fromJson(pmuserJson, PmUser.class);
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Written to both stores so getDevice can still recover the device from the table when the
     * preference is empty.
     */
    public static void setDevice(Device device) {
        String deviceJson = new Gson().toJson(device);
        Prefs.setPref(PREF_DEVICE, deviceJson);
        PrefsTable.updatePref(PREF_DEVICE, deviceJson);
    }

    public static Device getDevice() {
        Device device = null;
        try {
            String deviceJson = Prefs.getString(PREF_DEVICE, "");
            Gson gson = new Gson();
            if (deviceJson != null && !deviceJson.isEmpty()) {
                device = gson.fromJson(deviceJson, Device.class);
                return device;
            } else {//If Pref is empty then get from database
                deviceJson = PrefsTable.getPrefByType(PREF_DEVICE);
                if (deviceJson != null && !deviceJson.isEmpty()) {
                    device = gson.fromJson(deviceJson, Device.class);
                    return device;
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static void setPairedDevice(PairedDevice pairedDevice) {
        String deviceJson = new Gson().toJson(pairedDevice);
        Prefs.setPref(PREF_DEVICE_PAIRED, deviceJson);
        PrefsTable.updatePref(PREF_DEVICE_PAIRED, deviceJson);
    }

    /**
     * There is no PrefsTable fallback here, so it returns null whenever the preference is empty.
     */
    public static PairedDevice getPairedDevice() {
        PairedDevice pairedDevice = null;
        try {
            String deviceJson = Prefs.getString(PREF_DEVICE_PAIRED, "");
            Gson gson = new Gson();
            if (deviceJson != null && !deviceJson.isEmpty()) {
                pairedDevice = gson.fromJson(deviceJson, PairedDevice.class);
                return pairedDevice;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Blanks the preference rather than removing it and leaves the PrefsTable copy in place; an
     * empty value already reads as no paired device.
     */
    public static void clearPairedDevice() {
        String deviceJson = Prefs.getString(PREF_DEVICE_PAIRED, "");
        if (deviceJson != null && !deviceJson.isEmpty()) {
            Prefs.setPref(PREF_DEVICE_PAIRED, "");
        }
    }

    public static void clearSession(Context context) {
        Prefs.removePref(context, PREF_PMUSER);
        Prefs.removePref(context, PREF_DEVICE);
        Prefs.removePref(context, PREF_DEVICE_PAIRED);
        MyApplication.setPmUser(null);
        MyApplication.setDevice(null);
    }
}
