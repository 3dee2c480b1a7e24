/*
 * Request body for fetching TV advisor licenses, carrying the application code, credentials,
 * license key and environment. The constructor fills every field, and getJson serializes them with
 * Gson.
 */
package application.classlib.Apps.TvAdvisor;

import com.google.gson.Gson;

public class GetTvAdvisorLicensesRequest {

    public String ApplicationCode;
    public String UserName;
    public String Password;
    public String LicenseKey;
    public String Environment;

    public GetTvAdvisorLicensesRequest(String ApplicationCode, String UserName, String Password, String LicenseKey,
                                       String Environment) {
        this.ApplicationCode = ApplicationCode;
        this.UserName = UserName;
        this.Password = Password;
        this.LicenseKey = LicenseKey;
        this.Environment = Environment;
    }

    /**
     * Password and LicenseKey go into the JSON as given, and null fields are omitted.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
