/*
 * Stores string settings as type/value pairs in the Prefs table, with the type as primary key.
 * addPref only creates a type that is not yet stored, and updatePref only changes one that is;
 * getPrefByType reads a value back.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PrefsTable {

    // Table name
    private final static String TABLE_PREFS = "Prefs";

    // Columns
    private final static String KEY_TYPE = "Type";                        // Primary Key
    private final static String KEY_VALUE = "Value";

    // Prefs table create statement
    final static String CREATE_PREFS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_PREFS + "("
            + KEY_TYPE + " TEXT PRIMARY KEY,"
            + KEY_VALUE + " TEXT" +
            ")";

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public static void addPref(String type, String value) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, type);
        values.put(KEY_VALUE, value);
        // Inserting an existing type breaks the primary key, so SQLiteDatabase.insert returns -1
        // and the stored value stays.
        db.insert(TABLE_PREFS, null, values);
    }

    public static void deleteAllPrefs() {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        db.delete(TABLE_PREFS, null, null);
    }

    /**
     * Changes only the value of an existing type; for a type with no row nothing is written.
     */
    public static void updatePref(String type, String value) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, value);

        // Updating row
        db.update(TABLE_PREFS, values, KEY_TYPE + " = ?", new String[]{type});
    }

    public static String getPrefByType(String type) {

        // Stays null both when the type is absent and when its stored value is NULL, so callers
        // cannot tell those two cases apart.
        String value = null;
        SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.query(TABLE_PREFS, new String[]{KEY_TYPE,
                        KEY_VALUE}, KEY_TYPE + "=?",
                new String[]{type}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(1);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return value;
    }
}
