/*
 * Builds a static map from each preference key to its value type and default string by scanning
 * the app's settings XML resource. getAllPrefKeys fills the map on its first call,
 * readAllPrefKeysXML hands each start tag to GetPrefFromXml, and getPreferenceType picks the type
 * from the tag name. The map is returned itself, so callers share it.
 */
package prefs;

import android.content.res.XmlResourceParser;
import android.util.Log;

import application.productme.R;
import application.productmedev.MyApplication;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PrefKeysHelper {

    private static final String TAG = "PrefKeysHelper";

    /**
     * An empty map means not loaded yet.
     */
    private static final HashMap<String, PrefAttributes> prefKeys = new HashMap<>();

    private static void readAllPrefKeysXML() {
        // Clearing first keeps a reload from leaving stale keys behind.
        prefKeys.clear();
        int[] xmlResIds = {R.xml.settings};

        for (int resid : xmlResIds) {
            try (XmlResourceParser parser = MyApplication.getAppCntx().getResources().getXml(resid)) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        GetPrefFromXml(parser);
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                // A parse error ends that resource, but entries put before it stay.
                Log.e(TAG, "Error parsing preferences XML", e);
            }
        }
    }

    private static void GetPrefFromXml(XmlPullParser parser) {
        String keyName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
        String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
        // Tags without both a key and a defaultValue add no entry.
        if (keyName == null || defaultValue == null) return;

        Class<?> type = getPreferenceType(parser.getName());
        if (type != null) {
            PrefAttributes prefAttributes = new PrefAttributes(type, defaultValue);
            prefKeys.put(keyName, prefAttributes);
        }
    }


    private static Class<?> getPreferenceType(String tag) {
        switch (tag) {
            case "CheckBoxPreference":
                return Boolean.class;
            case "ListPreference":
            case "EditTextPreference":
                return String.class;
            // The float picker is mapped to Integer too.
            case "application.customlayout.NumberPickerPreference":
            case "application.customlayout.FloatPickerPreference":
                return Integer.class;
            default:
                return null;
        }
    }

    public static HashMap<String, PrefAttributes> getAllPrefKeys() {
        // If parsing yields no entries, each call parses the XML again.
        if (prefKeys.isEmpty()) readAllPrefKeysXML();
        return prefKeys;
    }
}
