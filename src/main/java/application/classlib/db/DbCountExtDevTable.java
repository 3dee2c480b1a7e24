/*
 * Keeps per-device counts in the UserCountExtDev table, one row per device ID and timestamp pair.
 * Timestamps are stored as text but parsed as long values by the JSON and sync methods.
 * GetCountMeExtDevDataInJson builds a batch from the 30 oldest rows up to a cutoff.
 * deleteOrUpdateSelectedUserCountsExtDev later reconciles the table against the sent rows using
 * the same cutoff. Rows sent in full are deleted, and rows that grew since are reduced by the
 * amount sent.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.Apps.DbCountExtDev;
import application.classlib.Apps.DbCountExtDevJson;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DbCountExtDevTable {

	//================ Constant fields ================//
	private static final String TABLE_USER_COUNT_EXTDEV 		 = "UserCountExtDev";

	private static final String KEY_DEVICEID_COUNT_EXTDEV 	= "_DeviceID";
	private static final String KEY_TIMESTAMP_L_COUNT_EXTDEV 	= "_TimestampL";
	private static final String KEY_COUNT_SUM_COUNT_EXTDEV 	= "_CountSum";


	/**
	 * The composite primary key makes a second insert of the same device ID and timestamp fail, so
	 * changing the sum of an existing pair has to go through updateUserCountExtDev.
	 */
	static final String CREATE_USER_COUNT_EXTDEV_TABLE =
			"CREATE TABLE IF NOT EXISTS "+ TABLE_USER_COUNT_EXTDEV + "("+
					KEY_DEVICEID_COUNT_EXTDEV + " TEXT," +
					KEY_TIMESTAMP_L_COUNT_EXTDEV  + " TEXT," +
					KEY_COUNT_SUM_COUNT_EXTDEV 	+	" INTEGER," +
					"PRIMARY KEY (" + 
					KEY_DEVICEID_COUNT_EXTDEV +","+
					KEY_TIMESTAMP_L_COUNT_EXTDEV + ")" 		+ ")"; 

	//================ c'tor ================
	public DbCountExtDevTable() {
		
	}
	
	//================ Methods ================//
	public static void addCountExtDev(DbCountExtDev pDbCountExtDev) {
		// insert returns -1 on a key conflict rather than throwing, and the result is not checked.
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_DEVICEID_COUNT_EXTDEV, pDbCountExtDev._DeviceID);
		values.put(KEY_TIMESTAMP_L_COUNT_EXTDEV, pDbCountExtDev._TimestampL);
		values.put(KEY_COUNT_SUM_COUNT_EXTDEV, pDbCountExtDev._CountSum);

		// Inserting Row
		db.insert(TABLE_USER_COUNT_EXTDEV, null, values);
	}

	/**
	 * Returns the row for one device and timestamp, or null when none exists. The selection
	 * arguments are ordered device then timestamp to match the placeholders, the reverse of this
	 * method's parameter order.
	 */
	public static DbCountExtDev getUserCountExtDev(String timestamp, String deviceID) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();

		Cursor cursor = db.query(TABLE_USER_COUNT_EXTDEV, new String[] {
				KEY_DEVICEID_COUNT_EXTDEV,
				KEY_TIMESTAMP_L_COUNT_EXTDEV,	
				KEY_COUNT_SUM_COUNT_EXTDEV, }, KEY_DEVICEID_COUNT_EXTDEV + "=? and " + KEY_TIMESTAMP_L_COUNT_EXTDEV + "=?",
				new String[] { deviceID, timestamp }, null, null, null, null);
		
		DbCountExtDev retVal= null;
		
		if (cursor != null && cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			// Column order follows the projection: device ID, timestamp, sum.
			retVal=new DbCountExtDev(cursor.getString(0),cursor.getString(1), cursor.getInt(2));
		}
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		return retVal;
	}

	/**
	 * Reads every row with SELECT * and relies on the table's declared column order for indices 0
	 * to 2.
	 */
	public static ArrayList<DbCountExtDev> getAllUserCountsExtDev() {
		ArrayList<DbCountExtDev> userCountExtDevList = new ArrayList<DbCountExtDev>();

		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		String countQuery = "SELECT  * FROM " + TABLE_USER_COUNT_EXTDEV;
		Cursor cursor = db.rawQuery(countQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DbCountExtDev userCountExtDev = new DbCountExtDev();
				userCountExtDev._DeviceID= cursor.getString(0);
				userCountExtDev._TimestampL= cursor.getString(1);
				userCountExtDev._CountSum= cursor.getInt(2);
				// Adding log to list
				userCountExtDevList.add(userCountExtDev);
			} while (cursor.moveToNext());
		}
		
		if(!cursor.isClosed()){
			cursor.close();
		}

		// return log list
		return userCountExtDevList;
	}
	
	public static ArrayList<DbCountExtDev> getOldestXUserCountsExtDev() {
		ArrayList<DbCountExtDev> userCountExtDevList = new ArrayList<DbCountExtDev>();

		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		// Sorted by timestamp text and capped at 30 rows. Text order matches numeric order only
		// while all timestamps have the same number of digits.
		String countQuery = "SELECT  * FROM " + TABLE_USER_COUNT_EXTDEV + " ORDER BY " + KEY_TIMESTAMP_L_COUNT_EXTDEV + " ASC LIMIT 30";
		Cursor cursor = db.rawQuery(countQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DbCountExtDev userCountExtDev = new DbCountExtDev();
				userCountExtDev._DeviceID= cursor.getString(0);
				userCountExtDev._TimestampL= cursor.getString(1);
				userCountExtDev._CountSum= cursor.getInt(2);
				// Adding log to list
				userCountExtDevList.add(userCountExtDev);
			} while (cursor.moveToNext());
		}
		
		if(!cursor.isClosed()){
			cursor.close();
		}

		// return log list
		return userCountExtDevList;
	}
	
	/**
	 * Keeps those of the 30 oldest rows whose parsed timestamp is at most maxCreationdate and
	 * serializes them with Gson. Returns null when none qualify. The cap applies before the
	 * filter: with cutoff 1000 and oldest rows 900 and 1100, only 900 is sent, and later rows wait
	 * for another call. Long.parseLong throws on a non-numeric timestamp.
	 */
	public static String GetCountMeExtDevDataInJson(long maxCreationdate) {
		ArrayList<DbCountExtDev> queDbCountsList=getOldestXUserCountsExtDev();
		DbCountExtDevJson lDbCountExtDevJson=new DbCountExtDevJson();
		if (!queDbCountsList.isEmpty()){
			for (DbCountExtDev userActivityLog : queDbCountsList) {
				if (Long.parseLong(userActivityLog._TimestampL) <= maxCreationdate){
					lDbCountExtDevJson._DbCountExtDevList.add(userActivityLog);
				}
			}

			if(lDbCountExtDevJson._DbCountExtDevList!=null && !lDbCountExtDevJson._DbCountExtDevList.isEmpty()){
				return new Gson().toJson(lDbCountExtDevJson);
			}
		}
		return null;
	}

	/**
	 * Matches by device ID and timestamp and writes all three columns. The key values written
	 * equal those matched, so in effect only the sum changes.
	 */
	public static void updateUserCountExtDev(DbCountExtDev pDbCountExtDev) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DEVICEID_COUNT_EXTDEV, pDbCountExtDev._DeviceID);
		values.put(KEY_TIMESTAMP_L_COUNT_EXTDEV, pDbCountExtDev._TimestampL);
		values.put(KEY_COUNT_SUM_COUNT_EXTDEV, pDbCountExtDev._CountSum);

		// updating row
		db.update(TABLE_USER_COUNT_EXTDEV, values, KEY_DEVICEID_COUNT_EXTDEV + " = ? and " + KEY_TIMESTAMP_L_COUNT_EXTDEV + " = ?",
				new String[] { pDbCountExtDev._DeviceID, pDbCountExtDev._TimestampL });
	}

	public static void deleteUserCountExtDev(DbCountExtDev pDbCountExtDev) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		db.delete(TABLE_USER_COUNT_EXTDEV, KEY_DEVICEID_COUNT_EXTDEV + " = ? and " + KEY_TIMESTAMP_L_COUNT_EXTDEV + " = ?",
				new String[] { pDbCountExtDev._DeviceID, pDbCountExtDev._TimestampL });
	}

	/**
	 * Deletes one row at a time, with a separate statement for each row returned by
	 * getAllUserCountsExtDev.
	 */
	public static void deleteAllUserCountsExtDev() {
		ArrayList<DbCountExtDev> queDbCountsList = getAllUserCountsExtDev();

		if(!queDbCountsList.isEmpty()){
			for (DbCountExtDev userActivityLog : queDbCountsList) {
				deleteUserCountExtDev(userActivityLog);
			}
		}
	}

	/**
	 * Only stored rows with a timestamp at most maxCreationdate that also appear in the synced
	 * list by device and timestamp are touched, so rows added after the batch was built stay.
	 * Equal sums delete the row. A larger stored sum means counts arrived after sending, so the
	 * row keeps the difference: stored 10 and sent 4 leave 6. A smaller stored sum leaves the row
	 * unchanged.
	 */
	public static void deleteOrUpdateSelectedUserCountsExtDev(long maxCreationdate, ArrayList<DbCountExtDev> pSyncedURACountExtDevList) {
		ArrayList<DbCountExtDev> queDbCountsList = getAllUserCountsExtDev();

		//check the new count list vs the old one. As the list from the method param can be new, we have to check 
		//that the new startup finish records wont be removed before they are added. Remove only synced records
		if(!queDbCountsList.isEmpty()){
			for (DbCountExtDev lUACnt : queDbCountsList) {
				if (Long.parseLong(lUACnt._TimestampL) <= maxCreationdate){
					DbCountExtDev foundSynced=findInListUserCountExtDev(pSyncedURACountExtDevList,lUACnt);

					if(foundSynced!=null){//found, remove
						if(lUACnt._CountSum==foundSynced._CountSum){
							deleteUserCountExtDev(lUACnt);
						}
						else if(lUACnt._CountSum > foundSynced._CountSum){//update
							// The remainder is written into the synced list's own element, so the
							// caller's list reflects the new sum after this call.
							foundSynced._CountSum=lUACnt._CountSum-foundSynced._CountSum;
							updateUserCountExtDev(foundSynced);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Linear scan returning the first element with equal timestamp and device ID strings, or null.
	 * The returned object is the one held in the passed list.
	 */
	public static DbCountExtDev findInListUserCountExtDev(ArrayList<DbCountExtDev> pSyncedURACountExtDevList,DbCountExtDev pDbCountExtDev)
	{
		for (DbCountExtDev lDbCountExtDev : pSyncedURACountExtDevList) {
			if(lDbCountExtDev._TimestampL.equals(pDbCountExtDev._TimestampL)&& 
					lDbCountExtDev._DeviceID.equals(pDbCountExtDev._DeviceID))//Found
			{
				return lDbCountExtDev;
			}
		}

		return null;
	}
}
