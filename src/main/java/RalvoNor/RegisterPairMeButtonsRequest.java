/*
 * Request body for registering PairMe buttons by position. With no constructor, callers set the
 * fields directly before getJson serializes them, with Positions as a JSON array.
 */
package RalvoNor;

import com.google.gson.Gson;

import java.util.ArrayList;

public class RegisterPairMeButtonsRequest {

    public String CompanyID;
    public String BranchID;
    public String DeviceID;
    public String Environment;
    public String PairMeID;
    public ArrayList<RegisterPairMeButtonsPosition> Positions;

    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
