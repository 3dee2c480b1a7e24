/*
 * Holds one preference's value type and its default value as XML text.
 */
package prefs;

public class PrefAttributes {
    public Class<?> type;
    public String defaultValue;

    public PrefAttributes(Class<?> type, String defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }
}
