/*
 * Receives MQTT messages and turns PME command topics into device actions, with a success or error
 * report sent back to the server. HandleMessage routes each message by topic prefix: to QR login,
 * to TV advisor, or to handlePmeMessages. handlePmeMessages parses the JSON payload and picks a
 * handler from the topic's last word. Each handler first compares the message timestamp with the
 * last one saved under its own preference key and saves the new one, so a repeated or older
 * message is skipped. Some commands share one key so that opposing commands can't both run for the
 * same message.
 */
package mqtt;

import android.util.Log;

import application.asynctasks.CommandReportHelper;
import application.classlib.Apps.TvAdvisor.TvAdvisorCommand;
import application.helpers.HandleMessages;
import application.helpers.MyExceptionHandler;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.QrLoginHelper;
import application.helpers.ScreenShotHelper;
import application.productmedev.MyApplication;
import application.productmedev.ShowMeActivityFactory;
import application.productmedev.ShowMeActivityInterface;
import application.services.ProductMeService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import elraRa.PhilipsHelper;

import prefs.PrefItem;
import prefs.PrefsHelper;

/**
 * Holds only static members; the state it shares between calls lives in the Prefs store, not in
 * fields.
 */
public class MqttMessageHandler {
    /**
     * Prefixes for the preference keys that hold the timestamp of the last accepted command of
     * each kind.
     */
    private static final String AUDIO_PREF = "MQTT_AUDIO_";

    private static final String MQTT = "MQTT_";
    /**
     * Holds the wall-clock time at which the last sleep or wake command was run, not the message
     * timestamp.
     */
    public static String SLEEP_WAKE_EXECUTE_TIME_PREF = "MQTT_SLEEP_WAKE_EXECUTE_TIME_PREF";
    public static String LOGOUT_COMMAND_INTENT_NAME = "LogoutCommand";
    //Commands
    private static final String SHOW = "show",
            UNLOCK = "unlock", REBOOT = "reboot", SLEEP = "sleep", SYNCHRONIZE = "synchronize", WAKE = "wake",
            MUTE_UNMUTE_PREF = AUDIO_PREF + "mute_unmute",//same pref for both mute and unmute to avoid both running
            MUTE = "mute", UNMUTE = "unmute",
            SCREENSHOT_PREF = MQTT + "screenshot", SCREENSHOT = "screenshot",
            SET_VOLUME = "set-volume", SET_VOLUME_PREF = AUDIO_PREF + "set-volume",
            SET_TIMEZONE = "set-timezone", SET_TIMEZONE_PREF = MQTT + "set-timezone",
            SET_BRIGHTNESS = "set-brightness", SET_BRIGHTNESS_PREF = MQTT + "set-brightness",
            SET_PREFS = "set-prefs", SET_PREFS_PREF = MQTT + "set-prefs",
            LOGOUT = "logout", LOGOUT_PREF = MQTT + "logout",
            MODE_PREF = MQTT + "MODE",//same pref for both unlock and show to avoid both running or run both multiple times
            REBOOT_PREF = MQTT + "reboot",
            SLEEP_WAKE_PREF = MQTT + "sleep_wake",
            SYNCHRONIZE_PREF = MQTT + "synchronize";

    public static void HandleMessage(String topic, MqttMessage mqttMessage) {
        try {
            // Decodes the payload bytes with the platform default charset.
            String payload = new String(mqttMessage.getPayload());


            // The token is checked first, so the QR login topic is only built and compared once a
            // login token exists.
            if (MyApplication.getLoginToken() != null && topic.startsWith(MqttTopicsHelper.buildQrLoginTopic()))
                QrLoginHelper.handleQrLogin(payload);


            // The login check runs first, which matters because buildTvAdvisorTopic returns an
            // empty string when logged out, and every topic starts with an empty string.
            if (MyApplication.isLoggedIn() == true && topic.startsWith(MqttTopicsHelper.buildTvAdvisorTopic()))
                TvAdvisorCommand.HandleCommand(payload, false);


            //all pme except qrlogin is handled on this listener
            if (topic.startsWith(MqttTopicsHelper.buildPmeRootPart()) == true && topic.equals(MqttTopicsHelper.buildQrLoginTopic()) == false)
                handlePmeMessages(topic, payload);


        } catch (Exception ex) {
            // Also receives parse failures from handlePmeMessages, because its JSON and timestamp
            // parsing run before that method's own try block.
            MyExceptionHandler.SaveCrash(ex, "MqttMessageHandler.HandleMessage");
        }
    }

