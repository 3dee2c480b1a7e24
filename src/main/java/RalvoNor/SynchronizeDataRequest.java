/*
 * Bundles the identifiers and flags a client sends to request data synchronisation, together with
 * the status of TvAdvisor overlays, and turns itself into JSON with Gson. The constructor sets
 * every field once, and getJson then serialises the public fields by name.
 */
package RalvoNor;

import application.classlib.Apps.TvAdvisor.TvAdvisorOverlayStatus;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SynchronizeDataRequest {

    public String ApplicationCode;
    public String CountryID;
    public String DeviceID;
    public String BranchID;
    public String VersionCode;
    public String Environment;
    public String TimestampNow;
    public String PairedDeviceID;
    public boolean ProductSelected;
    public boolean IsPmPlayer;
    public String TvAdvisorLicenseID;
    public ArrayList<TvAdvisorOverlayStatus> TvAdvisorOverlaysStatusList;

    /**
     * The parameter order differs from the field order: PairedDeviceID and ProductSelected come
     * right after DeviceID, and BranchID follows them. Positional callers must follow this
     * signature, not the field list.
     */
    public SynchronizeDataRequest(String ApplicationCode,
                                  String CountryID,
                                  String DeviceID,
                                  String PairedDeviceID,
                                  boolean ProductSelected,
                                  String BranchID,
                                  String VersionCode,
                                  String Environment,
                                  String TimestampNow,
                                  boolean IsPmPlayer,
                                  String TvAdvisorLicenseID,
                                  ArrayList<TvAdvisorOverlayStatus> TvAdvisorOverlaysStatusList) {

        this.ApplicationCode = ApplicationCode;
        this.CountryID = CountryID;
        this.DeviceID = DeviceID;
        this.BranchID = BranchID;
        this.VersionCode = VersionCode;
        this.Environment = Environment;
        this.TimestampNow = TimestampNow;
        this.PairedDeviceID = PairedDeviceID;
        this.ProductSelected = ProductSelected;
        this.IsPmPlayer = IsPmPlayer;
        this.TvAdvisorLicenseID = TvAdvisorLicenseID;
        this.TvAdvisorOverlaysStatusList = TvAdvisorOverlaysStatusList;
    }

    /**
     * Builds a new Gson instance on each call. The overlay list is written element by element, and
     * a default Gson leaves out null fields.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this) ;
    }
}
