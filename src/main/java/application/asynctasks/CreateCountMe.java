/*
 * Increments a stored counter for the current hour on a background thread, creating that hour's
 * row with a count of one if it has none yet.
 */
package application.asynctasks;

import android.os.AsyncTask;

import application.classlib.DbCount;
import application.classlib.HelperUtils;
import application.classlib.db.DbCountTable;

import java.util.Calendar;

public class CreateCountMe extends AsyncTask<String, Void, Boolean> {

    public CreateCountMe() {
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        try {
            DbCount dbCount;
            // Minutes, seconds and milliseconds are zeroed so every call within one hour shares a
            // key: 14:37:12.500 becomes 14:00:00.000, is converted with CalendarToLocalTime, and
            // its millisecond value as a string is the row key.
            Calendar dateToCount = Calendar.getInstance();
            dateToCount.set(Calendar.MINUTE, 0);
            dateToCount.set(Calendar.SECOND, 0);
            dateToCount.set(Calendar.MILLISECOND, 0);
            long adjustedDate = HelperUtils.CalendarToLocalTime(dateToCount).getTimeInMillis();
            dbCount = DbCountTable.getUserCount(Long.toString(adjustedDate));
            if (dbCount == null) {
                dbCount = new DbCount(Long.toString(adjustedDate), 1);
                DbCountTable.addCount(dbCount);
            } else {
                int countToUpdate = dbCount._CountSum + 1;
                dbCount = new DbCount(Long.toString(adjustedDate), countToUpdate);
                DbCountTable.updateUserCount(dbCount);
            }
            return true;
        } catch (Exception ex) {
            // Any database error is swallowed and reported only as a false result.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