    /**
     * Runs the first matching handler for the topic suffix and then reports the outcome, unless
     * the handler returned early. The commandExecution == false guards stop a later branch from
     * running once an earlier one has succeeded. error starts as "unknown", so a supported command
     * that fails is reported with that text unless a branch sets another.
     */
    public static void handlePmeMessages(String topic, String payload) {
        boolean supportedCommand = false;
        boolean commandExecution = false;
        String error = "unknown";

        Gson gson = new Gson();
        Message msg = gson.fromJson(payload, Message.class);


        // The timestamp comes as a string in the payload; a missing or non-numeric value throws
        // here, outside the try below.
        long timestamp = Long.parseLong(msg.timestamp);
        Log.i("Commands1", "Command: " + topic + " , timestamp: " + timestamp);

        try {


            // Reboot and wake send their own reports and return, so the shared report at the end
            // of this method is never sent for them.
            if (topic.endsWith(REBOOT)) {
                //quick call to reboot and return immediately
                handleReboot(timestamp, msg.id, msg.shouldReport);
                return;
            }

            if (topic.endsWith(SYNCHRONIZE)) {
                supportedCommand = true;
                commandExecution = handleSynchronize(timestamp);
            }

            if (topic.endsWith(UNLOCK) && commandExecution == false) {
                supportedCommand = true;
                commandExecution = handleUnlock(timestamp);
            }

            if (topic.endsWith(SHOW) && commandExecution == false) {
                supportedCommand = true;
                commandExecution = handleShow(timestamp);
            }

            if (topic.endsWith(SLEEP) && commandExecution == false) {
                supportedCommand = true;
                commandExecution = handleSleep(timestamp);
            }

            if (topic.endsWith(WAKE) && commandExecution == false) {
                //quick call and return immediately, wake reports on its own
                handleWake(timestamp, msg.id, msg.shouldReport);
                return;
            }

            if (topic.endsWith(SCREENSHOT) && commandExecution == false) {
                // The screenshot's message id is handed to ScreenShotHelper instead, and the
                // report below is turned off.
                msg.shouldReport = false;//make sure it is false
                supportedCommand = true;
                commandExecution = handleScreenshot(timestamp, msg.id);
            }

            if (topic.endsWith(SET_VOLUME) && commandExecution == false) {
                supportedCommand = true;
                try {
                    // The volume must be a non-null "value" member of a JSON object in data. If it
                    // is missing, nothing runs and the command is reported as "unknown"; a value
                    // that is not a number throws inside getAsInt and is caught here.
                    if (msg.data != null && msg.data.isJsonObject() && msg.data.getAsJsonObject().has("value") && msg.data.getAsJsonObject().get("value").isJsonNull() == false)
                        commandExecution = handleSetVolume(timestamp, msg.data.getAsJsonObject().get("value").getAsInt());
                } catch (Exception ex) {
                    error = "unknown";
                }
            }

            // "unmute" also ends with "mute", so the second test keeps the mute branch from
            // running for an unmute topic.
            if (topic.endsWith(MUTE) && topic.endsWith(UNMUTE) == false && commandExecution == false) { // that way mute is not invoked erroneously by unmute chars
                supportedCommand = true;
                commandExecution = handleMute(timestamp);
            }

            if (topic.endsWith(UNMUTE) && commandExecution == false) {
                supportedCommand = true;
                commandExecution = handleUnmute(timestamp);
            }

            if (topic.endsWith(SET_TIMEZONE) && commandExecution == false) {
                //This commands applies only for philips os currently
                try {
                    // The timezone command is claimed only on the Philips business model. On other
                    // devices supportedCommand stays false and the report says "notSupported".
                    if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
                        supportedCommand = true;
                        if (msg.data != null && msg.data.isJsonObject() && msg.data.getAsJsonObject().has("value") && msg.data.getAsJsonObject().get("value").isJsonNull() == false) {
                            // Here error is the handler's own return value, and null means
                            // success.
                            error = handleSetTimezone(timestamp, msg.data.getAsJsonObject().get("value").getAsString());
                            commandExecution = (error == null);
                        }
                    }
                } catch (Exception ex) {
                    error = "unknown";
                }
            }


            if (topic.endsWith(SET_BRIGHTNESS) && commandExecution == false) {
                try {
                    // Brightness is the opposite case: it is handled only when the Philips
                    // business model flag is false.
                    if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false) == false) {
                        supportedCommand = true;
                        if (msg.data != null && msg.data.isJsonObject() && msg.data.getAsJsonObject().has("value") && msg.data.getAsJsonObject().get("value").isJsonNull() == false)
                            commandExecution = handleSetBrightness(timestamp, msg.data.getAsJsonObject().get("value").getAsInt());
                        else {
                            error = "unknown";
                        }
                    }
                } catch (Exception ex) {
                    supportedCommand = true;
                    error = "unknown";
                }
            }

            if (topic.endsWith(SET_PREFS) && commandExecution == false) {
                supportedCommand = true;
                try {
                    if (msg.data != null && msg.data.isJsonObject() && msg.data.getAsJsonObject().has("value") && msg.data.getAsJsonObject().get("value").isJsonNull() == false) {
                        // The "value" member holds a JSON string that itself encodes an array of
                        // PrefItem objects, so it is parsed a second time.
                        String value = msg.data.getAsJsonObject().get("value").getAsString();


                        ArrayList<PrefItem> serverPrefs = gson.fromJson(value, new TypeToken<ArrayList<PrefItem>>() {
                        }.getType());

                        if (serverPrefs != null)
                            for (PrefItem item : serverPrefs)
                                item.setTimestamp(timestamp);


                        commandExecution = handleSetPrefs(timestamp, serverPrefs);
                    } else
                        error = "unknown";
                } catch (Exception ex) {
                    error = "unknown";
                }
            }

            if (topic.endsWith(LOGOUT) && commandExecution == false) {
                supportedCommand = true;
                commandExecution = handleLogout(timestamp);
            }


            //leave this one as the last one
            if (supportedCommand == false)
                error = "notSupported";
            else if (commandExecution == false && error == null)
                error = "unknown"; //if command was supported but not executed then its unknown error to be reported
        } catch (Exception ex) {
            // An exception in any branch counts as a failure, and the error keeps whatever value
            // it had when the exception was thrown.
            commandExecution = false;
        }


        //report commands to server
        if (msg.shouldReport == true && msg.id != null && MyApplication.getDevice()._ID != null)
            new CommandReportHelper().execute(msg.id, commandExecution, commandExecution == true ? null : error, MyApplication.getDevice()._ID, false);


    }

    /**
     * Returns true when the timestamp is not newer than the one stored under prefName. For
     * example, with 1000 stored, a message stamped 1000 is skipped and one stamped 1001 runs. An
     * unset key reads as 0, so the first message must have a positive timestamp.
     */
    private static boolean mustNotExecute(String prefName, long timestamp) {
        if (timestamp <= Prefs.getLong(prefName, 0))
            return true;
        else
            return false;
    }

    /**
     * Saves the timestamp before acting. When a report is requested, this method sends only the
     * report, with its last flag set to true; it calls PmHelper.executeReboot only when no report
     * is requested.
     */
    private static void handleReboot(long timestamp, String msgId, boolean shouldReport) {

        try {
            if (mustNotExecute(REBOOT_PREF, timestamp))
                return;

            Prefs.setPref(REBOOT_PREF, timestamp);

            if (shouldReport == true)
                new CommandReportHelper().execute(msgId, true, null, MyApplication.getDevice()._ID, true);
            else
                PmHelper.executeReboot();
        } catch (Exception ex) {
            if (shouldReport == true)
                new CommandReportHelper().execute(msgId, false, "unknown", MyApplication.getDevice()._ID, false);

        }

    }

    /**
     * Saves the timestamp and then triggers ProductMeService.executeIntervalStatus; returns false
     * when the message is skipped or the call throws.
     */
    private static boolean handleSynchronize(long timestamp) {
        try {
            if (mustNotExecute(SYNCHRONIZE_PREF, timestamp))
                return false;
            Prefs.setPref(SYNCHRONIZE_PREF, timestamp);
            ProductMeService.executeIntervalStatus();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Shares MODE_PREF with handleShow, so one message stamp can switch the mode only once,
     * whichever of the two commands it carries.
     */
    private static boolean handleUnlock(long timestamp) {
        try {
            if (mustNotExecute(MODE_PREF, timestamp))
                return false;

            Prefs.setPref(MODE_PREF, timestamp);
            HandleMessages.ExecuteMsg(HandleMessages.TAG_UNLOCK);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Starts the ShowMe screen through PmHelper, using the same MODE_PREF key as unlock.
     */
    private static boolean handleShow(long timestamp) {
        try {
            if (mustNotExecute(MODE_PREF, timestamp))
                return false;
            Prefs.setPref(MODE_PREF, timestamp);
            PmHelper.startShowMe();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Records the message id as the pending MQTT id before taking the screenshot.
     */
    private static boolean handleScreenshot(long timestamp, String msgId) {
        if (mustNotExecute(SCREENSHOT_PREF, timestamp))
            return false;
        else
            Prefs.setPref(SCREENSHOT_PREF, timestamp);
        ScreenShotHelper.setPendingMqttId(msgId);
        ScreenShotHelper.getScreenshot();
        return true;
    }

    /**
     * Has no try block of its own, so an exception here reaches the catch in handlePmeMessages.
     * Sleep and wake share SLEEP_WAKE_PREF.
     */
    private static boolean handleSleep(long timestamp) {
        if (mustNotExecute(SLEEP_WAKE_PREF, timestamp))
            return false;

        Prefs.setPref(SLEEP_WAKE_PREF, timestamp);
        Prefs.setPref(SLEEP_WAKE_EXECUTE_TIME_PREF, Calendar.getInstance().getTimeInMillis());

        HandleMessages.ExecuteMsg(HandleMessages.TAG_SLEEP_KEEP_SETTINGS_STORE_HOURS);

        return true;
    }

    /**
     * Sends the success report before starting the wake step. A skipped duplicate returns without
     * any report, and an exception sends an "unknown" failure report.
     */
    private static void handleWake(long timestamp, String msgId, boolean shouldReport) {

        try {
            if (mustNotExecute(SLEEP_WAKE_PREF, timestamp)) {
                return;
            }

            Prefs.setPref(SLEEP_WAKE_PREF, timestamp);
            Prefs.setPref(SLEEP_WAKE_EXECUTE_TIME_PREF, Calendar.getInstance().getTimeInMillis());

            if (shouldReport == true) {
                new CommandReportHelper().execute(msgId, true, null, MyApplication.getDevice()._ID, false);
            }

            HandleMessages.ExecuteMsg(HandleMessages.TAG_WAKE_UP_STORE_HOURS);

            return;
        } catch (Exception ex) {
            if (shouldReport == true)
                new CommandReportHelper().execute(msgId, false, "unknown", MyApplication.getDevice()._ID, false);
        }


    }

    /**
     * On the Philips business model the result comes straight from PhilipsHelper. Otherwise
     * MUTE_STATUS is written before and again after PmHelper.setMute.
     */
    private static boolean handleMute(long timestamp) {
        if (mustNotExecute(MUTE_UNMUTE_PREF, timestamp))
            return false;
        else
            Prefs.setPref(MUTE_UNMUTE_PREF, timestamp);

        if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
            return PhilipsHelper.setMuteOn();
        } else {
            //saving to prefs to be used when mute applied and not checked
            Prefs.setPref(PDec.MUTE_STATUS, true);

            boolean result = PmHelper.setMute(true);
            if (result == true)
                Prefs.setPref(PDec.MUTE_STATUS, true);
            return result;
        }


    }

    /**
     * Unlike mute, MUTE_STATUS is cleared only after PmHelper.setMute(false) succeeds.
     */
    private static boolean handleUnmute(long timestamp) {
        if (mustNotExecute(MUTE_UNMUTE_PREF, timestamp))
            return false;
        else
            Prefs.setPref(MUTE_UNMUTE_PREF, timestamp);

        //IF PHILIPS BUSINESS MODEL
        if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false))
            return PhilipsHelper.setMuteOff();
        else {
            boolean result = PmHelper.setMute(false);
            if (result == true)
                Prefs.setPref(PDec.MUTE_STATUS, false);
            return result;
        }


    }

    /**
     * On the non-Philips path a successful change also saves the level and marks the device as not
     * muted. The Philips path leaves both preferences untouched.
     */
    private static boolean handleSetVolume(long timestamp, int value) {
        if (mustNotExecute(SET_VOLUME_PREF, timestamp))
            return false;
        else
            Prefs.setPref(SET_VOLUME_PREF, timestamp);


        //IF PHILIPS BUSINESS MODEL
        if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false))
            return PhilipsHelper.setVolume(value);
        else {
            boolean result = PmHelper.setVolume(value);
            if (result == true) {
                Prefs.setPref(PDec.VOLUME_LEVEL, value);
                Prefs.setPref(PDec.MUTE_STATUS, false);
            }

            return result;
        }


    }

    /**
     * A skipped duplicate returns "unknown", so the caller reports it as a failed command.
     */
    private static String handleSetTimezone(long timestamp, String timezone) {
        //does return a string instead of boolean
        //if returns null assumed it is ok otherwise takes the returned string as error
        if (mustNotExecute(SET_TIMEZONE_PREF, timestamp))
            return "unknown";
        else
            Prefs.setPref(SET_TIMEZONE_PREF, timestamp);
        return PhilipsHelper.setTimezone(timezone);

    }

    private static boolean handleSetBrightness(long timestamp, int value) {
        // The timestamp is saved only when the value is within 0 to 100. For example, value 150
        // returns false and leaves the key unchanged, so a resend with the same timestamp is still
        // accepted. The value is saved before it is applied, so it is kept even when no ShowMe
        // activity is open.
        if (mustNotExecute(SET_BRIGHTNESS_PREF, timestamp) == false && value >= 0 && value <= 100) {
            Prefs.setPref(SET_BRIGHTNESS_PREF, timestamp);
            Prefs.setPref(PDec.LAST_BRIGHTNESS_FOR_SHOWME, value);

            ShowMeActivityInterface showMeActivity = ShowMeActivityFactory.getActivity();
            if (showMeActivity != null) {
                try {
                    showMeActivity.applyBrightness();
                    return true;
                } catch (Exception ex) {
                    Log.e("Commands1", "Error applying brightness from handler: ", ex);
                }
            }
        }

        return false;
    }

    private static boolean handleSetPrefs(long timestamp, ArrayList<PrefItem> prefs) {
        try {
            // A null or empty list returns false without saving the timestamp.
            if (mustNotExecute(SET_PREFS_PREF, timestamp) == false && prefs != null && prefs.isEmpty() == false) {
                Prefs.setPref(SET_PREFS_PREF, timestamp);
                PrefsHelper.applyServerPrefs(prefs);
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }


    }

    /**
     * The timestamp is saved before the outcome is known, so a logout that returns false here is
     * still not retried for the same stamp.
     */
    private static boolean handleLogout(long timestamp) {
        if (mustNotExecute(LOGOUT_PREF, timestamp))
            return false;
        else
            Prefs.setPref(LOGOUT_PREF, timestamp);

        ShowMeActivityInterface showMeActivity = ShowMeActivityFactory.getActivity();
        if (showMeActivity != null) {
            // With an open ShowMe activity, goToMain(true) handles the logout. Otherwise, in
            // unlocked mode, a broadcast to the main activity asks it to log out.
            showMeActivity.goToMain(true);
            return true;
        } else if (PDec.Mode.isUnlocked()) {
            PmHelper.SendBroadcast("Notification", "ExecuteLogout", "MAIN_ACTIVITY_NOTIFICATION");
            return true;
        } else
            return false;
    }

}
