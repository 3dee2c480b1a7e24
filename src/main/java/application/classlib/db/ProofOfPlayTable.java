/*
 * Counts plays of named items per timestamp in the ProofOfPlay table, keyed by the pair of
 * timestamp and name. GetProofOfPlayDataInJson takes up to 50 rows from getOldestXProofOfPlays,
 * keeps those at or before a cutoff and serializes them with Gson.
 * deleteOrUpdateSelectedProofOfPlays takes a cutoff and a list of reported entries and subtracts
 * their counts from the stored rows, deleting rows whose counts match. Both parse the text
 * timestamps with Long.parseLong, so each must be a decimal number that fits in a long or a
 * NumberFormatException is thrown.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.DbProofOfPlayJson;
import application.classlib.ProofOfPlay;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProofOfPlayTable {

    private final static String TABLE_PROOFOFPLAY = "ProofOfPlay";

    // ProofOfPlay columns
    private final static String KEY_POF_TIMESTAMP = "_Timestamp";                    // Primary Key
    private final static String KEY_POF_NAME = "_Name";                              // Primary Key
    private final static String KEY_POF_COUNT = "_Count";

    // ProofOfPlay table create statement
    final static String CREATE_PROOFOFPLAY_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_PROOFOFPLAY + "("
            + KEY_POF_TIMESTAMP + " TEXT,"
            + KEY_POF_NAME + " TEXT,"
            + KEY_POF_COUNT + " INTEGER,"
            + "PRIMARY KEY (" + KEY_POF_TIMESTAMP + "," + KEY_POF_NAME + ")" +
            ")";

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public static void addProofOfPlay(ProofOfPlay proofOfPlay) {
        // An existing timestamp and name pair makes this insert fail and return -1, so the count
        // for a pair that is already stored has to be changed with updateProofOfPlay.
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_POF_TIMESTAMP, proofOfPlay._Timestamp);
        values.put(KEY_POF_NAME, proofOfPlay._Name);
        values.put(KEY_POF_COUNT, proofOfPlay._Count);

        db.insert(TABLE_PROOFOFPLAY, null, values);
    }

    public static ProofOfPlay getProofOfPlay(String timeStamp, String name) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.query(TABLE_PROOFOFPLAY, new String[]{KEY_POF_TIMESTAMP,
                        KEY_POF_NAME, KEY_POF_COUNT}, KEY_POF_TIMESTAMP + "=?" +
                        " and " + KEY_POF_NAME + "=?",
                new String[]{timeStamp, name}, null, null, null, null);
        // Stays null when the pair has no row; the composite key allows at most one match.
        ProofOfPlay proofOfPlay = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            proofOfPlay = new ProofOfPlay(cursor.getString(0),
                    cursor.getString(1), cursor.getInt(2));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return proofOfPlay;
    }

    public static ArrayList<ProofOfPlay> getAllProofOfPlays() {
        ArrayList<ProofOfPlay> proofOfPlays = new ArrayList<ProofOfPlay>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PROOFOFPLAY;

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // SELECT * yields timestamp, name and count at indexes 0 to 2, in the order of the CREATE
        // statement.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ProofOfPlay proofOfPlay = new ProofOfPlay();
                proofOfPlay._Timestamp = cursor.getString(0);
                proofOfPlay._Name = cursor.getString(1);
                proofOfPlay._Count = cursor.getInt(2);

                // Adding proof of play to list
                proofOfPlays.add(proofOfPlay);
            } while (cursor.moveToNext());
        }

        // Close the cursor
        if (!cursor.isClosed())
            cursor.close();

        // return proof of play list
        return proofOfPlays;
    }

    /**
     * ORDER BY on the TEXT timestamp compares strings, which matches numeric order only while all
     * timestamps have the same number of digits.
     */
    public static ArrayList<ProofOfPlay> getOldestXProofOfPlays() {
        ArrayList<ProofOfPlay> proofOfPlays = new ArrayList<ProofOfPlay>();
        // Select the 50 oldest rows
        String selectQuery = "SELECT  * FROM " + TABLE_PROOFOFPLAY +
                " ORDER BY " + KEY_POF_TIMESTAMP + " ASC LIMIT 50";

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ProofOfPlay proofOfPlay = new ProofOfPlay();
                proofOfPlay._Timestamp = cursor.getString(0);
                proofOfPlay._Name = cursor.getString(1);
                proofOfPlay._Count = cursor.getInt(2);

                // Adding proof of play to list
                proofOfPlays.add(proofOfPlay);
            } while (cursor.moveToNext());
        }

        // Close the cursor
        if (!cursor.isClosed())
            cursor.close();

        // return proof of play list
        return proofOfPlays;
    }

    public static void deleteAllProofOfPlays() {
        // Deletes one row per statement through deleteProofOfPlay; an empty table does nothing.
        ArrayList<ProofOfPlay> proofOfPlays = getAllProofOfPlays();
        for (ProofOfPlay proofOfPlay : proofOfPlays) {
            deleteProofOfPlay(proofOfPlay);
        }
    }

    /**
     * Matches on the key pair and writes the same pair back, so in effect only _Count changes; a
     * pair with no row stays absent.
     */
    public static void updateProofOfPlay(ProofOfPlay proofOfPlay) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_POF_TIMESTAMP, proofOfPlay._Timestamp);
        values.put(KEY_POF_NAME, proofOfPlay._Name);
        values.put(KEY_POF_COUNT, proofOfPlay._Count);

        // Updating row
        db.update(TABLE_PROOFOFPLAY, values, KEY_POF_TIMESTAMP + " = ?" +
                        " and " + KEY_POF_NAME + " = ?",
                new String[]{proofOfPlay._Timestamp, proofOfPlay._Name});
    }

    public static void deleteProofOfPlay(ProofOfPlay proofOfPlay) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        db.delete(TABLE_PROOFOFPLAY, KEY_POF_TIMESTAMP + " = ?" +
                        " and " + KEY_POF_NAME + " = ?",
                new String[]{proofOfPlay._Timestamp, proofOfPlay._Name});
    }

    /**
     * Walks every stored row with a timestamp at or before maxTimeStamp. When the selected list
     * has an entry with the same timestamp and name, that entry's count is subtracted from the
     * stored row. For example, stored 7 with selected 3 updates the row to 4, stored 5 with
     * selected 5 deletes it, and stored 2 with selected 5 leaves it untouched. Rows past the
     * cutoff or missing from the list are not touched.
     */
    public static void deleteOrUpdateSelectedProofOfPlays(long maxTimeStamp,
                                                          ArrayList<ProofOfPlay> selectedProofOfPlays) {
        ProofOfPlay selectedProofOfPlay;
        for (ProofOfPlay proofOfPlay : getAllProofOfPlays()) {
            if (Long.parseLong(proofOfPlay._Timestamp) <= maxTimeStamp) {
                selectedProofOfPlay = findInListProofOfPlay(selectedProofOfPlays, proofOfPlay);
                if (selectedProofOfPlay != null) {
                    if (proofOfPlay._Count == selectedProofOfPlay._Count) {
                        deleteProofOfPlay(proofOfPlay);
                    } else if (proofOfPlay._Count > selectedProofOfPlay._Count) {
                        // The difference is written into the caller's selected object before
                        // saving, so that list element ends up holding the remaining count rather
                        // than the count that was sent.
                        selectedProofOfPlay._Count = proofOfPlay._Count - selectedProofOfPlay._Count;
                        updateProofOfPlay(selectedProofOfPlay);
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first element equal on both timestamp and name, or null if
     * none.
     */
    public static ProofOfPlay findInListProofOfPlay(ArrayList<ProofOfPlay> proofOfPlays, ProofOfPlay proofOfPlay) {
        for (ProofOfPlay listProofOfPlay : proofOfPlays) {
            if (listProofOfPlay._Timestamp.equals(proofOfPlay._Timestamp) &&
                    listProofOfPlay._Name.equals(proofOfPlay._Name)) {
                return listProofOfPlay;
            }
        }
        return null;
    }

    public static String GetProofOfPlayDataInJson(long maxTimestamp) {

        ArrayList<ProofOfPlay> proofOfPlayResults = getOldestXProofOfPlays();
        DbProofOfPlayJson dbProofOfPlayJson = new DbProofOfPlayJson();

        // Only the rows from getOldestXProofOfPlays are filtered, so rows beyond those 50 are left
        // out of this call even if they fall at or before maxTimestamp. An empty table, or no row
        // at or before the cutoff, returns null rather than empty JSON.
        if (!proofOfPlayResults.isEmpty()) {
            for (ProofOfPlay proofOfPlay : proofOfPlayResults) {
                if (Long.parseLong(proofOfPlay._Timestamp) <= maxTimestamp) {
                    dbProofOfPlayJson._ProofOfPlays.add(proofOfPlay);
                }
            }
            if (dbProofOfPlayJson._ProofOfPlays != null && !dbProofOfPlayJson._ProofOfPlays.isEmpty()) {
                return new Gson().toJson(dbProofOfPlayJson);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
