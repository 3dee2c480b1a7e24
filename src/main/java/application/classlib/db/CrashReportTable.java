/*
 * Keeps crash reports in a local SQLite table, reached through the shared DatabaseHandler
 * instance, and reads them back oldest first in bounded batches. A report is written as one row,
 * read back column by column into a new CrashReport, and can be wrapped in a CrashReportJson and
 * turned into a JSON string with Gson. Rows have no primary key, so the timestamp text is what
 * identifies a row when it is deleted. No method here creates the table, so
 * CREATE_CRASH_REPORTS_TABLE has to be run before any of them.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.CrashReport;
import application.classlib.CrashReportJson;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CrashReportTable {

	//================ Constant fields ================
	private static final String TABLE_CRASH_REPORTS 		= "CrashReports";

	private static final String KEY_COMPANY_NAME 			= "CompanyName";
	private static final String KEY_COUNTRY_ID 				= "CountryID";
	private static final String KEY_COUNTRY_NAME 			= "CountryName";
	private static final String KEY_BRANCH_NAME 			= "BranchName";
	private static final String KEY_DEVICE_NAME 			= "DeviceName";
	private static final String KEY_VERSION_NAME 			= "PmVersionName";
	private static final String KEY_VERSION_CODE 			= "PmVersionCode";
	private static final String KEY_ANDROID_VERSION 		= "AndroidVersion";
	private static final String KEY_MANUFACTURER 			= "Manufacturer";
	private static final String KEY_MODEL 					= "Model";
	private static final String KEY_IMEI 					= "Imei";
	private static final String KEY_CRASH_NAME 				= "CrashName";
	private static final String KEY_STACK_TRACE 			= "StackTrace";
	/**
	 * The timestamp is stored and compared as text, so sorting follows characters, not numbers:
	 * "999" sorts after "1000". Ascending order matches time order only while all values have the
	 * same number of digits.
	 */
	private static final String KEY_CRASH_TIMESTAMP 		= "Millis";
	

	/**
	 * There is no primary key or unique constraint, so the same report can be inserted twice and
	 * both rows are kept. Three column names come from DatabaseHandler's shared keys.
	 */
	static final String CREATE_CRASH_REPORTS_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_CRASH_REPORTS 	+ "("+		
			DatabaseHandler.KEY_COMPANY_ID 		+ " TEXT ," +
			KEY_COMPANY_NAME 		+ " TEXT ," +	
			KEY_COUNTRY_ID 			+ " TEXT ," +	
			KEY_COUNTRY_NAME 		+ " TEXT ," +	
			DatabaseHandler.KEY_BRANCH_ID 		+ " TEXT ," +	
			KEY_BRANCH_NAME 		+ " TEXT ," +	
			DatabaseHandler.KEY_DEVICE_ID 		+ " TEXT ," +
			KEY_DEVICE_NAME 		+ " TEXT ," +
			KEY_VERSION_NAME 		+ " TEXT ," +	
			KEY_VERSION_CODE 		+ " INTEGER ," +				
			KEY_ANDROID_VERSION 	+ " TEXT ," +		
			KEY_MANUFACTURER		+ " TEXT ," +	
			KEY_MODEL 				+ " TEXT ," +	
			KEY_IMEI 				+ " TEXT ," +	
			KEY_CRASH_NAME 			+ " TEXT ," +	
			KEY_STACK_TRACE 		+ " TEXT ," +
			KEY_CRASH_TIMESTAMP  + " TEXT" + ")";
	
	//================ c'tor ================
	public CrashReportTable() {
		
	}
	
	/**
	 * Copies every field of the report into one new row. A null field is stored as SQL NULL.
	 */
	public static void addCrashReport(CrashReport pCrashReport) {
		
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put(DatabaseHandler.KEY_COMPANY_ID, 		pCrashReport.CompanyID); // Company ID
		values.put(KEY_COMPANY_NAME, 					pCrashReport.CompanyName); // Company Name
		values.put(KEY_COUNTRY_ID, 						pCrashReport.CountryID); // Country ID
		values.put(KEY_COUNTRY_NAME, 					pCrashReport.CountryName); // Country Name
		values.put(DatabaseHandler.KEY_BRANCH_ID, 		pCrashReport.BranchID); // Branch ID
		values.put(KEY_BRANCH_NAME, 					pCrashReport.BranchName); // Branch Name
		values.put(DatabaseHandler.KEY_DEVICE_ID,		pCrashReport.DeviceID); // Device ID
		values.put(KEY_DEVICE_NAME,						pCrashReport.DeviceName); // Device Name
		values.put(KEY_VERSION_NAME, 					pCrashReport.PmVersionName); // Version Name
		values.put(KEY_VERSION_CODE, 					pCrashReport.PmVersionCode); // Version Code
		values.put(KEY_ANDROID_VERSION, 				pCrashReport.AndroidVersion); // Android Version
		values.put(KEY_MANUFACTURER, 					pCrashReport.Manufacturer); // manufacturer
		values.put(KEY_MODEL, 							pCrashReport.Model); // Model
		values.put(KEY_IMEI, 							pCrashReport.Imei); // IMEI
		values.put(KEY_CRASH_NAME, 						pCrashReport.CrashName); // crash Name
		values.put(KEY_STACK_TRACE, 					pCrashReport.StackTrace); // stack trace
		values.put(KEY_CRASH_TIMESTAMP, 	pCrashReport.Millis); // crash timestamp
		
		// Inserting Row
		db.insert(TABLE_CRASH_REPORTS, null, values);
	}
	
	/**
	 * numberOfRowsUpTo becomes the query's LIMIT. For example, 5 returns at most the five rows
	 * with the smallest timestamp text, and 0 returns an empty list. A negative value means no
	 * limit in SQLite, so every row is returned.
	 */
	public static ArrayList<CrashReport> getOlderCrashReports(int numberOfRowsUpTo) {
		ArrayList<CrashReport> queueDbCrashReports = new ArrayList<CrashReport>();
		SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();

		Cursor cursor = db.query(TABLE_CRASH_REPORTS, 		//Table to query
				new String[] { 
				DatabaseHandler.KEY_COMPANY_ID,
				KEY_COMPANY_NAME,
				KEY_COUNTRY_ID,
				KEY_COUNTRY_NAME,
				DatabaseHandler.KEY_BRANCH_ID,
				KEY_BRANCH_NAME,
				DatabaseHandler.KEY_DEVICE_ID,
				KEY_DEVICE_NAME,
				KEY_VERSION_NAME,
				KEY_VERSION_CODE,
				KEY_ANDROID_VERSION,
				KEY_MANUFACTURER,
				KEY_MODEL,
				KEY_IMEI,
				KEY_CRASH_NAME,
				KEY_STACK_TRACE,
				KEY_CRASH_TIMESTAMP}, 
				null,
				null,
				null,
				null,
				KEY_CRASH_TIMESTAMP + " ASC",
				String.valueOf(numberOfRowsUpTo)
				);
		

		// The cursor indices follow the order of the projection array above, so the two must be
		// changed together. On an empty table moveToFirst is false and the list stays empty.
		if (cursor.moveToFirst()) {
			do {
				CrashReport portalPush = new CrashReport();
				portalPush.CompanyID	= cursor.getString(0);
				portalPush.CompanyName	= cursor.getString(1);
				portalPush.CountryID 	= cursor.getString(2);
				portalPush.CountryName	= cursor.getString(3);
				portalPush.BranchID		= cursor.getString(4);
				portalPush.BranchName	= cursor.getString(5);
				portalPush.DeviceID		= cursor.getString(6);
				portalPush.DeviceName	= cursor.getString(7);
				portalPush.PmVersionName= cursor.getString(8);
				portalPush.PmVersionCode= cursor.getInt(9);
				portalPush.AndroidVersion	= cursor.getString(10);
				portalPush.Manufacturer	= cursor.getString(11);
				portalPush.Model 		= cursor.getString(12);
				portalPush.Imei			= cursor.getString(13);
				portalPush.CrashName	= cursor.getString(14);
				portalPush.StackTrace	= cursor.getString(15);
				portalPush.Millis= cursor.getString(16);
				queueDbCrashReports.add(portalPush);
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed()){
			cursor.close();
		}
		return queueDbCrashReports;
	}
	
	/**
	 * Gets the count by loading every row with SELECT * and reading the cursor's row count. It
	 * returns 0 if no open cursor comes back.
	 */
	public static int getCrashReportsCount() {
		SQLiteDatabase db = DatabaseHandler.getInstance().getReadableDatabase();
		int retVal=0;
		String countQuery = "SELECT  * FROM " + TABLE_CRASH_REPORTS;
		Cursor cursor = db.rawQuery(countQuery, null);
		
		if(cursor != null && !cursor.isClosed()){
			retVal = cursor.getCount();
			cursor.close();
		}
		
		return retVal;
	}
	
	/**
	 * Deletes every row whose timestamp text equals this report's Millis, so two reports with the
	 * same timestamp are removed together.
	 */
	public static void deleteCrashReport(CrashReport pCrashReport) {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		db.delete(TABLE_CRASH_REPORTS, 		KEY_CRASH_TIMESTAMP + " = ?",
				new String[] { pCrashReport.Millis });
	}
	
	/**
	 * Runs one separate delete per report with no enclosing transaction. If it stops partway, the
	 * reports already handled are gone and the rest remain.
	 */
	public static void deleteCrashReportsList(ArrayList<CrashReport> pPortalRequestDbCrashReportList) {
		for (CrashReport lPortalPushDbCrashReport : pPortalRequestDbCrashReportList) {
			deleteCrashReport(lPortalPushDbCrashReport);
		}
	}

	/**
	 * A null where clause deletes all rows, but the table itself is kept.
	 */
	public static void deleteAllCrashReports() {
		SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
		db.delete(TABLE_CRASH_REPORTS, 		null,
				null);
	}
	
	/**
	 * Reading a batch does not remove it from the table. The rows stay until
	 * deleteCrashReportsList or deleteCrashReport is called with the same reports.
	 */
	public static String GetCrashReportsInJson(int pNumberOfLogs) {
		ArrayList<CrashReport> _QueueCrashReportsList=getOlderCrashReports(pNumberOfLogs);
		CrashReportJson lCrashReportJson=new CrashReportJson();
		lCrashReportJson._CrashReports = _QueueCrashReportsList;
		return new Gson().toJson(lCrashReportJson);
	}
}
