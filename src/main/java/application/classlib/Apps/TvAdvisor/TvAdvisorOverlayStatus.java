/*
 * Records when one device's TV advisor overlay last synced, and loads the saved list of these
 * records from preferences, where it is kept as one JSON array.
 */
package application.classlib.Apps.TvAdvisor;

import application.helpers.PDec;
import application.helpers.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TvAdvisorOverlayStatus {

    public String DeviceID;
    public Long LastSyncedTimestamp;

    //----------------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------Handlers

    public static ArrayList<TvAdvisorOverlayStatus> GetStatuses() {

        ArrayList<TvAdvisorOverlayStatus> statuses;
        String statusesString = Prefs.getString(PDec.TV_ADVISOR_OVERLAY_STATUSES, null);

        if (statusesString != null && !statusesString.isEmpty()) {

            // A TypeToken keeps the ArrayList's element type, which erasure would otherwise lose,
            // so Gson builds TvAdvisorOverlayStatus objects.
            Type t = new TypeToken<ArrayList<TvAdvisorOverlayStatus>>() {}.getType();
            statuses = new Gson().fromJson(statusesString, t);

        } else {

            // A missing or empty stored string gives a fresh empty list.
            statuses = new ArrayList<>();
        }

        return statuses;
    }
}
