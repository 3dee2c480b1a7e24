/*
 * Carries the identifiers a client sends when asking whether an update is available, and turns
 * itself into JSON with Gson so a caller can use it as a request body.
 */
package RalvoNor;

import com.google.gson.Gson;

public class CheckUpdatesRequest {

    public String ApplicationCode;
    public String VersionCode;
    public String BranchID;
    public String DeviceID;
    public String CompanyID;
    public String Environment;

    public CheckUpdatesRequest(String ApplicationCode, String VersionCode, String BranchID, String DeviceID,
                               String CompanyID, String Environment) {

        this.ApplicationCode = ApplicationCode;
        this.VersionCode = VersionCode;
        this.BranchID = BranchID;
        this.DeviceID = DeviceID;
        this.CompanyID = CompanyID;
        this.Environment = Environment;
    }

    /**
     * Gson writes each public field under its exact name, so renaming a field changes the JSON
     * key; a default Gson instance leaves out fields that are null.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
