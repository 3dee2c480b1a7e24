/*
 * Adds one count for an external device to its hour bucket in the UserCountExtDev table, running
 * off the UI thread. It rounds the current time down to the hour and reads that device's row for
 * the hour. It then inserts a count or writes back the sum plus one, and returns whether a count
 * was stored.
 */
package application.asynctasks;

import android.os.AsyncTask;

import application.classlib.Apps.DbCountExtDev;
import application.classlib.HelperUtils;
import application.classlib.db.DbCountExtDevTable;

import java.util.Calendar;

/**
 * Counts one interaction of the external device whose id the HTML passes, in the same per-hour
 * buckets as CreateCountMe.
 */
public class CreateCountFromHtml extends AsyncTask<String, Void, Boolean> {

    public CreateCountFromHtml() {
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        try {
            // No parameters, a null first parameter or an all-blank id gives false without
            // touching the table.
            String deviceId = params[0].trim();
            if (deviceId.isEmpty())
                return false;
            // Example: 14:37:12.500 becomes 14:00:00.000, so every count within one hour shares
            // the same key.
            Calendar dateToCount = Calendar.getInstance();
            dateToCount.set(Calendar.MINUTE, 0);
            dateToCount.set(Calendar.SECOND, 0);
            dateToCount.set(Calendar.MILLISECOND, 0);
            String hourKey = Long.toString(HelperUtils.CalendarToLocalTime(dateToCount).getTimeInMillis());

            // A missing row starts the bucket at 1; an existing row is replaced with its sum plus
            // one.
            DbCountExtDev count = DbCountExtDevTable.getUserCountExtDev(hourKey, deviceId);
            if (count == null) {
                DbCountExtDevTable.addCountExtDev(new DbCountExtDev(deviceId, hourKey, 1));
            } else {
                DbCountExtDevTable.updateUserCountExtDev(new DbCountExtDev(deviceId, hourKey, count._CountSum + 1));
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
