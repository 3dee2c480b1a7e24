package application.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.MyApplication;

/**
 * Best known position of the device from the last fixes of all location providers. The last one
 * found is kept in pref CURRENT_LOCATION ("lat;lon"), so it is still reported while no provider
 * has a fix (or location permission is missing).
 */
public class LocationHelper {

    public static String getBestLatitude() {
        String[] latLon = getBestLocation();
        return latLon == null ? "" : latLon[0];
    }

    public static String getBestLongitude() {
        String[] latLon = getBestLocation();
        return latLon == null ? "" : latLon[1];
    }

    private static String[] getBestLocation() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) MyApplication.getAppCntx().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc == null)
                    continue;
                // A fix that is more than two minutes newer wins; otherwise the more accurate one.
                if (best == null || loc.getTime() - best.getTime() > 120000
                        || (loc.getTime() - best.getTime() > -120000 && loc.getAccuracy() < best.getAccuracy()))
                    best = loc;
            }
        } catch (Exception ignored) {
        }
        if (best != null)
            Prefs.setPref(PDec.CURRENT_LOCATION, best.getLatitude() + ";" + best.getLongitude());

        String stored = Prefs.getString(PDec.CURRENT_LOCATION, "");
        String[] parts = stored.split(";");
        return parts.length == 2 ? parts : null;
    }
}
