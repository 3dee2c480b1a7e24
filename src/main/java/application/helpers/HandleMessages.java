/*
 * Turns short command strings into device actions. ExecuteMsg walks one if/else chain in which the
 * first matching tag wins; most tags match exactly, while "EditPreference" and "NewPosition" match
 * by prefix and carry a payload. Each branch writes preferences through Prefs, notifies the main
 * activity with PmHelper.SendBroadcast, starts the app, or schedules a wake alarm. Sleep branches
 * copy the three lock preferences into their "Old" counterparts before PmHelper.Go2Sleep, and
 * wakeUp copies them back when SLEEPING is set. The static sync task slot and
 * MyApplication.mPlayer are shared between calls.
 */
package application.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import application.classlib.ContentSettings;
import application.classlib.Device;
import application.classlib.DevicePrefs;
import application.classlib.PmButlerOperation;
import application.classlib.PmUser;
import application.classlib.db.PmButlerOperationTable;
import application.productmedev.MyApplication;
import application.productmedev.StartUpActivity;
import application.receivers.AlarmWakeUpReceiver;
import application.servicehandlers.Synchronize;
import application.services.ProductMeService;
import application.synchronize.SynchronizeAsync;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Only static members. An unknown message matches no branch and is ignored. Several tag values are
 * also keys into PmButlerOperationTable, so renaming a value changes both the commands it matches
 * and the stored records it finds.
 */
public class HandleMessages {

	/**
	 * The tags are not final, so reassigning one at runtime changes which incoming string its
	 * branch accepts.
	 */
	public static String TAG_GET_MEDIA = "GetMedia";
	public static String TAG_SHOW_MODE = "ShowMedia";
	public static String TAG_PROTECTION_MODE_KEEP_SETTINGS = "ProtectionModeKeepSettings";
	public static String TAG_PROTECTION_MODE_SECURITY_ON = "ProtectionModeSecOn";
	public static String TAG_MUTE_ALARM = "MuteAlarm";
	public static String TAG_PREVIOUS_MODE = "PreviousMode";
	public static String TAG_SLEEP_SECURITY_ON = "SleepSecON";
	public static String TAG_SLEEP_SECURITY_OFF = "SleepSecOFF";
	public static String TAG_SLEEP_KEEP_SETTINGS = "SleepKeepSettings";
	public static String TAG_SLEEP_KEEP_SETTINGS_STORE_HOURS = "SleepKeepSettingsStoreHours";
	public static String TAG_WAKE_UP = "wakeUp";
	public static String TAG_WAKE_UP_STORE_HOURS = "wakeUpStoreHours";
	public static String TAG_ENABLE_SECURITY = "Enable security";
	public static String TAG_DISABLE_SECURITY = "Disable security";
	public static String TAG_ENABLE_CHARGER_SECURITY = "EnableChargerSecurity";
	public static String TAG_DISABLE_CHARGER_SECURITY = "DisableChargerSecurity";
	public static String TAG_ENABLE_HEADPHONES_SECURITY = "EnableHeadphonesSecurity";
	public static String TAG_DISABLE_HEADPHONES_SECURITY = "DisableHeadphonesSecurity";
	public static String TAG_ENABLE_SIMCARD_SECURITY = "EnableSimCardSecurity";
	public static String TAG_DISABLE_SIMCARD_SECURITY = "DisableSimCardSecurity";
	public static String TAG_UNLOCK = "UnlockDevice";
	public static String TAG_UPDATE = "UpdateDevice";
	public static String TAG_UPDATE_AND_INSTALL = "UpdateAndInstallDevice";
	/**
	 * Unlike the other tags, this value is spelled the same as its field name, so senders must
	 * send exactly that text.
	 */
	public static String TAG_UPDATE_AND_INSTALL_FROM_INTERVAL = "TAG_UPDATE_AND_INSTALL_FROM_INTERVAL";
	public static String TAG_BATTERY_OVERHEAT_SLEEP = "BatteryOverheatSleep";
	public static String TAG_BATTERY_OVERHEAT_WAKE = "BatteryOverheatWake";
	public static String TAG_ENABLE_STORE_HOURS = "EnableStoreHours";
	public static String TAG_DISABLE_STORE_HOURS = "DisableStoreHours";
	/**
	 * Matched with startsWith. The JSON payload follows the first "@".
	 */
	public static String TAG_EDIT_PREFERENCE = "EditPreference";


	
	/**
	 * Holds at most one synchronization task. A new one starts only when this slot is empty or its
	 * task has finished, and only while syncV1 is not queued or running. syncV1 is only read here,
	 * as that extra guard.
	 */
	public static SynchronizeAsync sync = null;
	public static Synchronize syncV1 = null;	
	

