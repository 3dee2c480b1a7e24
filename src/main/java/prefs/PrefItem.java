package prefs;

/**
 * One preference as exchanged with the server: key, value as text, and the time it was last set
 * remotely (0 = never).
 */
public class PrefItem {
    private String key;
    private String value;
    private long timestamp;

    public PrefItem(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
