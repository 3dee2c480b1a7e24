/*
 * Device login request body. The constructor sets the application code, credentials and
 * environment, and getJson serializes them with Gson.
 */
package RalvoNor;

import com.google.gson.Gson;

public class DeviceLoginRequest {

    public String ApplicationCode;
    public String UserName;
    public String Password;
    public String Environment;

    public DeviceLoginRequest(String ApplicationCode, String UserName, String Password, String Environment) {
        this.ApplicationCode = ApplicationCode;
        this.UserName = UserName;
        this.Password = Password;
        this.Environment = Environment;
    }

    /**
     * The password goes into the Password key as plain text, exactly as given. Null fields are
     * omitted.
     */
    public String getJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
