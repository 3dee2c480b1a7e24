/*
 * Request body for changing a client password. The constructor fills all five public fields, and
 * getJson turns them into JSON whose keys are exactly these field names.
 */
package RalvoNor;

import com.google.gson.Gson;

public class ChangeClientPasswordRequest {

    public String ApplicationCode;
    public String UserName;
    public String OldPassword;
    public String NewPassword;
    public String Environment;

    public ChangeClientPasswordRequest(String ApplicationCode, String UserName, String OldPassword, String NewPassword, String Environment) {
        this.ApplicationCode = ApplicationCode;
        this.UserName = UserName;
        this.OldPassword = OldPassword;
        this.NewPassword = NewPassword;
        this.Environment = Environment;
    }

    /**
     * Makes a new Gson on each call. Fields left null are dropped from the output, since Gson
     * omits nulls by default.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
