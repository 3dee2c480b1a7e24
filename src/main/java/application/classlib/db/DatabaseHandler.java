/*
 * Opens the one SQLite database that the table classes in this package share, through a lazily
 * created singleton. onCreate runs every table's CREATE TABLE IF NOT EXISTS statement, three of
 * them taken from CrashReportTable, DbCountTable and DbCountExtDevTable. onUpgrade adds the
 * columns or tables that older schemas lack. It then calls onCreate again, so any table still
 * missing is created.
 */
package application.classlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import application.productmedev.MyApplication;

/** ***************************************************
 * Database for entire application.All tables have to 
 * be push to project through this class
 * To change or add tables 
 * DATABASE_VERSION  should be modified
 ***************************************************/
public class DatabaseHandler extends SQLiteOpenHelper {

	//================ Constant fields ================
	private static final int DATABASE_VERSION = 17;
	/**
	 * Database file name. A different name would open a separate, empty database instead of the
	 * existing one.
	 */
	private static final String DATABASE_NAME = "DBProductMe";
	
	// Column names shared by several tables
	static final String KEY_COMPANY_ID 			= "CompanyID";
	static final String KEY_BRANCH_ID 			= "BranchID";
	static final String KEY_DEVICE_ID 			= "DeviceID";
	
	
	//================ c'tor ================//
	private DatabaseHandler() {
		super(MyApplication.getAppCntx(), DATABASE_NAME, null, DATABASE_VERSION);
	}
	public static DatabaseHandler getInstance()
    {
        // Builds the helper on the first call and returns that same instance afterwards, so every
        // table class goes through one SQLiteOpenHelper.
        return (mInstance==null)?(mInstance=new DatabaseHandler()):mInstance;
    }
    private static DatabaseHandler mInstance;
	

	
	//================ Methods ================//
	

	//and Create it
	@Override
	public void onCreate(SQLiteDatabase db) {

		// DeviceStateLog is keyed on _FromDate. Its _CecStatus and _SleepFromBattery columns are
		// also added by onUpgrade for databases created before they existed.
		String CREATE_USER_ACTIVITY_LOG_TABLE =
				"CREATE TABLE IF NOT EXISTS DeviceStateLog(CompanyID TEXT,BranchID TEXT,DeviceID TEXT,_FromDate TEXT,_ToDate TEXT,_Show INTEGER,_HasInternet INTEGER,_PowerOn INTEGER,_LogRunning INTEGER,_InStoreHours INTEGER,_BatteryState INTEGER,_BatteryLevel INTEGER,_BatteryTemp INTEGER,_CecStatus INTEGER,_SleepFromBattery INTEGER,PRIMARY KEY (_FromDate))";
		String CREATE_USER_ACTIVITY_EXT_DEV_LOG_TABLE = DbCountExtDevTable.CREATE_USER_COUNT_EXTDEV_TABLE;
		String CREATE_USER_COUNT_LOG_TABLE = DbCountTable.CREATE_USER_COUNT_TABLE;
		String CREATE_BUTLER_OPERATION_TABLE =
				"CREATE TABLE IF NOT EXISTS ButlerOperations(_Operation TEXT ,_Timestamp TEXT)";
		
		String CREATE_LOGS_TABLE = CrashReportTable.CREATE_CRASH_REPORTS_TABLE;
		
		String CREATE_QUEST_RESULT_TABLE =
				"CREATE TABLE IF NOT EXISTS QuestResult(_ID TEXT PRIMARY KEY,_QuestionnarieID TEXT ,_AnswerID TEXT ,_BranchID TEXT ,_DeviceID TEXT ,_FreeComment TEXT ,_Year TEXT ,_Month TEXT ,_Day TEXT ,_Hours TEXT ,_Minutes TEXT ,_Seconds TEXT ,_Gender TEXT ,_Age TEXT)";
		String CREATE_PREFS_TABLE =
				"CREATE TABLE IF NOT EXISTS Prefs(Type TEXT PRIMARY KEY,Value TEXT)";
		String CREATE_TRY_ME_SESSION_TABLE =
				"CREATE TABLE IF NOT EXISTS TryMeSession(_Start TEXT,_Finish TEXT,PRIMARY KEY (_Start))";
		String CREATE_PROOF_OF_PLAY_TABLE =
				"CREATE TABLE IF NOT EXISTS ProofOfPlay(_Timestamp TEXT,_Name TEXT,_Count INTEGER,PRIMARY KEY (_Timestamp,_Name))";
		
		String CREATE_CNT_OVERLAY_TABLE =
				"CREATE TABLE IF NOT EXISTS CntOverlay(bgColor TEXT ,display TEXT ,layer TEXT ,filePath TEXT ,screenWidth INTEGER ,screenHeight INTEGER ,imgWidth INTEGER ,imgHeight INTEGER ,ContentName TEXT ,Name TEXT ,Hash TEXT ,ChangeTimestamp TEXT ,Type TEXT ,Path TEXT ,DisplayPercentageWidth TEXT ,DisplayPercentageHeight TEXT ,HtmlStartPage TEXT,OverlayInterval INTEGER,CornerChangeInterval INTEGER,Distance INTEGER,MaxXMove INTEGER,MaxYMove INTEGER,Transparency TEXT,Corners TEXT)";


		// No statement depends on another. Since each uses IF NOT EXISTS, running this on an
		// existing database only adds missing tables and never changes the columns of existing
		// ones.
		db.execSQL(CREATE_USER_ACTIVITY_LOG_TABLE);
		db.execSQL(CREATE_USER_ACTIVITY_EXT_DEV_LOG_TABLE);
		db.execSQL(CREATE_USER_COUNT_LOG_TABLE);
		db.execSQL(CREATE_BUTLER_OPERATION_TABLE);
		db.execSQL(CREATE_LOGS_TABLE);
		db.execSQL(CREATE_QUEST_RESULT_TABLE);
		db.execSQL(CREATE_PREFS_TABLE);
		db.execSQL(CREATE_TRY_ME_SESSION_TABLE);
		db.execSQL(CREATE_PROOF_OF_PLAY_TABLE);
		db.execSQL(CREATE_CNT_OVERLAY_TABLE);

	}
	
	/**
	 * Steps are chosen by old-version ranges and finish with onCreate. That creates missing tables
	 * but cannot add columns to existing ones, which is why the explicit ALTER steps come first.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		 // For example, an upgrade from 13 or from 16 reaches these ALTERs, while one from 14 or
		 // 15 does not. ALTER TABLE ADD throws when the column already exists, and the empty catch
		 // lets the remaining steps still run.
		 if (oldVersion < 14 || oldVersion == 16){
	        try {
	            db.execSQL("ALTER TABLE DeviceStateLog ADD _CecStatus INTEGER");
	        } catch (Exception e) {
	        }
	        try {
	            db.execSQL("ALTER TABLE DeviceStateLog ADD _SleepFromBattery INTEGER");
	        } catch (Exception e) {
	        }
	    }
		
		
		// Applies to versions below 15 and to 16. The statement is identical to the one in
		// onCreate, so either run leaves an existing TryMeSession untouched.
		if (oldVersion < 15 || oldVersion == 16){
	        try {
	        	String CREATE_TRY_ME_SESSION_TABLE =
        				"CREATE TABLE IF NOT EXISTS TryMeSession(_Start TEXT,_Finish TEXT,PRIMARY KEY (_Start))";

	            db.execSQL(CREATE_TRY_ME_SESSION_TABLE);
	        } catch (Exception e) {
	        }
	        
	    }
	    
	    // Create tables again
		onCreate(db);
	}
	
}
