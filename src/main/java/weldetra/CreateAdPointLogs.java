/*
 * Records ad-point impression logs on a background task. execute stops any task still running on
 * the shared handler, then starts a new one only for a non-null ad-point item. The task back-dates
 * a start time from now by the item's duration and inserts one impression row per full 15-second
 * slice, with at least one row. Success and error are only logged, and finish stops the handler
 * and clears it, so the next execute builds a fresh one.
 */
package weldetra;

import android.util.Log;

import application.asynctasks.AsyncTaskHandler;
import application.library.models.PlayListItemMetadata;
import application.library.models.PlaylistItem;
import application.productmedev.MyApplication;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.Callable;

public class CreateAdPointLogs {
    private AsyncTaskHandler handler = new AsyncTaskHandler();

    public void execute(PlaylistItem _playlistItem){
        // The handler is null after an earlier task finished, so it is recreated here; otherwise
        // any running task is stopped first.
        if (handler != null)
            handler.stopAsyncTask();
        else
            handler = new AsyncTaskHandler();

        if (_playlistItem != null && AdPointHeper.isAdPoint(_playlistItem)){
            handler.startAsyncTask(
                    getAsyncFunction(_playlistItem),
                    this::onSuccess,
                    this::onError,
                    this::onFinish);
        }
    }

    private void onSuccess(String _result){
        Log.d("SUCCESS", _result);
    }

    private void onError(Throwable _exception){
        Log.e("ERROR", String.valueOf(_exception.getMessage()), _exception);
    }

    private void onFinish(){
        stopHandler();
    }

    private Callable<String> getAsyncFunction(PlaylistItem _playlistItem){
        return () -> {
            try {
                Instant now = Instant.now();
                // Impressions cover the span just ended: from now minus the item's duration up to
                // now.
                long startTimeInMillis = now.toEpochMilli() - _playlistItem.getDurationOrDefault();

                PlayListItemMetadata itemMetadata = _playlistItem.getItemMetadata();

                // A 40000 ms duration gives 2 impressions and 10000 ms gives 0, which the next
                // line raises to 1.
                int numberOfImpressions = (int) Math.floor(_playlistItem.getDurationOrDefault() / 15000L);
                numberOfImpressions = numberOfImpressions < 1 ? 1 : numberOfImpressions;

                for(int i = 0; i < numberOfImpressions; i++){
                    String logTimestamp = getTimestampFromMillis(startTimeInMillis);
                    // The ad-point ID is the branch ID, an "@", then the multiview ID or the
                    // device ID.
                    String adpointID = MyApplication.getPmUser()._BranchID + "@" + getDeviceOrMultiviewID(itemMetadata);
                    AdPointImpressionLog.insert(new AdPointImpressionLog(UUID.randomUUID().toString(),
                            adpointID,
                            "event",
                            "impression",
                            itemMetadata.campaignid,
                            itemMetadata.rulecode,
                            logTimestamp,
                            _playlistItem.Name));

                    startTimeInMillis += 15000; //Add 15 seconds to get to the next interval
                }

                return "success";
            }catch (Exception ex){
                // Failures are rethrown and reach onError. Rows inserted before the
                // failure stay in the table.
                throw ex;
            }
        };
    }

    private static String getDeviceOrMultiviewID(PlayListItemMetadata _itemMetadata){
        // The device ID is used when the multiview ID is null or empty.
        return _itemMetadata.multiviewID != null && !_itemMetadata.multiviewID.isEmpty() ? _itemMetadata.multiviewID : MyApplication.getDevice()._ID;
    }

    public static String getTimestampFromMillis(long _millis){
        // Creating date format
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

        // Getting instant
        Instant inst = Instant.ofEpochMilli(_millis);
        // Uses the device's default time zone, and the pattern keeps whole seconds with no zone
        // offset.
        LocalDateTime date = LocalDateTime.ofInstant(inst, ZoneId.systemDefault());

        // Returning the millis in a timestamp
        return date.format(dtf);
    }

    private void stopHandler(){
        // Nulling the handler makes the next execute create a new one instead of reusing this one.
        if (handler != null){
            handler.stopAsyncTask();
            handler = null;
        }
    }
}
