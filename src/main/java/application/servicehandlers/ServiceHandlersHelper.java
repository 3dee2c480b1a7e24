/*
 * Supplies the shared parts of cloud requests. The base server URL comes from the ServerUrl string
 * resource, and callers append an endpoint name to it. Each call to getBaseHeaders returns a new
 * header map declaring a UTF-8 plain-text body.
 */
package application.servicehandlers;

import application.productme.R;
import application.productmedev.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class ServiceHandlersHelper {

    public static String getClientsServerUrl(){
        return String.format(MyApplication.getAppCntx().getResources().getString(R.string.ServerUrl));

    }
    public static Map<String, String> getBaseHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=UTF-8");
        return headers;
    }
}
