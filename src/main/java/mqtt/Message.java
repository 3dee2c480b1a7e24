/*
 * Holds one message's id, type, timestamp, JSON data and report flag.
 */
package mqtt;

import com.google.gson.JsonElement;

public class Message {
    public String id;
    public String type;
    public String timestamp;
    public JsonElement data;
    public boolean shouldReport;
}
