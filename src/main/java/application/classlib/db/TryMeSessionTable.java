/*
 * Keeps try-me sessions, each a start and finish text pair, in a SQLite table reached through the
 * DatabaseHandler singleton, and hands finished sessions out as JSON. A session is inserted with
 * its start and a null finish, found again as the row whose finish is still null, and updated by
 * its start key once it has a finish. Finished rows are read back in batches of at most 30 and can
 * be deleted by start key. Each method that touches the table gets the writable database itself,
 * and none of them closes it.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.TryMeSession;
import application.classlib.TryMeSessionJson;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TryMeSessionTable {

    private static final String TABLE_TRYME_SESSION = "TryMeSession";

    private static final String KEY_TS_START = "_Start";
    private static final String KEY_TS_FINISH = "_Finish";
    /**
     * Start is the primary key, so a second session with the same start string conflicts.
     * SQLiteDatabase.insert() reports that failure by returning -1 rather than by throwing.
     */
    static final String CREATE_TRYME_SESSION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRYME_SESSION + "("
            + KEY_TS_START + " TEXT," + KEY_TS_FINISH + " TEXT,"
            + "PRIMARY KEY (" + KEY_TS_START + "))";

    public static void addTryMeSession(TryMeSession tryMeSession) {
        DatabaseHandler db = DatabaseHandler.getInstance();
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TS_START, tryMeSession._Start);
        values.put(KEY_TS_FINISH, tryMeSession._Finish);
        sqLiteDatabase.insert(TABLE_TRYME_SESSION, null, values);
    }

    /**
     * Returns the first row whose finish is null, or null when there is none. There is no ORDER
     * BY, so if several rows are open, which one comes back is not fixed.
     */
    public static TryMeSession getLastTryMeSession() {
        TryMeSession tryMeSession = null;
        DatabaseHandler db = DatabaseHandler.getInstance();
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        String sql = "SELECT  * FROM " + TABLE_TRYME_SESSION + " WHERE " + KEY_TS_FINISH + " IS NULL";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            tryMeSession = new TryMeSession();
            // Columns are read by position: 0 is start and 1 is finish, matching the column order
            // in the CREATE statement.
            tryMeSession._Start = cursor.getString(0);
            tryMeSession._Finish = cursor.getString(1);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return tryMeSession;
    }

    public static ArrayList<TryMeSession> getTryMeSessionsToSend() {
        ArrayList<TryMeSession> tryMeSessionsList = new ArrayList<>();
        DatabaseHandler db = DatabaseHandler.getInstance();
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // Puts the oldest finish first and caps the batch at 30 rows. The ordering compares the
        // finish values as text.
        String sql = "SELECT  * FROM " + TABLE_TRYME_SESSION + " WHERE " + KEY_TS_FINISH + " IS NOT NULL " + " ORDER BY " + KEY_TS_FINISH + " ASC LIMIT 30";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                TryMeSession tryMeSession = new TryMeSession();
                tryMeSession._Start = cursor.getString(0);
                tryMeSession._Finish = cursor.getString(1);
                tryMeSessionsList.add(tryMeSession);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return tryMeSessionsList;
    }

    public static void updateTryMeSession(TryMeSession tryMeSession) {
        DatabaseHandler db = DatabaseHandler.getInstance();
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TS_START, tryMeSession._Start);
        values.put(KEY_TS_FINISH, tryMeSession._Finish);
        // Rows are matched on start, so this cannot change a session's start. A session with no
        // stored row updates nothing.
        sqLiteDatabase.update(TABLE_TRYME_SESSION, values, KEY_TS_START + " = ?", new String[]{tryMeSession._Start});
    }

    public static void deleteTryMeSession(TryMeSession tryMeSession) {
        DatabaseHandler db = DatabaseHandler.getInstance();
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_TRYME_SESSION, KEY_TS_START + " = ?", new String[]{tryMeSession._Start});
    }

    /**
     * Deletes one row per session, each as its own statement with no shared transaction.
     */
    public static void deleteTryMeSessions(ArrayList<TryMeSession> trySessionsToDelete) {
        for (TryMeSession session : trySessionsToDelete) {
            deleteTryMeSession(session);
        }
    }

    /**
     * Wraps the batch from getTryMeSessionsToSend in a TryMeSessionJson and serialises it with
     * Gson. Any exception, including a database failure, returns an empty string instead.
     */
    public static String GetTryMeSessionsInJson() {
        try {
            ArrayList<TryMeSession> tryMeSessionsToSend = TryMeSessionTable.getTryMeSessionsToSend();
            TryMeSessionJson tryMeSessionJson = new TryMeSessionJson();
            tryMeSessionJson._TryMeSessions = tryMeSessionsToSend;
            return new Gson().toJson(tryMeSessionJson);
        } catch (Exception ex) {
            return "";
        }
    }

}
