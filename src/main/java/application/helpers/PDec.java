/*
 * Holds the SharedPreferences key names, plus small nested helpers that read and write a few of
 * them through Prefs. The string values are what is stored, not the field names, so changing a
 * value makes data saved under the old key unreachable. Mode keeps one string under the key "Mode"
 * and tests it against fixed values. TvAdvisorPrefs stores the selected device ID and finds it in
 * a group list. Alarms only names keys.
 */
package application.helpers;

import application.classlib.Apps.TvAdvisor.TvAdvisorGroup;

import java.util.ArrayList;

public class PDec {
	
    /**
     * Key values mix upper snake case and camel case, and lookups are exact, so each key must be
     * used exactly as written.
     */
    public static String SERVER_TIME = "SERVER_TIME";
    public static String VIDEO_AUTO_HIDE = "VideoAutoHide";
    public static String BTNS_AUTO_HIDE = "BtnsAutoHide";	
    public static String OLD_VERSION_CODE= "OldVersionCode";	
    public static String VIDEO_ERROR_NOTIF= "VideoErrorNotification";		
    
    /**
     * The stored type for each key is set by whoever writes it. Reading it with a different Prefs
     * getter makes SharedPreferences throw ClassCastException.
     */
    public static String STRIP_DEVICE_TYPE="StripDeviceType";		
    public static String BLOCK_PLAYSTORE="BlockPlayStore";		
    public static String BLOCK_BROWSERS="BlockBrowsers";	
    public static String BLOCK_SETTINGS="BlockSettings";
    public static String BLOCK_CAMERA="BlockCamera";	    
    public static String INTERNET_AUTO_CONNECT="InternetAutoConnect";
    public static String DISABLE_WEB_VIEW_URL_LOAD = "DisableWebViewUrlLoad";
    public static String MOBILEDATA_AUTO_CONNECT="MOBILEDATA_AUTO_CONNECT";	 
    
    public static String HIDE_MEDIA_CONTROLLER = "HideMediaController";
    public static String TEXTURE_VIEW_VIDEO = "TextureViewVideo";
    
	public static String LOGED_IN = "LogedIn";	
	public static String HAS_DEFAULT_CONTENT = "hasDefaultContent";
	public static String STRETCH_IMAGES = "StretchImages";
	public static String SLEEPING="Sleeping";
	public static String SYNCHRONIZING="Synchronizing";
	public static String DEVICE_SERVER_INTERVAL="DeviceServerInterval";
	
	public static String VOLUME_LEVEL="VOLUME_LEVEL";
	public static String MUTE_STATUS="MUTE_STATUS";
	public static String CEC_STATUS="CEC_STATUS";
	
	public static String LOG_TRY_ME_SESSIONS = "LOG_TRY_ME_SESSIONS";	
	
	public static String PMLOG = "PmLog";

	/**
	 * The mode is a single string preference with no cached copy. Every is* method reads it again,
	 * so the next check sees a change made through setMode.
	 */
	public static class Mode{
		public static final String NONE = "";
		public static final String MODE = "Mode";
		public static final String SHOW = "Show";
		public static final String PROTECTION = "Protection";
		public static final String UNLOCKED = "Unlocked";
		public static final String CLOSED = "Closed";

		/**
		 * Returns NONE when the key was never written, so isNone() is true on a fresh install.
		 */
		public static String getMode(){
			return Prefs.getString(MODE,NONE);
		}
		/**
		 * Any string is accepted. A value that matches none of the constants here makes every is*
		 * check false.
		 */
		public static void setMode(String mode){
			Prefs.setPref(MODE,mode);
		}
		public static boolean isShow(){
			// The comparison is exact and case-sensitive, so a stored "show" would not count as
			// SHOW.
			return getMode().equals(SHOW) ;
		}

		public static boolean isUnlocked(){
			return getMode().equals(UNLOCKED) ;
		}
		public static void setUnlocked(){
			setMode(UNLOCKED);
		}

		public static boolean isNone(){
			return getMode().equals(NONE) ;
		}

		public static void setNone(){
			setMode(NONE);
		}

		public static boolean isProtection(){
			return getMode().equals(PROTECTION) ;
		}

	}
	
