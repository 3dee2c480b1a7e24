/*
 * Keeps one running count per timestamp in the UserCount table, with the timestamp text as primary
 * key. GetCountMeDataInJson batches the 30 oldest counts up to a cutoff as JSON.
 * deleteOrUpdateSelectedUserCounts afterwards removes or reduces the rows that the batch covered,
 * using the same cutoff and the list that was sent. The methods follow the same pattern as
 * DbCountExtDevTable, but rows are keyed on timestamp alone.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.DbCount;
import application.classlib.DbCountJson;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DbCountTable {

	//================ Constant fields ================//
	public static final String TABLE_USER_COUNT 		 = "UserCount";

	private static final String KEY_TIMESTAMP_L 	= "_TimestampL";
	private static final String KEY_COUNT_SUM 	= "_CountSum";


	/**
	 * Because the timestamp is the primary key, inserting an existing timestamp fails and insert
	 * returns -1. Changing a stored sum goes through updateUserCount.
	 */
	static final String CREATE_USER_COUNT_TABLE =
			"CREATE TABLE IF NOT EXISTS "+ TABLE_USER_COUNT + "("+
					KEY_TIMESTAMP_L  + " TEXT PRIMARY KEY," +
					KEY_COUNT_SUM 	+	" INTEGER)"; 

	//================ c'tor ================
	public DbCountTable() {
		
	}
	
	//================ Methods ================//
	public static void addCount(DbCount pDbCount) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TIMESTAMP_L, pDbCount._TimestampL);
		values.put(KEY_COUNT_SUM, pDbCount._CountSum);

		// Inserting Row
		db.insert(TABLE_USER_COUNT, null, values);
	}

	/**
	 * Returns the row for the given timestamp, or null when absent. The primary key allows at most
	 * one match.
	 */
	public static DbCount getUserCount(String timestamp) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();

		Cursor cursor = db.query(TABLE_USER_COUNT, new String[] {
				KEY_TIMESTAMP_L,	
				KEY_COUNT_SUM, }, KEY_TIMESTAMP_L + "=?",
				new String[] { timestamp }, null, null, null, null);
		
		DbCount retVal= null;
		
		if (cursor != null && cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			retVal=new DbCount(cursor.getString(0), cursor.getInt(1));
		}
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		return retVal;
	}

	public static ArrayList<DbCount> getAllUserCounts() {
		ArrayList<DbCount> userCountList = new ArrayList<DbCount>();

		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		String countQuery = "SELECT  * FROM " + TABLE_USER_COUNT;
		Cursor cursor = db.rawQuery(countQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DbCount userCount = new DbCount();
				userCount._TimestampL= cursor.getString(0);
				userCount._CountSum= cursor.getInt(1);
				// Adding log to list
				userCountList.add(userCount);
			} while (cursor.moveToNext());
		}
		
		if(!cursor.isClosed()){
			cursor.close();
		}

		// return log list
		return userCountList;
	}
	
	/**
	 * Ordered by timestamp text and capped at 30 rows. Text order equals numeric order only while
	 * timestamps have equal digit counts.
	 */
	public static ArrayList<DbCount> getOldestXUserCounts() {
		ArrayList<DbCount> userCountList = new ArrayList<DbCount>();

		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		String countQuery = "SELECT  * FROM " + TABLE_USER_COUNT + " ORDER BY " + KEY_TIMESTAMP_L + " ASC LIMIT 30";
		Cursor cursor = db.rawQuery(countQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DbCount userCount = new DbCount();
				userCount._TimestampL= cursor.getString(0);
				userCount._CountSum= cursor.getInt(1);
				// Adding log to list
				userCountList.add(userCount);
			} while (cursor.moveToNext());
		}
		
		if(!cursor.isClosed()){
			cursor.close();
		}

		// return log list
		return userCountList;
	}
	
	/**
	 * Keeps those of the 30 oldest rows whose parsed timestamp is at most maxCreationdate: cutoff
	 * 1000 with rows 900 and 1100 sends only 900. Returns null when the table is empty or nothing
	 * qualifies. Long.parseLong throws on non-numeric text.
	 */
	public static String GetCountMeDataInJson(long maxCreationdate) {
		ArrayList<DbCount> queDbCountsList=getOldestXUserCounts();
		DbCountJson lDbCountJson=new DbCountJson();
		if (!queDbCountsList.isEmpty()){
			for (DbCount userActivityLog : queDbCountsList) {
				if (Long.parseLong(userActivityLog._TimestampL) <= maxCreationdate){
					lDbCountJson._DbCountList.add(userActivityLog);
				}
			}

			if(lDbCountJson._DbCountList!=null && !lDbCountJson._DbCountList.isEmpty()){
				return new Gson().toJson(lDbCountJson);
			}
		}
		return null;
	}

	/**
	 * Finds the row by timestamp and rewrites its sum. The timestamp written equals the one
	 * matched.
	 */
	public static void updateUserCount(DbCount pDbCount) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_TIMESTAMP_L, pDbCount._TimestampL);
		values.put(KEY_COUNT_SUM, pDbCount._CountSum);

		// updating row
		db.update(TABLE_USER_COUNT, values, KEY_TIMESTAMP_L + " = ?",
				new String[] { pDbCount._TimestampL });
	}

	public static void deleteUserCount(DbCount pDbCount) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		db.delete(TABLE_USER_COUNT, KEY_TIMESTAMP_L + " = ?",
				new String[] { pDbCount._TimestampL });
	}

	/**
	 * Issues one delete per row read by getAllUserCounts. An empty table issues none.
	 */
	public static void deleteAllUserCounts() {
		ArrayList<DbCount> queDbCountsList = getAllUserCounts();

		if(!queDbCountsList.isEmpty()){
			for (DbCount userActivityLog : queDbCountsList) {
				deleteUserCount(userActivityLog);
			}
		}
	}

	/**
	 * Only rows at or before maxCreationdate that also appear by timestamp in the synced list are
	 * changed. Equal sums delete the row. A larger stored sum means counts were added after the
	 * batch was sent, so the row keeps the difference: stored 7 and sent 5 leave 2. A smaller
	 * stored sum is left as it is.
	 */
	public static void deleteOrUpdateSelectedUserCounts(long maxCreationdate, ArrayList<DbCount> pSyncedDbCountsList) {
		ArrayList<DbCount> queDbCountsList = getAllUserCounts();

		//check the new count list vs the old one. As the list from the method param can be new, we have to check 
		//that the new startup finish records wont be removed before they are added. Remove only synced records
		if(!queDbCountsList.isEmpty()){
			for (DbCount userActivityLog : queDbCountsList) {
				if (Long.parseLong(userActivityLog._TimestampL) <= maxCreationdate){
					DbCount foundSynced=findInList(pSyncedDbCountsList,userActivityLog);

					if(foundSynced!=null){//found, remove
						if(userActivityLog._CountSum==foundSynced._CountSum){
							deleteUserCount(userActivityLog);
						}
						else if(userActivityLog._CountSum>foundSynced._CountSum){//update
							// The difference is written into the synced list's element, which
							// updateUserCount then stores, so the caller's list changes as well.
							foundSynced._CountSum=userActivityLog._CountSum-foundSynced._CountSum;
							updateUserCount(foundSynced);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Linear search by timestamp string, returning the first match from the passed list or null.
	 */
	public static DbCount findInList(ArrayList<DbCount> pSyncedDbCountsList,DbCount pDbCount)
	{
		for (DbCount lDbCount : pSyncedDbCountsList) {
			if(lDbCount._TimestampL.equals(pDbCount._TimestampL))//Found
			{
				return lDbCount;
			}
		}

		return null;
	}
}
