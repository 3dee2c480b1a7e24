/*
 * Request body for listing a branch's devices with details. The constructor fills it, and getJson
 * serializes it with the field names as keys.
 */
package RalvoNor;

import com.google.gson.Gson;

public class GetDevicesWithDetailsRequest {

    public String ApplicationCode;
    public String BranchID;
    public String Environment;

    public GetDevicesWithDetailsRequest(String ApplicationCode, String BranchID, String Environment) {
        this.ApplicationCode = ApplicationCode;
        this.BranchID = BranchID;
        this.Environment = Environment;
    }

    /**
     * Null fields, such as a missing BranchID, are left out of the JSON.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
