/*
 * Decides whether media sync continues from a local server, waits, or falls back to the cloud.
 * nextAction asks mediaState, which posts the media path list to the server's getMediaState
 * service and parses the reply as a RequestedMediaState. A count of local tries in preferences is
 * reset or increased on each decision. getServerStatus fetches a server's status the same way.
 */
package application.helpers;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import networking.ServerLib;
import networking.ServerStatusResponse;

public class SyncWithServerHelper {
    /**
     * Each constant carries a string code. The codes do not follow declaration order; for example
     * ONLY_CLOUD is "0".
     */
    public enum SyncPolicy {
        ONLY_LOCAL("1"),
        ONLY_CLOUD("0"),
        LOCAL_AND_CLOUD("2");

        public String value;

        SyncPolicy(String policy) {
            this.value = policy;
        }
    }

    public enum SyncActionMsg {
        START("1"),
        NO_SERVER("0"),
        SERVER_DOWNLOADING("2"),
        NULL("3");

        public String value;

        SyncActionMsg(String action) {
            this.value = action;
        }
    }

    public enum RequestedMediaState {
        FILES_EXIST,
        IS_IN_DOWNLOAD_QUEUE,
        RETRY_2_TIMES
    }

    public enum SyncNextAction {
        CONTINUE_LOCALLY,
        WAIT_UNTIL_NEXT_INTERVAL,
        CONTINUE_CLOUD
    }

    /**
     * A null server, or any exception, leads to the cloud. Files already on the server allow local
     * sync. Files still downloading, or any other reply, mean waiting for the next interval.
     */
    public static SyncNextAction nextAction(ArrayList<String> mediaPaths, String server) {
        try {
            //Has server
            if (server != null) {
                RequestedMediaState mediaState = mediaState(server, mediaPaths);

                if (mediaState == RequestedMediaState.FILES_EXIST) {
                    Prefs.setPref(PDec.SYNC_LOCAL_TRIES, 0);
                    return SyncNextAction.CONTINUE_LOCALLY;
                } else if (mediaState == RequestedMediaState.IS_IN_DOWNLOAD_QUEUE) {
                    Prefs.setPref(PDec.SYNC_LOCAL_TRIES, 0);
                    return SyncNextAction.WAIT_UNTIL_NEXT_INTERVAL;
                } else {
                    // Only this branch increases SYNC_LOCAL_TRIES; every other outcome resets it
                    // to 0. The count therefore measures consecutive failed checks.
                    int count = Prefs.getInt(PDec.SYNC_LOCAL_TRIES, 0);
                    Prefs.setPref(PDec.SYNC_LOCAL_TRIES, ++count);
                    return SyncNextAction.WAIT_UNTIL_NEXT_INTERVAL;
                }
            } else {
                Prefs.setPref(PDec.SYNC_LOCAL_TRIES, 0);
                return SyncNextAction.CONTINUE_CLOUD;
            }
        } catch (Exception e) {
            Prefs.setPref(PDec.SYNC_LOCAL_TRIES, 0);
            return SyncNextAction.CONTINUE_CLOUD;
        }
    }

    /**
     * The path list is sent as a JSON array under "_MediaPathsJson". The reply is parsed by Gson
     * as an enum name, such as the JSON string "FILES_EXIST". An empty reply or any exception
     * gives RETRY_2_TIMES.
     */
    public static RequestedMediaState mediaState(String server, ArrayList<String> _MediaPathsJson) {
        try {

            Gson gson = new Gson();
            String s = gson.toJson(_MediaPathsJson);

            HashMap<String, String> params = new HashMap<>();
            params.put("_MediaPathsJson", s);

            String result = ServerLib.callWebService(server + "/getMediaState", params, true);


            if (result == null || result.isEmpty()) {
                return RequestedMediaState.RETRY_2_TIMES;
            }

            return gson.fromJson(result, RequestedMediaState.class);
        } catch (Exception e) {
            return RequestedMediaState.RETRY_2_TIMES;
        }
    }

    /**
     * Returns null when the call or parsing throws.
     */
    public static ServerStatusResponse getServerStatus(String server) {
        try {
            String result = ServerLib.callWebService(server + "/getServerStatus", new HashMap<>(), true);
            return new Gson().fromJson(result, ServerStatusResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

}
