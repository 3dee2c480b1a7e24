/*
 * Request body for activating a TV advisor license by ID and key. getJson serializes it with the
 * field names as keys.
 */
package application.classlib.Apps.TvAdvisor;

import com.google.gson.Gson;

public class ActivateTvAdvisorLicenseRequest {

    public String Environment;
    public String LicenseID;
    public String LicenseKey;

    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
