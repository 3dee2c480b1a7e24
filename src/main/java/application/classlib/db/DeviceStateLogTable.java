/*
 * Stores device state snapshots in a SQLite table, one row per interval keyed by its from date
 * text, through static helpers that each get the database from the DatabaseHandler singleton.
 * Writers fill ContentValues from a DeviceStateLog, and readers rebuild DeviceStateLog objects by
 * column position, turning integer flags back into booleans. Rows with a to date are gathered by
 * getDeviceStateLogs2Send and can then be removed by deleteDeviceSatateLogList, which matches each
 * on its from date. updateDeviceStateLog finds its row by that same from date.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.DeviceStateLog;

import java.util.ArrayList;

/**
 * All members are static, so callers use the class directly; every method opens the database
 * through DatabaseHandler.getInstance() and none of them closes it.
 */
public class DeviceStateLogTable {

    // DeviceStateLog table name
    final static String TABLE_DEVICE_STATE_LOG = "DeviceStateLog";

    // DeviceStateLog table columns
    private final static String KEY_FROM_DATE = "_FromDate";                        // Primary Key
    /**
     * Stored as TEXT like the from date; getDeviceStateLogs2Send selects only rows where this is
     * not null.
     */
    private final static String KEY_TO_DATE = "_ToDate";
    /**
     * The column is named _Show and maps to the _Show field, though the constant is called
     * KEY_WATCHDOG_ALIVE.
     */
    private final static String KEY_WATCHDOG_ALIVE = "_Show";
    private final static String KEY_HAS_INTERNET = "_HasInternet";
    private final static String KEY_POWER_ON = "_PowerOn";
    private final static String KEY_LOG_RUNNING = "_LogRunning";
    private final static String KEY_IN_STORE_HOURS = "_InStoreHours";
    /**
     * Declared INTEGER, but the readers turn it into a boolean with getInt(...) > 0, so any
     * nonzero value reads back as true.
     */
    private final static String KEY_BATTERY_STATE = "_BatteryState";                  // Integer
    private final static String KEY_BATTERY_LEVEL = "_BatteryLevel";
    private final static String KEY_BATTERY_TEMP = "_BatteryTemp";
    /**
     * This is the only column read back with a null check, so a missing CEC status stays null
     * instead of becoming 0.
     */
    final static String KEY_CEC_STATUS = "_CecStatus";                             // Integer (null)
    final static String KEY_SLEEP_FROM_BATTERY = "_SleepFromBattery";                  // Integer

    // DeviceStateLog columns
    private final static String[] TABLE_DEVICE_STATE_LOG_COLUMNS = {"CompanyID",
            "BranchID", "DeviceID", KEY_FROM_DATE,
            KEY_TO_DATE, KEY_WATCHDOG_ALIVE, KEY_HAS_INTERNET, KEY_POWER_ON,
            KEY_LOG_RUNNING, KEY_IN_STORE_HOURS, KEY_BATTERY_STATE, KEY_BATTERY_LEVEL,
            KEY_BATTERY_TEMP, KEY_CEC_STATUS, KEY_SLEEP_FROM_BATTERY};

