/*
 * Request body whose fields callers set directly. getJson writes them with a default Gson under
 * their Java names and omits null ones.
 */
package application.overlay;

import com.google.gson.Gson;

import java.util.ArrayList;

public class GetOverlayFileRequest {

    public ArrayList<DeviceOverlayFile> overlays;
    public String CompanyID;
    public String CountryName;
    public String BranchID;
    public String DeviceID;
    public String JsData;
    public String Environment;
    public String ApplicationCode;

    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
