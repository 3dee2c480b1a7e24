/*
 * Reports the outcome of a device command to the clients server in the background, then optionally
 * reboots the device. execute hands a Callable to AsyncTaskHandler; the Callable builds a JSON
 * body from the command, the device and the logged-in user's branch, POSTs it to
 * reportCommandResult and yields whether the server answered 200.
 */
package application.asynctasks;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.PmHelper;
import application.productmedev.MyApplication;
import application.servicehandlers.ServiceHandlersHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class CommandReportHelper {
    private AsyncTaskHandler handler;

    public CommandReportHelper() {
        this.handler = new AsyncTaskHandler();
    }


    public void execute(String commandId, boolean success, String error, String deviceId, boolean reboot) {
        if (this.handler != null) {
            this.handler.stopAsyncTask();
            this.handler.startAsyncTask(
                    getAsyncFunction(commandId, success, error, deviceId),
                    result -> {
                        if (reboot) {
                            PmHelper.executeReboot();
                        }
                    },
                    error1 -> {
                        if (reboot) {
                            PmHelper.executeReboot();
                        }
                    },
                    this::stopHandler
            );
        }
    }

    private void stopHandler() {
        if (this.handler != null) {
            this.handler.stopAsyncTask();
            this.handler = null;
        }
    }

    private Callable<Boolean> getAsyncFunction(String commandId, boolean success, String error, String deviceId) {
        return () -> {
            try {
                String url = ServiceHandlersHelper.getClientsServerUrl() + "reportCommandResult";
                JSONObject json = buildJson(commandId, success, error, deviceId);

                HttpResponse response = HttpHelper.makeHttpRequest(url, "POST", ServiceHandlersHelper.getBaseHeaders(), json.toString(), 30000, 30000);
                return response.getStatusCode() == 200;
            } catch (Exception e) {
                return false;
            }
        };
    }


    private JSONObject buildJson(String commandId, boolean success, String error, String deviceId) throws Exception {
        JSONObject json = new JSONObject();
        // All three IDs must be present, otherwise the exception below is thrown. For example,
        // success false with error "timeout" yields branchId, deviceId, commandId, result "error"
        // and error "timeout"; the error key is left out when success is true or error is null.
        if (deviceId != null && commandId != null && MyApplication.getPmUser()._BranchID != null) {
            json.put("branchId", MyApplication.getPmUser()._BranchID);
            json.put("deviceId", deviceId);
            json.put("commandId", commandId);

            if (success) {
                json.put("result", "success");
            } else {
                json.put("result", "error");
                if (error != null) {
                    json.put("error", error);
                }
            }
            return json;
        } else {
            throw new Exception("An ID is missing");
        }
    }
}
