/*
 * CntOverlay objects are written to and read back from the CntOverlay table through
 * DatabaseHandler's shared database. insertOverlay and the private query use the same 24 COLUMNS
 * indexes, so the field-to-column mapping in both depends on the array order. The find and list
 * methods only build a where clause and pass it to query. The delete methods work directly on the
 * table.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.overlay.CntOverlay;

import java.util.ArrayList;

/**
 * Overlays of the old-schema contents, one row per content name in the CntOverlay table that
 * DatabaseHandler creates. The table has no primary key; rows are found and deleted by ContentName.
 */
public class CntOverlayTable {

    private static final String TABLE_CNT_OVERLAY = "CntOverlay";
    private static final String KEY_CONTENT_NAME = "ContentName";

    // Column names equal the CntOverlay field names. Cursors are read by position in this array.
    private static final String[] COLUMNS = {"bgColor", "display", "layer", "filePath", "screenWidth",
            "screenHeight", "imgWidth", "imgHeight", KEY_CONTENT_NAME, "Name", "Hash", "ChangeTimestamp",
            "Type", "Path", "DisplayPercentageWidth", "DisplayPercentageHeight", "HtmlStartPage",
            "OverlayInterval", "CornerChangeInterval", "Distance", "MaxXMove", "MaxYMove", "Transparency",
            "Corners"};

    /**
     * Inserts without looking for an existing row, so saving the same content name twice leaves
     * two rows. findOverlayByContentName then returns whichever of them the query yields first,
     * and deleteOverlay removes both.
     */
    public static void insertOverlay(CntOverlay overlay) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each put uses the same COLUMNS index that query reads back by position, so reordering
        // the array or these lines has to be mirrored there.
        values.put(COLUMNS[0], overlay.bgColor);
        values.put(COLUMNS[1], overlay.display);
        values.put(COLUMNS[2], overlay.layer);
        values.put(COLUMNS[3], overlay.filePath);
        values.put(COLUMNS[4], overlay.screenWidth);
        values.put(COLUMNS[5], overlay.screenHeight);
        values.put(COLUMNS[6], overlay.imgWidth);
        values.put(COLUMNS[7], overlay.imgHeight);
        values.put(COLUMNS[8], overlay.ContentName);
        values.put(COLUMNS[9], overlay.Name);
        values.put(COLUMNS[10], overlay.Hash);
        values.put(COLUMNS[11], overlay.ChangeTimestamp);
        values.put(COLUMNS[12], overlay.Type);
        values.put(COLUMNS[13], overlay.Path);
        values.put(COLUMNS[14], overlay.DisplayPercentageWidth);
        values.put(COLUMNS[15], overlay.DisplayPercentageHeight);
        values.put(COLUMNS[16], overlay.HtmlStartPage);
        values.put(COLUMNS[17], overlay.OverlayInterval);
        values.put(COLUMNS[18], overlay.CornerChangeInterval);
        values.put(COLUMNS[19], overlay.Distance);
        values.put(COLUMNS[20], overlay.MaxXMove);
        values.put(COLUMNS[21], overlay.MaxYMove);
        values.put(COLUMNS[22], overlay.Transparency);
        values.put(COLUMNS[23], overlay.Corners);
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, and
        // this method returns nothing, so callers do not learn whether the row was written.
        db.insert(TABLE_CNT_OVERLAY, null, values);
    }

    /**
     * Returns the first row with this content name, or null when none exists.
     */
    public static CntOverlay findOverlayByContentName(String contentName) {
        // The name is bound as a selection argument, so quotes or other SQL characters in it are
        // matched literally.
        ArrayList<CntOverlay> list = query(KEY_CONTENT_NAME + "=?", new String[]{contentName});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * An empty table gives an empty list.
     */
    public static ArrayList<CntOverlay> getAllOverlays() {
        // A null selection with null arguments selects every row.
        return query(null, null);
    }

    /**
     * Deletes every row with the overlay's content name.
     */
    public static void deleteOverlay(CntOverlay overlay) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        db.delete(TABLE_CNT_OVERLAY, KEY_CONTENT_NAME + " = ?", new String[]{overlay.ContentName});
    }

    public static void deleteAllOverlays() {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // A null where clause deletes all rows.
        db.delete(TABLE_CNT_OVERLAY, null, null);
    }

    private static ArrayList<CntOverlay> query(String selection, String[] selectionArgs) {
        ArrayList<CntOverlay> overlays = new ArrayList<>();
        SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();
        // Projecting COLUMNS makes cursor position i equal COLUMNS[i], which the reads below rely
        // on. There is no ORDER BY, so the row order is whatever SQLite returns.
        Cursor cursor = db.query(TABLE_CNT_OVERLAY, COLUMNS, selection, selectionArgs, null, null, null);
        // On an empty result moveToFirst is false, the loop is skipped and the empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                CntOverlay o = new CntOverlay();
                o.bgColor = cursor.getString(0);
                o.display = cursor.getString(1);
                o.layer = cursor.getString(2);
                o.filePath = cursor.getString(3);
                // A NULL in a numeric column reads as 0 through getInt and getLong.
                o.screenWidth = cursor.getInt(4);
                o.screenHeight = cursor.getInt(5);
                o.imgWidth = cursor.getInt(6);
                o.imgHeight = cursor.getInt(7);
                o.ContentName = cursor.getString(8);
                o.Name = cursor.getString(9);
                o.Hash = cursor.getString(10);
                o.ChangeTimestamp = cursor.getString(11);
                o.Type = cursor.getString(12);
                o.Path = cursor.getString(13);
                o.DisplayPercentageWidth = cursor.getString(14);
                o.DisplayPercentageHeight = cursor.getString(15);
                o.HtmlStartPage = cursor.getString(16);
                o.OverlayInterval = cursor.getLong(17);
                o.CornerChangeInterval = cursor.getLong(18);
                o.Distance = cursor.getInt(19);
                o.MaxXMove = cursor.getInt(20);
                o.MaxYMove = cursor.getInt(21);
                o.Transparency = cursor.getString(22);
                o.Corners = cursor.getString(23);
                overlays.add(o);
            } while (cursor.moveToNext());
        }
        // Closes the cursor once all rows have been copied into the list.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return overlays;
    }
}
