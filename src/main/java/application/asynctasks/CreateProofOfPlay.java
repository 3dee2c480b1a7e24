/*
 * Counts how often each media item plays per hour, on a background thread. params[0] is reduced to
 * a name, and the row for that hour and name is created with count one or rewritten with its count
 * plus one.
 */
package application.asynctasks;

import android.os.AsyncTask;

import application.classlib.HelperUtils;
import application.classlib.ProofOfPlay;
import application.classlib.db.ProofOfPlayTable;

import java.util.Calendar;

public class CreateProofOfPlay extends AsyncTask<String, Void, Boolean> {

    public CreateProofOfPlay() {
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        try {
            String name;
            // The name is the text after the last slash with each %20 turned into a space, so
            // "media/Spring%20Sale.mp4" yields "Spring Sale.mp4"; a string without a slash is used
            // whole.
            String[] split = params[0].split("/");
            name = split[split.length - 1].replace("%20", " ");

            ProofOfPlay proofOfPlay;
            // Truncated to the start of the hour, so plays of one item within the same hour share
            // a row.
            Calendar dateToCount = Calendar.getInstance();
            dateToCount.set(Calendar.MINUTE, 0);
            dateToCount.set(Calendar.SECOND, 0);
            dateToCount.set(Calendar.MILLISECOND, 0);
            long adjustedDate = HelperUtils.CalendarToLocalTime(dateToCount).getTimeInMillis();
            proofOfPlay = ProofOfPlayTable.getProofOfPlay(Long.toString(adjustedDate), name);
            if (proofOfPlay == null) {
                proofOfPlay = new ProofOfPlay(Long.toString(adjustedDate), name, 1);
                ProofOfPlayTable.addProofOfPlay(proofOfPlay);
            } else {
                int countToUpdate = proofOfPlay._Count + 1;
                proofOfPlay = new ProofOfPlay(Long.toString(adjustedDate), name, countToUpdate);
                ProofOfPlayTable.updateProofOfPlay(proofOfPlay);
            }
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
