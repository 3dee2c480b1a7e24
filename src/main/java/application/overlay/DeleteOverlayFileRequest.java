/*
 * Bundles the overlay list with the company, country, branch, device and environment values given
 * to the constructor. getJson writes all public fields under their Java names, so renaming a field
 * changes the JSON key that is sent.
 */
package application.overlay;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Tells the server that the rendered images of these overlays were fetched and may be removed.
 */
public class DeleteOverlayFileRequest {

    public ArrayList<DeviceOverlayFile> overlays;
    public String CompanyID;
    public String CountryName;
    public String BranchID;
    public String DeviceID;
    public String Environment;

    public DeleteOverlayFileRequest(ArrayList<DeviceOverlayFile> overlays, String CompanyID, String CountryName,
                                    String BranchID, String DeviceID, String Environment) {
        this.overlays = overlays;
        this.CompanyID = CompanyID;
        this.CountryName = CountryName;
        this.BranchID = BranchID;
        this.DeviceID = DeviceID;
        this.Environment = Environment;
    }

    /**
     * A default Gson leaves null fields out of the output.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
