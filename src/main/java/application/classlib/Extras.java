/*
 * Carries device details as strings and turns them into a JSON string with Gson.
 */
package application.classlib;

import com.google.gson.Gson;

public class Extras {

    public String Model, Resolution, FreeSpace, TotalSpace, IP, MAC, SSID, OsVersion;

    /**
     * Returns null if serialization throws. Gson leaves out fields that are null by default.
     */
    public String getJson() {
        Gson gson;
        String json = null;
        try {
            gson = new Gson();
            json = gson.toJson(this);
        } catch (Exception e) {
        }
        return json;
    }

}