    // DeviceStateLog table create statement
    final static String CREATE_DEVICE_STATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_DEVICE_STATE_LOG + "("
            + "CompanyID" + " TEXT,"
            + "BranchID" + " TEXT,"
            + "DeviceID" + " TEXT,"
            + KEY_FROM_DATE + " TEXT,"
            + KEY_TO_DATE + " TEXT,"
            + KEY_WATCHDOG_ALIVE + " INTEGER,"
            + KEY_HAS_INTERNET + " INTEGER,"
            + KEY_POWER_ON + " INTEGER,"
            + KEY_LOG_RUNNING + " INTEGER,"
            + KEY_IN_STORE_HOURS + " INTEGER,"
            + KEY_BATTERY_STATE + " INTEGER,"
            + KEY_BATTERY_LEVEL + " INTEGER,"
            + KEY_BATTERY_TEMP + " INTEGER,"
            + KEY_CEC_STATUS + " INTEGER,"
            + KEY_SLEEP_FROM_BATTERY + " INTEGER,"
            + "PRIMARY KEY (" + KEY_FROM_DATE + ")" +
            ")";

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public static void addDeviceSatateLog(DeviceStateLog deviceStateLog) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CompanyID", deviceStateLog._CompanyID);
        values.put("BranchID", deviceStateLog._BranchID);
        values.put("DeviceID", deviceStateLog._DeviceID);
        values.put(KEY_FROM_DATE, deviceStateLog._FromDate);
        values.put(KEY_TO_DATE, deviceStateLog._ToDate);
        // SQLite stores boolean fields put into ContentValues as 1 or 0, which the readers turn
        // back into booleans with getInt(...) > 0.
        values.put(KEY_WATCHDOG_ALIVE, deviceStateLog._Show);
        values.put(KEY_HAS_INTERNET, deviceStateLog._HasInternet);
        values.put(KEY_POWER_ON, deviceStateLog._PowerOn);
        values.put(KEY_LOG_RUNNING, deviceStateLog._LogRunning);
        values.put(KEY_IN_STORE_HOURS, deviceStateLog._InStoreHours);
        values.put(KEY_BATTERY_STATE, deviceStateLog._BatteryState);
        values.put(KEY_BATTERY_LEVEL, deviceStateLog._BatteryLevel);
        values.put(KEY_BATTERY_TEMP, deviceStateLog._BatteryTemp);
        values.put(KEY_CEC_STATUS, deviceStateLog._CecStatus);
        values.put(KEY_SLEEP_FROM_BATTERY, deviceStateLog._SleepFromBattery);
        // Because _FromDate is the primary key, inserting a second row with the same from date
        // adds nothing; insert reports this by returning -1 rather than throwing.
        db.insert(TABLE_DEVICE_STATE_LOG, null, values);
    }

    /**
     * Deletes the rows whose from and to dates (in milliseconds) are both
     * at or before 1556658000000.
     **/
    public static void deleteOldFromErrorDeviceSatateLog() {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // The dates are TEXT, so without the casts they would compare as strings: "999" <= "1000"
        // is false as text but true as numbers. A row goes only when both bounds are at or below
        // the threshold; a null to date makes the comparison NULL, so that row is kept.
        db.execSQL("delete from " + TABLE_DEVICE_STATE_LOG + " where CAST(" + KEY_FROM_DATE
                + " as decimal) <= 1556658000000" + " and CAST(" + KEY_TO_DATE
                + " as decimal) <= 1556658000000");
    }

    public static void deleteDeviceSatateLog(DeviceStateLog deviceStateLog) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // This matches on the primary key alone, so at most one row is removed, and a log whose
        // _FromDate has no row changes nothing.
        db.delete(TABLE_DEVICE_STATE_LOG, KEY_FROM_DATE + " = ?",
                new String[]{deviceStateLog._FromDate});
    }

    public static void deleteDeviceSatateLogList(ArrayList<DeviceStateLog> deviceStateLogList) {
        // Each entry gets its own delete call with no surrounding transaction; an empty list
        // deletes nothing.
        for (DeviceStateLog deviceStateLog : deviceStateLogList) deleteDeviceSatateLog(deviceStateLog);
    }

    public static DeviceStateLog getLastDeviceStateLog() {
        ArrayList<DeviceStateLog> deviceStateLogList = new ArrayList<DeviceStateLog>();
        SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();

        // Sorting by from date descending with a limit of 1 gives at most one row. The ordering is
        // by text, so "999" ranks above "1000"; only values of equal length order as numbers.
        Cursor cursor = db.query(TABLE_DEVICE_STATE_LOG, TABLE_DEVICE_STATE_LOG_COLUMNS, KEY_TO_DATE
                        + " IS NULL "+" OR "+ KEY_TO_DATE + " =? ", null, null, null,
                KEY_FROM_DATE + " DESC", String.valueOf(1));

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                DeviceStateLog deviceStateLog = new DeviceStateLog();
                // Indices follow TABLE_DEVICE_STATE_LOG_COLUMNS: 0-2 are the ids, 3-4 the dates,
                // 5-10 the flags, 11-12 battery level and temperature, 13 CEC status and 14 sleep
                // from battery. Reordering that array shifts every read here and in
                // getDeviceStateLogs2Send.
                deviceStateLog._CompanyID = cursor.getString(0);
                deviceStateLog._BranchID = cursor.getString(1);
                deviceStateLog._DeviceID = cursor.getString(2);
                deviceStateLog._FromDate = cursor.getString(3);
                deviceStateLog._ToDate = cursor.getString(4);
                deviceStateLog._Show = cursor.getInt(5) > 0;
                deviceStateLog._HasInternet = cursor.getInt(6) > 0;
                deviceStateLog._PowerOn = cursor.getInt(7) > 0;
                deviceStateLog._LogRunning = cursor.getInt(8) > 0;
                deviceStateLog._InStoreHours = cursor.getInt(9) > 0;
                deviceStateLog._BatteryState = cursor.getInt(10) > 0;
                deviceStateLog._BatteryLevel = cursor.getInt(11);
                deviceStateLog._BatteryTemp = cursor.getInt(12);
                deviceStateLog._CecStatus = cursor.isNull(13) ? null : cursor.getInt(13);
                deviceStateLog._SleepFromBattery = cursor.getInt(14) > 0;

                // Adding log to list
                deviceStateLogList.add(deviceStateLog);
            } while (cursor.moveToNext());
        }

        // Close the cursor
        if (!cursor.isClosed())
            cursor.close();

        // The limit of 1 means the list holds zero or one entry; with no matching row the caller
        // gets null.
        if (!deviceStateLogList.isEmpty()) {
            return deviceStateLogList.get(0);
        }
        return null;
    }

    public static void updateDeviceStateLog(DeviceStateLog deviceStateLog) {
        // Every column is rewritten, including _FromDate with its own value, so the key used in
        // the where clause still identifies the row. If no row has that from date, nothing is
        // updated and no row is inserted.
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CompanyID", deviceStateLog._CompanyID);
        values.put("BranchID", deviceStateLog._BranchID);
        values.put("DeviceID", deviceStateLog._DeviceID);
        values.put(KEY_FROM_DATE, deviceStateLog._FromDate);
        values.put(KEY_TO_DATE, deviceStateLog._ToDate);
        values.put(KEY_WATCHDOG_ALIVE, deviceStateLog._Show);
        values.put(KEY_HAS_INTERNET, deviceStateLog._HasInternet);
        values.put(KEY_POWER_ON, deviceStateLog._PowerOn);
        values.put(KEY_LOG_RUNNING, deviceStateLog._LogRunning);
        values.put(KEY_IN_STORE_HOURS, deviceStateLog._InStoreHours);
        values.put(KEY_BATTERY_STATE, deviceStateLog._BatteryState);
        values.put(KEY_BATTERY_LEVEL, deviceStateLog._BatteryLevel);
        values.put(KEY_BATTERY_TEMP, deviceStateLog._BatteryTemp);
        values.put(KEY_CEC_STATUS, deviceStateLog._CecStatus);
        values.put(KEY_SLEEP_FROM_BATTERY, deviceStateLog._SleepFromBattery);

        // Updating row
        db.update(TABLE_DEVICE_STATE_LOG, values, KEY_FROM_DATE + " = ?",
                new String[]{deviceStateLog._FromDate});
    }

    public static ArrayList<DeviceStateLog> getDeviceStateLogs2Send() {
        ArrayList<DeviceStateLog> deviceStateLogList = new ArrayList<DeviceStateLog>();
        SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();
        // No ordering is given, so the list comes back in whatever order SQLite returns; rows with
        // a null to date are left out.
        Cursor cursor = db.query(TABLE_DEVICE_STATE_LOG, TABLE_DEVICE_STATE_LOG_COLUMNS, KEY_TO_DATE
                        + " IS NOT NULL ", null, null, null,
                null, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                DeviceStateLog deviceStateLog = new DeviceStateLog();
                deviceStateLog._CompanyID = cursor.getString(0);
                deviceStateLog._BranchID = cursor.getString(1);
                deviceStateLog._DeviceID = cursor.getString(2);
                deviceStateLog._FromDate = cursor.getString(3);
                deviceStateLog._ToDate = cursor.getString(4);
                deviceStateLog._Show = cursor.getInt(5) > 0;
                deviceStateLog._HasInternet = cursor.getInt(6) > 0;
                deviceStateLog._PowerOn = cursor.getInt(7) > 0;
                deviceStateLog._LogRunning = cursor.getInt(8) > 0;
                deviceStateLog._InStoreHours = cursor.getInt(9) > 0;
                deviceStateLog._BatteryState = cursor.getInt(10) > 0;
                deviceStateLog._BatteryLevel = cursor.getInt(11);
                deviceStateLog._BatteryTemp = cursor.getInt(12);
                deviceStateLog._CecStatus = cursor.isNull(13) ? null : cursor.getInt(13);
                deviceStateLog._SleepFromBattery = cursor.getInt(14) > 0;

                // Adding log to list
                deviceStateLogList.add(deviceStateLog);
            } while (cursor.moveToNext());
        }

        // Close the cursor
        if (!cursor.isClosed())
            cursor.close();

        // Both branches yield a list and never null: the filled list, or a new empty one when
        // nothing matched.
        if (!deviceStateLogList.isEmpty()) {
            return deviceStateLogList;
        }
        return new ArrayList<DeviceStateLog>();
    }
}
