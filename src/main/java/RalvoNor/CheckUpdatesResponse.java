/*
 * Update-check reply, filled by Gson from JSON keys that match these names.
 */
package RalvoNor;

public class CheckUpdatesResponse {
    public boolean _HasUpdates;
    public int _AppCode;
    public String _UpdatePath;
    public String _LibraryPath;
}