	/**
	 * Keeps the chosen device ID under TVADVISOR_SELECTED. An empty string means nothing is
	 * selected, and it is also the default when the key is unset.
	 */
	public static class TvAdvisorPrefs{

		public static String getSelectedId(){
			return Prefs.getString(PDec.TVADVISOR_SELECTED,"");
		}

		public static boolean hasSelected(){
			return !Prefs.getString(PDec.TVADVISOR_SELECTED,"").isEmpty();
		}

		/**
		 * Storing an empty string clears the selection as far as hasSelected() is concerned.
		 */
		public static void setSelectedId(String deviceId){
			Prefs.setPref(PDec.TVADVISOR_SELECTED,deviceId);
		}

		/**
		 * Scans the list in order and returns the first group whose DeviceID equals Id, ignoring
		 * case. For example, "ab12" finds a group with DeviceID "AB12". Groups with a null
		 * DeviceID are skipped, a null Id matches nothing, and no match returns null, so callers
		 * must check the result. A null list throws NullPointerException from the for-each.
		 */
		public static TvAdvisorGroup findById(ArrayList<TvAdvisorGroup> list, String Id){

			for(TvAdvisorGroup tvAdvisorGroup : list){
				if (tvAdvisorGroup.DeviceID != null && tvAdvisorGroup.DeviceID.equalsIgnoreCase(Id))
					return tvAdvisorGroup;
			}
			return null;
		}
	}


	/**
	 * Key names only. Charger, headset and SIM card each have a lock key, an Old… key and an
	 * …Alarming key, and one more ALARMING key is not tied to any of the three.
	 */
	public  static class Alarms{
        public static final String LOCK_CHARGER="LockChargerPref";
        public static final String OLD_LOCK_CHARGER="OldLockChargerPref";
        public static final String CHARGER_ALARMING="ChargerAlarming";

        public static final String LOCK_HEADSET="LockEarphonesPref";
        public static final String OLD_LOCK_HEADSET="OldLockEarphonesPref";
        public static final String HEADSET_ALARMING="HeadsetAlarming";

        public static final String LOCK_SIMCARD="LockSimCardPref";
        public static final String OLD_LOCK_SIMCARD="OldLockSimCardPref";
        public static final String SIMCARD_ALARMING="SimCardAlarming";

		public static final String ALARMING="Alarming";		   
	   
    }
	
	/**
	 * Battery readings kept between runs. Read each one with the same Prefs getter that was used
	 * to store it.
	 */
	public static String LAST_BATTERY_TEMP = "LAST_BATTERY_TEMP";
	public static String LAST_BATTERY_LEVEL = "LAST_BATTERY_LEVEL";	
	public static String LAST_BATTERY_STATE = "LAST_BATTERY_STATE";
	public static String BATTERY_TEMP_MAX = "BatteryTempMax";
		
	public static String CAMERA_FROM_HTML_HTML_RELOAD = "CAMERA_FROM_HTML_HTML_RELOAD";
	public static String CAMERA_FROM_HTML_IMG_FOLDER = "CAMERA_FROM_HTML_IMG_FOLDER";
	public static String CAMERA_FROM_HTML_IMG_FOLDER_FINAL = "CAMERA_FROM_HTML_IMG_FOLDER_FINAL";
	public static String CAMERA_FROM_HTML_RETURN_TIME_CHANGE = "CAMERA_FROM_HTML_RETURN_TIME_CHANGE";
	public static String RESTART_FROM_CRASH = "RESTART_FROM_CRASH";
	public static String CLOSED_FROM_CRASH = "ClosedFromCrash";	
	public static String APP_LAST_VERSION = "AppLastVersion";
	public static String APP_LAST_RESTART = "APP_LAST_RESTART";
	public static String PMLOG_COUNTER = "PmLogCounter";
	public static String OLD_SCREEN_OFF_TIME= "OldScreenOffTime";
	
