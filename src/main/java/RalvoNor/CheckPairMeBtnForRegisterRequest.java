/*
 * Request body asking about a PairMe button for registration, identified by MAC address and
 * company. getJson sends it as JSON.
 */
package RalvoNor;

import com.google.gson.Gson;

public class CheckPairMeBtnForRegisterRequest {

    public String MacAddress;
    public String CompanyID;
    public String Environment;

    public CheckPairMeBtnForRegisterRequest(String MacAddress, String CompanyID, String Environment) {
        this.MacAddress = MacAddress;
        this.CompanyID = CompanyID;
        this.Environment = Environment;
    }

    /**
     * Keys follow the field names exactly, so renaming a field changes the JSON sent.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
