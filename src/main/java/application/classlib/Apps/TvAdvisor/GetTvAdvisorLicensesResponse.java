package application.classlib.Apps.TvAdvisor;

import java.util.ArrayList;

/**
 * Result is "OK" (with LicenseList), "WRONG_CREDENTIALS" or "EXIST".
 */
public class GetTvAdvisorLicensesResponse {
    public String Result;
    public ArrayList<String> LicenseList;
}