	/**
	 * Keys for LED layout geometry. The values live only in preferences and have no defaults here,
	 * so each reader supplies its own default.
	 */
	public static String ENABLE_LED_CONFIGURATION = "ENABLE_LED_CONFIGURATION";
	public static String LED_HEIGHT = "LED_HEIGHT";
	public static String LED_WIDTH = "LED_WIDTH";
	public static String LED_TOP_MARGIN = "LED_TOP_MARGIN";
	public static String LED_LEFT_MARGIN = "LED_LEFT_MARGIN";
	public static String LED_STARTING_CORNER = "LED_STARTING_CORNER";
	public static String LAST_WORKING_NTP_SERVER = "LAST_WORKING_NTP_SERVER";
	public static String USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER = "USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER";
	
	
	/**Video Wall Local**/
	public static String ENABLE_LOCAL_VIDEO_WALL = "ENABLE_LOCAL_VIDEO_WALL";
	/**
	 * Keys for the local video wall tile and canvas geometry. Like the LED keys, their defaults
	 * come from each caller.
	 */
	public static String VIDEO_WALL_TILE = "VIDEO_WALL_TILE";
	public static String VW_CANVAS_WIDTH = "VW_CANVAS_WIDTH";
	public static String VW_CANVAS_HEIGHT = "VW_CANVAS_HEIGHT";
	public static String VW_VIEW_TOP_MARGIN = "VW_VIEW_TOP_MARGIN";
	public static String VW_VIEW_LEFT_MARGIN = "VW_VIEW_LEFT_MARGIN";
	
	public static String TVADVISOR_MODE = "TVADVISOR_MODE";
	/**
	 * This is the key TvAdvisorPrefs above reads and writes. TVADVISOR_MODE and
	 * TVADVISOR_WINDOW_UL are separate keys.
	 */
	public static String TVADVISOR_SELECTED = "TVADVISOR_SELECTED"; //ID
	public static String TVADVISOR_WINDOW_UL = "TVADVISOR_WINDOW_UL";
		
	
	public static String PLAYME_MODE = "PLAYME_MODE";
	public static String PLAYME_FILES_SEND = "PLAYME_FILES_SEND";	
	/**
	 * This key is final, so it cannot be reassigned. Its neighbours are plain static fields that
	 * can be.
	 */
	public static final String PLAYME_BLUETOOTH_BINDS_SET = "PLAYME_BLUETOOTH_BINDS_SET";
	public static String CLEAR_DEVICE_AFTER_TRYME = "CLEAR_DEVICE_AFTER_TRYME";
	public static String SPECIFIC_VIDEOS_VIDEO_WALL = "SPECIFIC_VIDEOS_VIDEO_WALL";


	public static String CURRENT_VERSION_CODE = "CurrentVersionCode";
	public static String DOWNLOADED_V_CODE = "downloadedVersionCode";
	
	public static String CURRENT_MEDIA_PATH = "currentMediaPath";
	public static String KIOSK_MODE = "KIOSK_MODE";

	/**
	 * The field name and the stored string are spelled differently. The preference is saved under
	 * the string value, so existing data depends on that exact value.
	 */
	public static String INTERVALS_TO_WAKE_FROM_BATTERY_SLEPP = "INTERVALS_TO_WAKE_FRO_BATTERY_SLEPP";
	public static String INTERVAL_DATA_PREFS = "INTERVAL_DATA_PREFS";
	public static String HAS_COMMANDS = "HAS_COMMANDS";
	public static String IN_ASKME = "IN_ASKME";
	public static String ASK_FOR_ADMIN = "ASK_FOR_ADMIN";

	//Pickup Sensor
	public static String PICKUP_SENSITIVITY = "PICKUP_SENSITIVITY";
	public static String PICKUP_RETURN_TIME = "PICKUP_RETURN_TIME";

	public static String IS_FIRST_INSTALL = "FirstInstall";

	public static String HAS_NEW_SCHEMA_CAMPAIGN = "HAS_NEW_SCHEMA_CAMPAIGN";
	public static String SHOW_PERMIT_USAGE_ACCESS_DIALOG = "SHOW_PERMIT_USAGE_ACCESS_DIALOG";

	public static String ORIENT_PREF = "OrientationPref";

	public static String CELL_SIGNAL_STRENGTH = "CELL_SIGNAL_STRENGTH";
	public static String UNLOCK_MODE = "UnlockModePref";
	
	public static String IGNORE_LOCAL_SERVER = "IGNORE_LOCAL_SERVER";
	public static String FIRST_SERVICE_RUN_AFTER_LOGIN = "FIRST_SERVICE_RUN_AFTER_LOGIN";
	
	public static String RETURN_TIME ="ReturnTime";
	