	/**
	 * pushMsg must not be null, because the first equals call dereferences it. Context, device and
	 * user are fetched once, but only the GetMedia branch checks the device and user for null.
	 */
	public static void ExecuteMsg(String pushMsg) {

		Context context = MyApplication.getAppCntx();
		
		Device device = MyApplication.getDevice();
		
		PmUser pmUser = MyApplication.getPmUser();

		// ---------------------------------------------------------------------------		
		if (pushMsg.equals(TAG_GET_MEDIA)) {

			if ((pmUser != null) && (device != null)) {

				if ( sync == null ) {
					
					// The sync UI is disabled and SYNCHRONIZING is set before execute, so both are
					// in place by the time the task runs.
					PmHelper.SendBroadcast("Notification", "SyncUiDisable", "MAIN_ACTIVITY_NOTIFICATION");
					
					sync = new SynchronizeAsync(pmUser, device);
					Prefs.setPref(PDec.SYNCHRONIZING, true);
					sync.execute();
					
				} else if ( sync.getStatus() != AsyncTask.Status.RUNNING 
							&& sync.getStatus() != AsyncTask.Status.PENDING ) {
					
					// && binds tighter than ||, so this reads as "syncV1 is null, or syncV1 is
					// neither running nor pending".
					if ( syncV1 == null 
								|| syncV1.getStatus() != AsyncTask.Status.RUNNING 
									&& syncV1.getStatus() != AsyncTask.Status.PENDING ) {
						
						PmHelper.SendBroadcast("Notification", "SyncUiDisable", "MAIN_ACTIVITY_NOTIFICATION");

						sync = new SynchronizeAsync(pmUser, device);
						Prefs.setPref(PDec.SYNCHRONIZING, true);
						sync.execute();
					}					
				}
			}
		}
		// ---------------------------------------------------------------------------
		else if ( pushMsg.startsWith(TAG_EDIT_PREFERENCE) ) {
			
			// Format: EditPreference@<json>
			
			String splitString[] = pushMsg.split("@");	
			
			// A message with no "@" throws ArrayIndexOutOfBoundsException here. If the JSON itself
			// contains "@", only the text before that character is parsed.
			String jsonString = splitString[1];
			
			Gson jsonParser = new Gson();
			
			DevicePrefs dPrefs = jsonParser.fromJson(jsonString, DevicePrefs.class);
			
			// A null parse result skips every preference update below.
			if ( dPrefs != null ) {
				
				// Orientation is resolved by priority: Landscape beats Portrait, and AutoRotate
				// beats both. For example, Portrait=true with Landscape=false gives "p", then "p"
				// again, then "a" if AutoRotate is true. Neither flag set gives "a".
				String orientPref = (dPrefs._Portrait) ? "p" : "a";
				orientPref = (dPrefs._Landscape) ? "l" : orientPref;
				orientPref = (!dPrefs._AutoRotate) ? orientPref : "a";
				
				
				Prefs.setPref(PDec.ORIENT_PREF, orientPref);
				Prefs.setPref(PDec.STRETCH_IMAGES, dPrefs._StretchImages);
				Prefs.setPref(PDec.INTERNET_AUTO_CONNECT, dPrefs._WiFiAutoConnect);
				// These raw lock keys are the same ones the sleep branches save and wakeUp
				// restores.
				Prefs.setPref("LockChargerPref", dPrefs._ChargerAlarm);
				Prefs.setPref("LockEarphonesPref", dPrefs._EarphonesAlarm);
				Prefs.setPref("LockSimCardPref", dPrefs._SimCardAlarm);
				Prefs.setPref(PDec.BTNS_AUTO_HIDE, dPrefs._AutoHideButtons);
				Prefs.setPref(PDec.VIDEO_AUTO_HIDE, dPrefs._AutoHideButtonsOnVideo);
				Prefs.setPref(PDec.HIDE_MEDIA_CONTROLLER, dPrefs._HideVideoControls);
				Prefs.setPref(PDec.BLOCK_BROWSERS, dPrefs._BlockBrowsers);
				Prefs.setPref(PDec.BLOCK_SETTINGS, dPrefs._BlockSettings);
				Prefs.setPref(PDec.BLOCK_PLAYSTORE, dPrefs._BlockPlayStore);				
				Prefs.setPref(PDec.BLOCK_CAMERA, dPrefs._BlockCamera);
				Prefs.setPref(PDec.STORE_HOURS_ENABLED, dPrefs._EnableStoreHours);
				// Texture view video is only taken over while not yet enabled
				if ( !Prefs.getBoolean(PDec.TEXTURE_VIEW_VIDEO, false) )
					Prefs.setPref(PDec.TEXTURE_VIEW_VIDEO, dPrefs._TextureViewVideo);
				Prefs.setPref(PDec.FULL_DEVICE_LOCK, dPrefs._FullDeviceLock);
				Prefs.setPref(PDec.KIOSK_MODE, dPrefs._KioskMode);
				Prefs.setPref(PDec.CLEAR_DEVICE_AFTER_TRYME, dPrefs._ClearDevice);
				Prefs.setPref(PDec.MOBILEDATA_AUTO_CONNECT, dPrefs._DataAutoConnect);
				Prefs.setPref(PDec.LOCK_DROP_DOWN, dPrefs._LockDropDown);
				
				// Runs after the block preferences are written, so the controller rebuilds its
				// blocked-package list from the new values. It needs the static
				// lockDeviceController to be set.
				ProductMeService.lockDeviceController.updatePackageNames2Block();
				
			}
			
		}
		// ---------------------------------------------------------------------------		
		else if (pushMsg.equals(TAG_SHOW_MODE)) {

			String mode;
			
			// A show request is ignored entirely while an alarm is sounding.
			if (!Prefs.getBoolean("Alarming", false)) {
				
				// The previous mode is read before it is overwritten with "Show". The NoMediaFound
				// check below therefore tests the old mode.
				mode = Prefs.getString("Mode", "");				

				if (PmHelper.CanStartShowMe(context)) {
					
					ContentSettings cSettings = ContentSettings.ReadJson(context, "Content_");	
					
					// Missing content settings count as no HDMI input selected.
					boolean isHdmiInputSelected = (cSettings != null) 
													? cSettings._HdmiInputSelected
													: false;
					
					Prefs.setPref("Mode", "Show");
					
					// With HDMI input selected, the app is restarted even when it is already
					// running, instead of only being notified.
					if ( PmHelper.MyAppIsRunning(context) && !isHdmiInputSelected )
						PmHelper.SendBroadcast("Notification", "StartShow",	"MAIN_ACTIVITY_NOTIFICATION");
					else
						PmHelper.StartApp(context);
									
				} else if (PmHelper.MyAppIsRunning(context)) {

					// NoMediaFound is sent only when the previous mode was empty or "Unlocked";
					// any other mode stays silent. The non-short-circuit | evaluates both flags,
					// which has no side effects here.
					boolean empty = mode.equals("");
					boolean unlocked = mode.equals("Unlocked");

					if (empty | unlocked)
						PmHelper.SendBroadcast("Notification", "NoMediaFound", "MAIN_ACTIVITY_NOTIFICATION");

				}
			}
			
		}
		// ---------------------------------------------------------------------------		
		else if (pushMsg.equals(TAG_PROTECTION_MODE_KEEP_SETTINGS)) {

			// Protection mode is entered only when the device is neither alarming nor sleeping.
			if (!Prefs.getBoolean("Alarming", false) && !Prefs.getBoolean(PDec.SLEEPING, false)) {

				Prefs.setPref("Mode", "Protection");

				if ( PmHelper.MyAppIsRunning(context) )
					PmHelper.SendBroadcast("Notification", "StartProtection", "MAIN_ACTIVITY_NOTIFICATION");
				else
					PmHelper.StartApp(context);
				
			}			
		}
		// ---------------------------------------------------------------------------		 
		else if (pushMsg.equals(TAG_MUTE_ALARM)) {

			// Stops and drops the player only while it is playing. A player that exists but is
			// paused is kept.
			if ((MyApplication.mPlayer != null) && (MyApplication.mPlayer.isPlaying())) {

				MyApplication.mPlayer.stop();
				MyApplication.mPlayer = null;
			}			
		}
		// ---------------------------------------------------------------------------
		else if (pushMsg.equals(TAG_PREVIOUS_MODE)) {

			// All four alarm flags are cleared first, so the mode restored below is not blocked by
			// the "Alarming" checks in the show and protection paths.
			Prefs.setPref("Alarming", false);
			Prefs.setPref("ChargerAlarming", false);
			Prefs.setPref("HeadsetAlarming", false);
			Prefs.setPref("SimCardAlarming", false);
			
			String mode = PDec.Mode.getMode();
			
			// Three outcomes: Protection resumes protection; Show retries the show; any other mode
			// tries the show and otherwise starts the app.
			if (mode.equals("Protection")) {

				if ((MyApplication.mPlayer != null) && (MyApplication.mPlayer.isPlaying())) {

					MyApplication.mPlayer.stop();
					MyApplication.mPlayer = null;

				}
				
				if (PmHelper.MyAppIsRunning(context))
					PmHelper.SendBroadcast("Notification", "StartProtection", "MAIN_ACTIVITY_NOTIFICATION");
				else
					PmHelper.StartApp(context);

			} else if (mode.equals("Show")) {

				if ((MyApplication.mPlayer != null) && (MyApplication.mPlayer.isPlaying())) {

					MyApplication.mPlayer.stop();
					MyApplication.mPlayer = null;
				}
				
				if (PmHelper.CanStartShowMe(context)) {
					
					Prefs.setPref("Mode", "Show");

					if (PmHelper.MyAppIsRunning(context))
						PmHelper.SendBroadcast("Notification", "StartShow", "MAIN_ACTIVITY_NOTIFICATION");	
					else
						PmHelper.StartApp(context);
					
				} else if (PmHelper.MyAppIsRunning(context)) {

					// Here the stored "Mode" preference is read again, not the mode value obtained
					// above.
					boolean empty = Prefs.getString("Mode", "").isEmpty();
					boolean unlocked = Prefs.getString("Mode", "").equals("Unlocked");

					if (empty | unlocked)
						PmHelper.SendBroadcast("Notification", "NoMediaFound", "MAIN_ACTIVITY_NOTIFICATION");
				}
				
			} else {

				if ((MyApplication.mPlayer != null) && (MyApplication.mPlayer.isPlaying())) {

					MyApplication.mPlayer.stop();
					MyApplication.mPlayer = null;
				}
				
				if (PmHelper.CanStartShowMe(context)) {
					
					Prefs.setPref("Mode", "Show");

					if (PmHelper.MyAppIsRunning(context))
						PmHelper.SendBroadcast("Notification", "StartShow", "MAIN_ACTIVITY_NOTIFICATION");
					else
						PmHelper.StartApp(context);
				} else {
					
					// Unlike the Show branch, this falls back to starting the app when no show can
					// start.
					PmHelper.StartApp(context);
				}
				
			}
		}
		// ---------------------------------------------------------------------------
		else if (pushMsg.startsWith("NewPosition")) {

			// Expected format is NewPosition;<spot>;<number>. For example,
			// "NewPosition;Entrance;3" gives spot "Entrance" and position 3. Fewer than three
			// parts throws ArrayIndexOutOfBoundsException, and a non-numeric third part throws
			// NumberFormatException.
			String spotName = pushMsg.split(";")[1];
			String positionCode = pushMsg.split(";")[2];
			
			Device dev = MyApplication.getDevice();
			
			dev._SpotName = spotName;
			dev._PositionNo = Integer.parseInt(positionCode);
			// The device is marked new, then stored in both Session and MyApplication so both hold
			// the same updated object.
			dev.isNew = true;
			
			Session.setDevice(dev);
			MyApplication.setDevice(dev);
			
			PmHelper.SendBroadcast("Notification", "StorePlanNotifications", "MAIN_ACTIVITY_NOTIFICATION");
		}
		// ---------------------------------------------------------------------------
		else if (pushMsg.equals(TAG_SLEEP_SECURITY_ON)) {

			// Runs only when store hours are off or no schedule is stored; a missing
			// STORE_HOURS_ENABLED counts as on. For example, enabled with an empty schedule
			// proceeds, while enabled with a schedule does nothing. The non-short-circuit |
			// evaluates both tests.
			if (!Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, true) | Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "").isEmpty()) {

				// The current locks are saved before being forced on, so wakeUp can restore the
				// pre-sleep settings.
				Prefs.setPref("OldLockChargerPref", Prefs.getBoolean("LockChargerPref", false));
				Prefs.setPref("OldLockEarphonesPref", Prefs.getBoolean("LockEarphonesPref", false));
				Prefs.setPref("OldLockSimCardPref", Prefs.getBoolean("LockSimCardPref", false));

				Prefs.setPref("LockChargerPref", true);
				Prefs.setPref("LockEarphonesPref", true);
				Prefs.setPref("LockSimCardPref", true);

				// Marks a sleep started by this command. The store-hours variants below set this
				// flag to false instead.
				Prefs.setPref(PDec.SLEEP_FROM_BUTLER, true);

				PmHelper.Go2Sleep(context);		

			}			
		}
		// ---------------------------------------------------------------------------			
		else if (pushMsg.equals(TAG_SLEEP_SECURITY_OFF)) {

			if (!Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, true) | Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "").isEmpty()) {

				Prefs.setPref("OldLockChargerPref", Prefs.getBoolean("LockChargerPref", false));
				Prefs.setPref("OldLockEarphonesPref", Prefs.getBoolean("LockEarphonesPref", false));
				Prefs.setPref("OldLockSimCardPref", Prefs.getBoolean("LockSimCardPref", false));

				Prefs.setPref("LockChargerPref", false);
				Prefs.setPref("LockEarphonesPref", false);
				Prefs.setPref("LockSimCardPref", false);

				Prefs.setPref(PDec.SLEEP_FROM_BUTLER, true);

				PmHelper.Go2Sleep(context);	

			}			
		}
		// ---------------------------------------------------------------------------			
		else if (pushMsg.equals(TAG_SLEEP_KEEP_SETTINGS)) {

			if (!Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, true) | Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "").isEmpty()) {

				Prefs.setPref(PDec.SLEEP_FROM_BUTLER, true);

				sleepKeepSettings(context);		

			}			
		}
		// ---------------------------------------------------------------------------
		else if (pushMsg.equals(TAG_SLEEP_KEEP_SETTINGS_STORE_HOURS)) {

			// No store-hours gate here. This variant is the scheduled one and records that the
			// sleep did not come from a command.
			Prefs.setPref(PDec.SLEEP_FROM_BUTLER, false);

			sleepKeepSettings(context);			
		}
		// ---------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_WAKE_UP)) {

			if (!Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, true) | Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "").isEmpty()) {

				Prefs.setPref(PDec.SLEEP_FROM_BUTLER, false);

				wakeUp(context);

			}			
		}
		// ---------------------------------------------------------------------------	
		else if ( pushMsg.equals( TAG_WAKE_UP_STORE_HOURS ) ) {
			
			if ( KnoxHelper.hasKnoxLicense() ) {
				
				// A missing flag defaults to true, meaning the reboot counts as already done and
				// the device only wakes. When the flag is explicitly false, it is set to true
				// before rebooting, so the wake after the reboot does not reboot again. That path
				// leaves SLEEP_FROM_BUTLER unchanged.
				if ( Prefs.getBoolean(PDec.START_REBOOT_EXECUTED, true) ) {
					
					Prefs.setPref(PDec.SLEEP_FROM_BUTLER, false);
					
					wakeUp(context);
					
				} else {
					
					Prefs.setPref(PDec.START_REBOOT_EXECUTED, true);
					
					wakeUp(context);
					
					KnoxHelper.KnoxReboot(context);
					
				}				
			
			} else if ( PmHelper.mustRebootAtStoreHours() ) {
				
				if ( Prefs.getBoolean(PDec.START_REBOOT_EXECUTED, true) ) {
					
					Prefs.setPref(PDec.SLEEP_FROM_BUTLER, false);
					
					wakeUp(context);
					
				} else {
					
					Prefs.setPref(PDec.START_REBOOT_EXECUTED, true);
					
					wakeUp(context);
					
					PmHelper.executeReboot();
					
				}
				
			} else {
				
				Prefs.setPref(PDec.SLEEP_FROM_BUTLER, false);
				wakeUp(context);
				
			}						
		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_ENABLE_SECURITY)) {

			// Only the live lock preferences change. A later wakeUp on a sleeping device
			// overwrites them with the saved "Old" values.
			Prefs.setPref("LockChargerPref", true);
			Prefs.setPref("LockEarphonesPref", true);
			Prefs.setPref("LockSimCardPref", true);

		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_ENABLE_CHARGER_SECURITY)) {

			Prefs.setPref("LockChargerPref", true);
		}
		// --------------------------------------------------------------------------		
		else if (pushMsg.equals(TAG_ENABLE_HEADPHONES_SECURITY)) {
			
			Prefs.setPref("LockEarphonesPref", true);
		}
		// --------------------------------------------------------------------------
		else if (pushMsg.equals(TAG_ENABLE_SIMCARD_SECURITY)) {
			
			Prefs.setPref("LockSimCardPref", true);
			
		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_DISABLE_SECURITY)) {

			Prefs.setPref("LockChargerPref", false);
			Prefs.setPref("LockEarphonesPref", false);
			Prefs.setPref("LockSimCardPref", false);

		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_DISABLE_CHARGER_SECURITY)) {

			Prefs.setPref("LockChargerPref", false);
		}
		// --------------------------------------------------------------------------		
		else if (pushMsg.equals(TAG_DISABLE_HEADPHONES_SECURITY)) {						

			Prefs.setPref("LockEarphonesPref", false);
		}
		// --------------------------------------------------------------------------
		else if ( pushMsg.equals(TAG_DISABLE_SIMCARD_SECURITY)) {
			
			Prefs.setPref("LockSimCardPref", false);
			
		}
		// --------------------------------------------------------------------------				
		else if (pushMsg.equals(TAG_UNLOCK)) {

			PmHelper.Unlock();
		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_UPDATE)) {
			
			// The three update commands differ only in the two flags passed to PmHelper.UpdateApp.
			PmHelper.UpdateApp(null, false, false);			

		}
		else if ( pushMsg.equals(TAG_UPDATE_AND_INSTALL_FROM_INTERVAL) ) {	
			

			PmHelper.UpdateApp(null, true, false);
		}
		else if ( pushMsg.equals(TAG_UPDATE_AND_INSTALL) ) {
						
			PmHelper.UpdateApp(null, true, true);
			
		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_BATTERY_OVERHEAT_SLEEP)) {

			// Saves the current locks for wakeUp without changing them, then marks the sleep as
			// caused by battery heat.
			Prefs.setPref("OldLockChargerPref", Prefs.getBoolean("LockChargerPref", false));
			Prefs.setPref("OldLockEarphonesPref", Prefs.getBoolean("LockEarphonesPref", false));
			Prefs.setPref("OldLockSimCardPref", Prefs.getBoolean("LockSimCardPref", false));
			Prefs.setPref(PDec.SLEEP_FROM_BATTERY_LIMIT, true);
			Prefs.setPref(PDec.INTERVALS_TO_WAKE_FROM_BATTERY_SLEPP, 5);

			long firstTime = System.currentTimeMillis();
			// 1000 * 60 * 30 = 1,800,000 ms, which fits in int arithmetic before being added to
			// the long timestamp.
			firstTime += 1000 * 60 * 30; // 30 minutes

			// Create a new PendingIntent and add it to the AlarmManager
			Intent intentRec = new Intent(context, AlarmWakeUpReceiver.class);

			// Request code 0 with an unchanged Intent reuses the same PendingIntent. Setting it
			// again therefore replaces a pending wake alarm instead of adding a second one.
			PendingIntent pendingIntentRec = PendingIntent.getBroadcast(context, 0, intentRec, 0);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at the wall-clock time even if the device is asleep, delivering the
			// broadcast to AlarmWakeUpReceiver.
			am.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntentRec);

			PmHelper.Go2Sleep(context);

		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_BATTERY_OVERHEAT_WAKE)) {

			// The battery flag is cleared before wakeUp, so the overheat state is not left set
			// after the device restarts.
			Prefs.setPref(PDec.SLEEP_FROM_BATTERY_LIMIT, false);
			wakeUp(context);
		}
		// --------------------------------------------------------------------------	
		else if (pushMsg.equals(TAG_ENABLE_STORE_HOURS)) {
			
			Prefs.setPref(PDec.STORE_HOURS_ENABLED, true);
			// Clearing SLEEP_FROM_BUTLER means the current state is no longer treated as a
			// command-started sleep once the schedule takes over.
			Prefs.setPref(PDec.SLEEP_FROM_BUTLER, false);

			// Loads the stored records for the four manual sleep and wake tags. A missing record
			// would make the loop below throw NullPointerException.
			ArrayList<PmButlerOperation> butlerOps = new ArrayList<PmButlerOperation>();
			
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_SLEEP_KEEP_SETTINGS)); 
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_SLEEP_SECURITY_OFF)); 
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_SLEEP_SECURITY_ON));
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_WAKE_UP));
			
			for ( PmButlerOperation pmButlerOp : butlerOps ) {
				
				// Each record's timestamp is overwritten with "0" and saved back. Disable store
				// hours does the same reset below.
				pmButlerOp._Timestamp = "0";
				
				PmButlerOperationTable.updateButlerOperation(pmButlerOp);
			}
			
		}
		// --------------------------------------------------------------------------
		else if (pushMsg.equals(TAG_DISABLE_STORE_HOURS)) {
			
			// Unlike enabling, disabling leaves SLEEP_FROM_BUTLER unchanged.
			Prefs.setPref(PDec.STORE_HOURS_ENABLED, false);
			
			ArrayList<PmButlerOperation> butlerOps = new ArrayList<PmButlerOperation>();
			
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_SLEEP_KEEP_SETTINGS)); 
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_SLEEP_SECURITY_OFF)); 
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_SLEEP_SECURITY_ON));
			butlerOps.add(PmButlerOperationTable.getButlerOperation(TAG_WAKE_UP));
			
			for ( PmButlerOperation pmButlerOp : butlerOps ) {
				
				pmButlerOp._Timestamp = "0";
				
				PmButlerOperationTable.updateButlerOperation(pmButlerOp);
			}			


		}
		// --------------------------------------------------------------------------
	}


	/**
	 * Restores the device only when SLEEPING is set: it sets the screen timeout, copies the saved
	 * "Old" locks back and relaunches StartUpActivity. The CEC call at the end runs whether or not
	 * the device was sleeping.
	 */
	public static void wakeUp(Context context) {
		
		if (Prefs.getBoolean(PDec.SLEEPING, false)) {

			// RETURN_TIME is stored as text. The timeout is that value plus 5000, so the default
			// "10000" gives 15000. Non-numeric text throws NumberFormatException.
			PmHelper.setScreenTimeout(Integer.parseInt(Prefs.getString(PDec.RETURN_TIME, "10000")) + 5000, false);

			// SLEEPING is cleared before the activity starts, so a second wake call does nothing
			// until the next sleep.
			Prefs.setPref(PDec.SLEEPING, false);

			Prefs.setPref("LockChargerPref", Prefs.getBoolean("OldLockChargerPref", false));
			Prefs.setPref("LockEarphonesPref", Prefs.getBoolean("OldLockEarphonesPref", false));
			Prefs.setPref("LockSimCardPref", Prefs.getBoolean("OldLockSimCardPref", false));

			
			Intent startShow = new Intent(context, StartUpActivity.class);
			
			// NEW_TASK is required because the context may not be an Activity. CLEAR_TOP brings an
			// existing StartUpActivity forward and drops any activities above it.
			startShow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startShow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The StartFromBoot extra makes the relaunch take the same path as a start after boot.
			startShow.putExtra("StartFromBoot", true);
			
			context.startActivity(startShow);

		}
		
		// Wake-up also PME
		if ( PmHelper.isJalroLia() )
			CecHelper.handlePowerStatus("0x40 0x04");		
	}

	/**
	 * Saves the current lock preferences into the "Old" keys without changing them, then sleeps.
	 * wakeUp therefore restores exactly the locks that were active at sleep time.
	 */
	public static void sleepKeepSettings(Context context) {
		
		Prefs.setPref("OldLockChargerPref", Prefs.getBoolean("LockChargerPref", false));
		Prefs.setPref("OldLockEarphonesPref", Prefs.getBoolean("LockEarphonesPref", false));
		Prefs.setPref("OldLockSimCardPref", Prefs.getBoolean("LockSimCardPref", false));
		
		PmHelper.Go2Sleep(context);
		
	}

}
