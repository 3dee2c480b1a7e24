/*
 * Request body reporting a device's last-synced timestamp for a branch. The constructor fills it,
 * and getJson serializes it with the field names as keys.
 */
package RalvoNor;

import com.google.gson.Gson;

public class UpdateLastSyncedTimestampRequest {

    public String ApplicationCode;
    public String BranchID;
    public String DeviceID;
    /**
     * Sent as whatever text the caller passes; no format is checked here.
     */
    public String LastSyncedTimestamp;
    public String Environment;

    public UpdateLastSyncedTimestampRequest(String ApplicationCode, String BranchID, String DeviceID, String LastSyncedTimestamp, String Environment) {
        this.ApplicationCode = ApplicationCode;
        this.BranchID = BranchID;
        this.DeviceID = DeviceID;
        this.LastSyncedTimestamp = LastSyncedTimestamp;
        this.Environment = Environment;
    }

    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
