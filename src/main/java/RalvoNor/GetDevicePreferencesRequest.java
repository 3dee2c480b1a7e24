/*
 * Request body for a company's device preferences. It is built in the constructor and serialized
 * by getJson into JSON keyed by the field names.
 */
package RalvoNor;

import com.google.gson.Gson;

public class GetDevicePreferencesRequest {

    public String ApplicationCode;
    public String CompanyID;
    public String Environment;

    public GetDevicePreferencesRequest(String ApplicationCode, String CompanyID, String Environment) {
        this.ApplicationCode = ApplicationCode;
        this.CompanyID = CompanyID;
        this.Environment = Environment;
    }

    /**
     * Each call makes a new Gson, so the output reflects the fields' current values.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