	public static String SYNC_LOCAL_TRIES = "SYNC_LOCAL_TRIES";
	public static String LAST_STATE_CHECK = "LAST_STATE_CHECK";
	
	public static String CURRENT_LOCATION = "CURRENT_LOCATION";
	
	public static String SYNC_LOCALLY = "SYNC_LOCALLY";

	public static String ALARM_IMAGE = "ALARM_IMAGE";
	public static String DATA_JS = "DATA_JS";
	
	public static String SCREENSHOT_CNTNAME = "SCREENSHOT_CNTNAME";
	public static String TV_ADVISOR_OVERLAY_STATUSES = "TV_ADVISOR_OVERLAY_STATUSES";

	public static String LAST_BRIGHTNESS_FOR_SHOWME = "LAST_BRIGHTNESS_FOR_SHOWME";
	
	public static String MEDIA_PATHS = "MEDIA_PATHS";
	
	public static String LAST_SYNC_TIMESTAMP = "LAST_SYNC_TIMESTAMP";
	public static String LAST_SYNC_TIMESTAMP_TEMP = "LAST_SYNC_TIMESTAMP_TEMP";
	public static String PREFS_TABLE_INIT_VALUES_INSERTED = "PREFS_TABLE_INIT_VALUES_INSERTED";
	
	public static String EXCEPTION_MSG = "CustomExceptionMsg";
	
	public static String LAST_CRASH_MILLIS = "LAST_CRASH_MILLIS";
	
	public static String NTP_SERVERS = "NTP_SERVERS";

	public static String OVERLAY_CORNER = "OVERLAY_CORNER";
	public static String OVERLAY_LAST_CORNER_CHANGE = "OVERLAY_LAST_CORNER_CHANGE";
	public static String OVERLAY_LAST_CORNER_POINT = "OVERLAY_LAST_CORNER_POINT";

	public static String INTERVAL_SCREENSHOT = "INTERVAL_SCREENSHOT";
	public static String REBOOT_STORE_HOURS = "REBOOT_STORE_HOURS";
	public static String START_REBOOT_EXECUTED = "START_REBOOT_EXECUTED";
	/**
	 * These stored values use camel case, unlike most nearby keys, and must be matched exactly.
	 */
	public static String STORE_HOURS_ENABLED = "storeHoursEnabled";
	public static String STORE_HOURS_SCHEDULE = "storeHoursSchedule";
	public static String OVERLAY_DEVICEID = "OVERLAY_DEVICEID";
	public static String PM_TV_BOX = "PM_TV_BOX";

	public static String LOG_PROOF_OF_PLAY = "LOG_PROOF_OF_PLAY";

	public static String DEVICE_STATE_LOG_PREFS = "DEVICE_STATE_LOG_PREFS";

	public static String HAS_2_START_MUSIC = "Has2StartMusic";
	
	public static String SYNC_POLICY = "SYNC_POLICY";
	public static String UPDATE_POLICY = "UPDATE_POLICY";

	public static String UPDATE_LOCAL_TRIES = "UPDATE_LOCAL_TRIES";
	
	public static String PRODUCT_SELECTED = "PRODUCT_SELECTED";

	public static String SLEEP_FROM_BUTLER = "SLEEP_FROM_BUTLER";

	public static String SLEEP_FROM_BATTERY_LIMIT = "SLEEP_FROM_BATTERY_LIMIT";

	public static String LOCK_DROP_DOWN = "LOCK_DROP_DOWN";

	public static String FULL_DEVICE_LOCK = "FULL_DEVICE_LOCK";

	public static String LOCK_DEVICE_RUNNING = "LOCK_DEVICE_RUNNING";
	
	public static String STREAM_SERVER_IP = "STREAM_SERVER_IP";

	public static String PHILIPS_EPD_MODEL = "PHILIPS_EPD_MODEL";
	public static String PHILIPS_EPD_WIDTH = "PHILIPS_EPD_WIDTH";
	public static String PHILIPS_EPD_HEIGHT = "PHILIPS_EPD_HEIGHT";
	public static String PHILIPS_BUSINESS_MODEL = "PHILIPS_BUSINESS_MODEL";
	public static String PHILIPS_ORIENTATION = "PHILIPS_ORIENTATION";

	public static String HIK_VISION_MODEL = "HIK_VISION_MODEL";
}
