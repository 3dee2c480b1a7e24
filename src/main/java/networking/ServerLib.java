/*
 * Sends form-encoded POST requests to the program's server and chooses which server to use.
 * checkBestServer asks UdpDiscovery for the best address and stores it in the shared
 * ProductMeService.bestServerAddress. callWebService adds either a generated token or a noToken
 * flag to the caller's map, encodes it with getPostDataString, and returns the response body as
 * one string. It returns an empty string on a non-200 status or on a failure before reading.
 */
package networking;

import application.classlib.PmUser;
import application.helpers.TokenHelper;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ServerLib {

    /**
     * Endpoint path constants, each starting with a slash.
     */
    public static class ServerServices {
        public static final String getServerStatus = "/getServerStatus";
        public static final String ping = "/ping";

        public static final String requestAllPmBos = "/requestAllPmBos";
        public static final String synchronize = "/synchronize";
        public static final String synchronizeData = "/synchronizeData";
        public static final String updateLastSyncedTimestamp = "/updateLastSyncedTimestamp";

        public static final String deleteOverlays = "/deleteOverlays";
        public static final String getHtmlOverlay = "/getHtmlOverlay";

        public static final String intervalData = "/intervalData";
        public static final String intervalStatus = "/intervalStatus";

        public static final String checkUpdates = "/checkUpdates";

        public static final String getMediaState = "/getMediaState";
        public static final String getVersionState = "/getVersionState";

        public static final String deviceLogin = "/deviceLogin";
        public static final String changeClientPassword = "/changeClientPassword";

        public static final String sendStatus = "/sendStatus";

        public static final String getDevicePreferences = "/getDevicePreferences";

        public static final String getDevicesWithDetails = "/getDevicesWithDetails";

    }

    /**
     * Replaces the shared best-server address even when the check fails, so later readers also see
     * a null or empty result; returns true only for a non-null, non-empty ip.
     */
    public static boolean checkBestServer() {
        ProductMeService.bestServerAddress = UdpDiscovery.getInstance().getBestServerAddress();
        return ProductMeService.bestServerAddress != null && ProductMeService.bestServerAddress.ip != null && !ProductMeService.bestServerAddress.ip.isEmpty();
    }

    /**
     * postData must be a mutable, non-null map, because the token or noToken entry is written into
     * it and stays there after the call. With withToken the current PmUser must exist, since its
     * branch and company IDs feed the token.
     */
    public static String callWebService(String address, Map<String, String> postData, boolean withToken) {

        StringBuilder sb = new StringBuilder();

        if (withToken) {
            PmUser user = MyApplication.getPmUser();
            String token = TokenHelper.GenerateToken(TokenHelper.reasonPm, user._BranchID, user._CompanyID);
            postData.put("token", token);
        }else{
            postData.put("noToken", "true");
        }

        HttpURLConnection conn = null;
        try {
            URL url    = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            // Each wait is 30 seconds, so a stalled server can block the calling thread that long
            // per phase.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is written and the streams are closed before getResponseCode, which sends
            // the request and waits for the status.
            writer.write(getPostDataString(postData));
            writer.flush();
            writer.close();

            os.close();

            int responseCode = conn.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                sb = new StringBuilder();

                String line;
                // readLine strips line breaks, so a multi-line body comes back joined with no
                // separators.
                while ((line = br.readLine()) != null) {

                    sb.append(line);

                }
                br.close();
            }else {
                // Any status other than 200 gives an empty result, and the response body is not
                // read.
                sb = new StringBuilder();
            }


            conn.getInputStream().close();
            conn.disconnect();

        }catch (Exception ignore) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }


        // Exceptions are swallowed above, so the result is whatever sb held at that point, which
        // is empty when the failure came before reading.
        return sb.toString();

    }

    /**
     * Joins each entry as key=value with & between entries, URL-encoding both sides as UTF-8. For
     * example, a→"1 2" followed by noToken→"true" becomes a=1+2&noToken=true. A null key or value
     * makes encode throw, and callWebService swallows that exception.
     */
    private static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }


}
