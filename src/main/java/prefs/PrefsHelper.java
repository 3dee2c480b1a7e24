/*
 * Exchanges locally stored preferences with a server. getAllPrefs reads each key found in the
 * settings XML through Prefs, using the type implied by its XML tag, and turns it into a string
 * paired with the timestamp stored under key plus "_TIMESTAMP". getPrefsForServer keeps only items
 * that were set remotely or differ from their defaults. applyServerPrefs writes incoming items
 * back through setPref and records their timestamps. When the mode is show, it then calls
 * PmHelper.startShowMe if a show-related key arrived.
 */
package prefs;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {

    /**
     * Suffix forming the companion key that holds when a value was last applied from the server; a
     * missing entry reads as 0.
     */
    public static String TIMESTAMP = "_TIMESTAMP";

    /**
     * Used only for membership checks in applyServerPrefs.
     */
    public static ArrayList<String> getShowMePrefKeys() {
        ArrayList<String> items = new ArrayList<>();
        items.add(PDec.LED_HEIGHT);
        items.add(PDec.ENABLE_LOCAL_VIDEO_WALL);
        items.add(PDec.VW_CANVAS_HEIGHT);
        items.add(PDec.VW_CANVAS_WIDTH);
        items.add(PDec.VW_VIEW_LEFT_MARGIN);
        items.add(PDec.VW_VIEW_TOP_MARGIN);
        items.add(PDec.SPECIFIC_VIDEOS_VIDEO_WALL);
        items.add(PDec.ENABLE_LED_CONFIGURATION);
        items.add(PDec.LED_WIDTH);
        items.add(PDec.LED_HEIGHT);
        items.add(PDec.LED_LEFT_MARGIN);
        items.add(PDec.LED_TOP_MARGIN);
        items.add(PDec.LED_STARTING_CORNER);
        items.add(PDec.ORIENT_PREF);
        items.add(PDec.STRETCH_IMAGES);
        items.add(PDec.BTNS_AUTO_HIDE);
        items.add(PDec.HIDE_MEDIA_CONTROLLER);
        items.add(PDec.VIDEO_AUTO_HIDE);
        items.add(PDec.PLAYME_MODE);
        items.add(PDec.TEXTURE_VIEW_VIDEO);
        items.add(PDec.TVADVISOR_MODE);
        items.add(PDec.PM_TV_BOX);
        items.add(PDec.PICKUP_SENSITIVITY);
        items.add(PDec.PICKUP_RETURN_TIME);
        items.add(PDec.USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER);
        return items;
    }

    public static ArrayList<PrefItem> getAllPrefs() {
        HashMap<String, PrefAttributes> prefs = PrefKeysHelper.getAllPrefKeys();
        ArrayList<PrefItem> resultList = new ArrayList<>();

        for (Map.Entry<String, PrefAttributes> entry : prefs.entrySet()) {
            String key = entry.getKey();
            PrefAttributes attributes = entry.getValue();
            Class<?> type = attributes.type;
            // 0 means the value was never applied from the server.
            long timeStamp = Prefs.getLong(key + TIMESTAMP, 0L);

            String value = null;
            if (type == Boolean.class) {
                // Every value is turned into a string; for example, a checkbox with default "true"
                // and nothing stored yields "true".
                value = String.valueOf(Prefs.getBoolean(key,
                        Boolean.parseBoolean(attributes.defaultValue)));
            } else if (type == String.class) {
                value = String.valueOf(Prefs.getString(key,
                        attributes.defaultValue));
            } else if (type == Integer.class) {
                // Integer.parseInt throws NumberFormatException on a default such as "1.5", and
                // the exception leaves getAllPrefs.
                value = String.valueOf(Prefs.getInt(key,
                        Integer.parseInt(attributes.defaultValue)));
            } else if (type == Long.class) {
                value = String.valueOf(Prefs.getLong(key,
                        Long.parseLong(attributes.defaultValue)));
            }
            resultList.add(new PrefItem(key, value, timeStamp));
        }

        return resultList;
    }

    public static ArrayList<PrefItem> getPrefsForServer() {
        ArrayList<PrefItem> prefList = getAllPrefs();
        ArrayList<PrefItem> filteredPrefs = new ArrayList<>();
        for (PrefItem pref : prefList) {
            if (mustSendPref(pref)) filteredPrefs.add(pref);
        }
        return filteredPrefs;
    }

    // Send a pref if it was ever changed remotely or differs from its XML default.
    private static boolean mustSendPref(PrefItem prefItem) {
        HashMap<String, PrefAttributes> defPrefKeys = PrefKeysHelper.getAllPrefKeys();
        PrefAttributes defaultPrefAttributes = defPrefKeys.get(prefItem.getKey());
        // The comparison is on strings: a stored boolean yields "true" and matches a default
        // "true", but an int default "05" never equals the stored "5", so that key is always sent.
        return prefItem.getTimestamp() > 0L || (defaultPrefAttributes != null &&
                !defaultPrefAttributes.defaultValue.equals(prefItem.getValue()));
    }

    public static void applyServerPrefs(ArrayList<PrefItem> prefItems) {
        // Null or empty input does nothing and never calls startShowMe.
        if (prefItems == null || prefItems.isEmpty()) return;
        boolean containsShowMePref = false;
        ArrayList<String> showMePrefs = PrefsHelper.getShowMePrefKeys();
        // Any exception in this block, for example NumberFormatException from setPref, silently
        // ends processing. Earlier items stay written, while later items and startShowMe are
        // skipped.
        try {
            for (PrefItem prefItem : prefItems) {
                String key = prefItem.getKey();
                // A show-related key marks the batch even when the item is then skipped for a null
                // value or a timestamp below 1.
                if (showMePrefs.contains(key)) containsShowMePref = true;
                String value = prefItem.getValue();
                long timestamp = prefItem.getTimestamp();
                // The timestamp is stored even when setPref ignores a key missing from the XML, so
                // mustSendPref later reports that key.
                if (key != null && value != null && timestamp >= 1L) {
                    PrefsHelper.setPref(prefItem);
                    Prefs.setPref(key + TIMESTAMP, timestamp);
                }
            }

            // startShowMe runs at most once per batch, after all values are written.
            if (containsShowMePref && PDec.Mode.isShow()) {
                PmHelper.startShowMe();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Converts the string value to the key's XML-declared type before storing, and ignores keys
     * absent from the XML. Boolean.parseBoolean turns anything but a case-insensitive "true" into
     * false, while Integer.parseInt throws on text that is not an integer.
     */
    public static void setPref(PrefItem prefItem) {
        HashMap<String, PrefAttributes> defPrefKeys = PrefKeysHelper.getAllPrefKeys();
        PrefAttributes prefAttributes = defPrefKeys.get(prefItem.getKey());
        if (prefAttributes != null) {
            Class<?> keyType = prefAttributes.type;
            if (keyType == Boolean.class) {
                Prefs.setPref(prefItem.getKey(), Boolean.parseBoolean(prefItem.getValue()));
            } else if (keyType == String.class) {
                Prefs.setPref(prefItem.getKey(), prefItem.getValue());
            } else if (keyType == Integer.class) {
                Prefs.setPref(prefItem.getKey(), Integer.parseInt(prefItem.getValue()));
            } else if (keyType == Long.class) {
                Prefs.setPref(prefItem.getKey(), Long.parseLong(prefItem.getValue()));
            }
        }
    }
}
