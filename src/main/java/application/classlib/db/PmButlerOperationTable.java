/*
 * Keeps named operations and their timestamp strings in the ButlerOperations table, one row per
 * insert. The table has no primary key, so the same operation name can be stored more than once.
 * Lookups, updates and deletes all match on the name. deleteAllButlerOperations first reads every
 * row through getAllButlerOperations, then deletes by each name in turn.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.PmButlerOperation;

import java.util.ArrayList;

public class PmButlerOperationTable {

    // PmButlerOperation table name
    private final static String TABLE_BUTLER_OPERATIONS = "ButlerOperations";

    // PmButlerOperation table columns
    private final static String KEY_OPERATION = "_Operation";
    private final static String KEY_OPERATION_TIMESTAMP = "_Timestamp";

    // PmButlerOperation table create statement
    final static String CREATE_BUTLER_OPERATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_BUTLER_OPERATIONS + "("
            + KEY_OPERATION + " TEXT ,"
            + KEY_OPERATION_TIMESTAMP + " TEXT" +
            ")";

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public static void addButlerOperation(PmButlerOperation operaion) {
        // Inserts without any check; adding a name that is already present leaves two rows with
        // that name.
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_OPERATION, operaion._Operation);
        values.put(KEY_OPERATION_TIMESTAMP, operaion._Timestamp);
        db.insert(TABLE_BUTLER_OPERATIONS, null, values);
    }

    public static PmButlerOperation getButlerOperation(String operation) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.query(TABLE_BUTLER_OPERATIONS, new String[]{KEY_OPERATION,
                        KEY_OPERATION_TIMESTAMP}, KEY_OPERATION + "=?",
                new String[]{operation}, null, null, null, null);
        // When several rows share the name, only the first row the cursor returns is used, and the
        // query sets no order; null is returned when no row matches.
        PmButlerOperation butlerOperation = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            butlerOperation = new PmButlerOperation(cursor.getString(0),
                    cursor.getString(1));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return butlerOperation;
    }

    public static ArrayList<PmButlerOperation> getAllButlerOperations() {
        ArrayList<PmButlerOperation> butlerOperations = new ArrayList<PmButlerOperation>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BUTLER_OPERATIONS;

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // SELECT * returns columns in CREATE order, so index 0 is the operation and index 1 the
        // timestamp.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PmButlerOperation butlerOperation = new PmButlerOperation();
                butlerOperation._Operation = cursor.getString(0);
                butlerOperation._Timestamp = cursor.getString(1);

                // Adding operation to list
                butlerOperations.add(butlerOperation);
            } while (cursor.moveToNext());
        }

        // Close the cursor
        if (!cursor.isClosed())
            cursor.close();

        // return operation list
        return butlerOperations;
    }

    /**
     * Updates every row carrying this operation name, giving all of them the object's timestamp;
     * the name is written back as it was.
     */
    public static void updateButlerOperation(PmButlerOperation butlerOperation) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_OPERATION, butlerOperation._Operation);
        values.put(KEY_OPERATION_TIMESTAMP, butlerOperation._Timestamp);

        // Updating row
        db.update(TABLE_BUTLER_OPERATIONS, values, KEY_OPERATION + " = ?",
                new String[]{butlerOperation._Operation});
    }

    /**
     * Removes every row with this name in one statement.
     */
    public static void deleteButlerOperation(PmButlerOperation butlerOperation) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        db.delete(TABLE_BUTLER_OPERATIONS, KEY_OPERATION + " = ?",
                new String[]{butlerOperation._Operation});
    }

    public static void deleteAllButlerOperations() {
        // A name stored twice appears twice in this list: the first delete removes both rows, and
        // the second finds nothing.
        ArrayList<PmButlerOperation> butlerOperations = getAllButlerOperations();
        for (PmButlerOperation butlerOperation : butlerOperations) {
            deleteButlerOperation(butlerOperation);
        }
    }
}
