/*
 * Holds the list of preference items that a default-preferences reply is read into.
 */
package RalvoNor;

import java.util.ArrayList;

import prefs.PrefItem;

public class GetDefaultPrefsResponse {
    public ArrayList<PrefItem> prefs;
}
