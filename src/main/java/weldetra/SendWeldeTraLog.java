/*
 * Uploads stored impression logs on a background task, in batches of up to 500 of the oldest rows.
 * Only the @Expose fields of the rows are serialised and posted as JSON. The rows are deleted
 * locally only when the server answers 200 or 201, so a failed send leaves them for the next run.
 * The success and error callbacks do nothing, and the finish callback stops the handler and clears
 * it.
 */
package weldetra;

import application.asynctasks.AsyncTaskHandler;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.MyExceptionHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SendWeldeTraLog {
    private AsyncTaskHandler handler = new AsyncTaskHandler();

    public void execute(){
        try {
            if (handler != null) {
                // Any earlier upload that is still running is stopped before a new one starts.
                handler.stopAsyncTask();
                handler.startAsyncTask(
                    getAsyncFunction(),
                    HTTPResponse -> {
                    },
                    error -> {
                    },
                    this::stopHandler);
            }
        } catch (Exception e) {
            MyExceptionHandler.SaveCrash(e, "SendWeldeTraLog.execute");
        }
    }

    private Callable<HttpResponse> getAsyncFunction(){
        return () -> {
            try {
                ArrayList<AdPointImpressionLog> itemsToDelete = AdPointImpressionLog.getTopLimitOldest(500);

                if (!itemsToDelete.isEmpty()) {
                    // Leaving out fields without @Expose drops id and the top-level asset, so
                    // asset appears only inside data.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    String json = gson.toJson(itemsToDelete);

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("x-api-key", "YOUR_API_KEY");
                    String url = "https://events.example/api/event";

                    HttpResponse response = HttpHelper.makeHttpRequest(
                            url,
                            "POST",
                            headers,
                            json,
                            15000,
                            15000);

                    // Any other status keeps the rows, so they are sent again on the next run.
                    if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
                        AdPointImpressionLog.deleteItems(itemsToDelete);
                    }

                    return response;
                } else {
                    // An empty table still produces a 200 response object, and no request is made.
                    return new HttpResponse(200, "No logs to send", null);
                }
            } catch (Exception ex) {
                // The exception is recorded and null is returned, so no rows are deleted in that
                // run.
                MyExceptionHandler.SaveCrash(ex, "SendWeldeTraLog.getAsyncFunction");
                return null;
            }
        };
    }

    private void stopHandler(){
        if (handler != null){
            handler.stopAsyncTask();
            handler = null;
        }
    }
}
