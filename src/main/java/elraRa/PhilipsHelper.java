/*
 * Controls the device's display through a command service on localhost and through system
 * broadcasts. setIsPhilips probes the device in the background and stores a preference flag, and
 * executeReboot and setOrientationAsync act only when that flag is true. Each of those three runs
 * in its own AsyncTaskHandler that is stopped when the task completes. The volume, mute and
 * timezone methods send synchronously through TcpClient and give up while TcpClient.running is
 * set. Screenshots are requested by broadcast, polled for until written, then re-encoded into the
 * app's files directory, and APK updates are handed off by broadcast.
 */
package elraRa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import application.asynctasks.AsyncTaskHandler;
import application.classlib.OrientationType;
import application.fileUtils.FileDeleter;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.productmedev.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class PhilipsHelper {
    /**
     * Equals 1 << 24 and is set on both outgoing broadcast intents.
     */
    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 16777216;
    private static final String TAG = "ElraRa";

    public static void setIsPhilips()
    {
        try {

            // The probe runs only while the flag is false; once a reply stores true, later calls
            // do nothing, since nothing in this class sets it back.
            if (!Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
                AsyncTaskHandler newHandler = new AsyncTaskHandler();

                //here we will check if value corresponds to philips value. We treat only those as known
                //and possible to be philips players
                newHandler.startAsyncTask(getSICPVersion(), response ->
                {
                    // A reply matches only if it has at least four bytes and the fourth (index 3)
                    // is 0xA2; a null reply, which TcpClient returns after every retry fails,
                    // stores false.
                    if (response != null && response.length >= 4 && response[3] == (byte) 0xA2) {
                        Prefs.setPref(PDec.PHILIPS_BUSINESS_MODEL, true);
                    } else {
                        Prefs.setPref(PDec.PHILIPS_BUSINESS_MODEL, false);
                    }
                }, error -> {
                    Prefs.setPref(PDec.PHILIPS_BUSINESS_MODEL, false);
                }, () -> {
                    // Stop the handler
                    stopHandler(newHandler);
                });
            }
        }
        catch (Exception e)
        {
            // An exception while starting the task leaves the flag stored as false, the same as a
            // failed probe.
            Log.e(TAG, "PhilipsHelper execution failed: " + e.getMessage());
            Prefs.setPref(PDec.PHILIPS_BUSINESS_MODEL, false);
        }
    }

    private static Callable<byte[]> getSICPVersion()
    {
        return () ->
        {
            byte[] command = CommandHelper.getSICPVersion();

            //here we repeat few times before failing
            return TcpClient.sendMessageWithRetry(command, 4, 2000);

        };
    }


    public static void executeReboot() {
        try
        {

            // The reboot is sent only after an earlier probe stored true; the reply and any error
            // are dropped, so the caller gets no feedback.
            if ( Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
                AsyncTaskHandler executeRebootHandler = new AsyncTaskHandler();

                executeRebootHandler.startAsyncTask(monitorReboot(), response ->
                {
                    // response is ignored
                }, error -> {
                    // error is ignored
                }, () -> {
                    // Stop the handler
                    stopHandler(executeRebootHandler);
                });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Reboot execution failed: " + e.getMessage());
        }
    }

    public static void setOrientationAsync(String orientationToSet)
    {
        try {

            if ( Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
                AsyncTaskHandler orientationHandler = new AsyncTaskHandler();

                orientationHandler.startAsyncTask(setOrientation(orientationToSet), response ->
                {
                    // Set orientation in shared preferences
                    if (response != null) {
                        // The preference changes only on a non-null reply; the callable also
                        // yields null when the request already matches the stored value, so an
                        // unchanged orientation leaves it as is.
                        Prefs.setPref(PDec.PHILIPS_ORIENTATION, orientationToSet);
                    }
                }, error -> {
                    // Handle the error
                    Log.e(TAG, "Error during orientation change: " + error.getMessage());
                }, () -> {
                    // Stop the handler
                    stopHandler(orientationHandler);
                });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Set orientation failed: " + e.getMessage());
        }
    }

    /**
     * Used by all three background starters despite the parameter name; a null handler is ignored.
     */
    private static void stopHandler(AsyncTaskHandler orientationHandler) {
        if (orientationHandler != null) {
            orientationHandler.stopAsyncTask();
        }
    }

    private static Callable<byte[]> monitorReboot()
    {
        // Checked when the callable is built, not when it runs: while another send is in flight
        // this returns null instead of a callable.
        if (TcpClient.running) {
            //we are trying to establish new tcp socket connection
            return null;
        }

        return () ->
        {
            byte[] command = CommandHelper.setMonitorReboot();

            return TcpClient.sendMessage(command);
        };
    }

    public static boolean setVolume(int volume)
    {
        if (TcpClient.running) {
            //we are trying to establish new tcp socket connection
            return false;
        }

        byte[] command = CommandHelper.setVolume(volume);

        byte[] response = TcpClient.sendMessage(command);

        // Success needs more than four bytes with the fifth (index 4) equal to 0x06; a null reply
        // from a refused connection or timeout gives false.
        if (response != null && response.length > 4 && response[4] == 0x06)
            return true;

        return false;
    }

    public static boolean setMuteOn()
    {
        if (TcpClient.running) {
            //we are trying to establish new tcp socket connection
            return false;
        }

        byte[] command = CommandHelper.setMuteOn();

        byte[] response =  TcpClient.sendMessage(command);

        // Same success test as setVolume.
        if (response != null && response.length > 4 && response[4] == 0x06)
            return true;

        return false;
    }

    public static boolean setMuteOff()
    {
        if (TcpClient.running) {
            //we are trying to establish new tcp socket connection
            return false;
        }

        byte[] command = CommandHelper.setMuteOff();

        byte[] response = TcpClient.sendMessage(command);

        // Same success test as setVolume.
        if (response != null && response.length > 4 && response[4] == 0x06)
            return true;

        return false;
    }

    /**
     * Returns null on success, "notFound" when CommandHelper has no command for the zone, and
     * "unknown" when a send is in flight or the reply fails the index-4 check.
     */
    public static String setTimezone(String timeZone)
    {
        if (TcpClient.running) {
            //we are trying to establish new tcp socket connection
            return "unknown";
        }

        //here if command returns null that means this timezone is unsupported
        byte[] command = CommandHelper.setTimezone(timeZone);

        if (command == null)
        {
            return "notFound";
        }
        else
        {
            byte[] response = TcpClient.sendMessage(command);

            if ( response != null && response.length > 4 && response[4] == 0x06)
                return null;

            return "unknown";
        }
    }


    private static Callable<byte[]> setOrientation(String orientation)
    {
        if (TcpClient.running) {
            //we are trying to establish new tcp socket connection
            return null;
        }

        return () ->
        {
            // Falls back to "a" when nothing has been stored yet.
            String orientationFromPrefs = Prefs.getString(PDec.PHILIPS_ORIENTATION, "a");
            byte[] command;

            // Example: with landscape stored, a portrait request sends the portrait command; once
            // the success callback saves portrait, a second portrait request matches and returns
            // null without sending. Any other value that differs from the stored one sends the
            // landscape command.
            if (orientation.equals(OrientationType.ORIENTATION.PORTRAIT.get()) && !orientation.equals(orientationFromPrefs)) {
                //switch to portrait
                command = CommandHelper.setOrientation(true);
            }
            else if (orientation.equals(orientationFromPrefs)) {
                return null; //we do nothing
            }
            else
                {//otherwise switch to landscape
                    command = CommandHelper.setOrientation(false);
                }

            // Retried like the probe; null here means every attempt failed.
            return TcpClient.sendMessageWithRetry(command, 4, 2000);
        };
    }


    @SuppressWarnings("unused")
    public static void getScreenshot() {

        // The same fixed path is read by compressAndCopyScreenshot and passed to the receiver as
        // filePath.
        File screenShotTempFile = new File("/sdcard/Pictures/screen.jpg");

        // Deleting first keeps an earlier capture from passing the size check below before the new
        // one is written.
        FileDeleter.deleteFile(screenShotTempFile);


        Intent intent = new Intent();
        intent.setAction("php.intent.action.TAKE_SCREENSHOT");
        intent.putExtra("filePath", "/sdcard/Pictures/screen.jpg");
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        MyApplication.getAppCntx().sendBroadcast(intent);

        // Blocks the calling thread for up to about 9 s; a timeout only logs, so the copy step
        // still runs and returns early if the file can't be decoded.
        waitUntilScreenshotReady(screenShotTempFile);

        compressAndCopyScreenshot();

    }

    private static void waitUntilScreenshotReady(File screenShotTempFile) {
        // Check file integrity before proceeding (with a timeout)
        long startTime = System.currentTimeMillis();
        // Starting at 0 means a size must be seen non-zero on two polls 500 ms apart: polls
        // reading 3000, 5200, 5200 return on the third.
        long lastSize = 0;
        while (System.currentTimeMillis() - startTime < 9000L) {
            if (screenShotTempFile.exists()) {
                long currentSize = screenShotTempFile.length();
                if (currentSize > 0 && currentSize == lastSize) { //meaning we have received full file...
                    return; // File size stabilized and is non-zero
                }
                lastSize = currentSize;
            }

            try {
                // An interruption is swallowed and polling continues until the 9 s deadline.
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
                // Ignore
            }
        }

        Log.w(TAG, "Timeout waiting for screenshot file to be written.");
    }

    @SuppressWarnings("all")
    public static void compressAndCopyScreenshot() {
        File sourceFile = new File("/sdcard/Pictures/screen.jpg");
        // The re-encoded copy goes to the app's private files directory under ScreenShotHelper's
        // file name.
        File destinationFile = new File(MyApplication.getAppCntx().getFilesDir() + "/" + ScreenShotHelper.SCREENSHOT_FILE_NAME);

        // Decode the source file into a Bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
        // Returning here comes before the delete below, so a failed decode leaves any earlier copy
        // at the destination in place.
        if (bitmap == null) {
            Log.w(TAG, "Failed to decode source image");
            return;
        }

        //remove any previous copy before writing the new one
        FileDeleter.deleteFile(destinationFile);

        //compress the bitmap into the destination file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destinationFile);

            // Re-encodes as JPEG at quality 50 whatever the source encoding was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);

            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while compressing and copying screenshot: ", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception thrown while compressing and copying screenshot: ", e);
                }
            }

            // Runs in finally so the bitmap's pixel memory is released whether or not writing
            // succeeded; the source file in Pictures stays on disk.
            bitmap.recycle();
        }
    }

    public static void updateApkOnPhilips(String downloadedApkPath) {

        // Returns at once: the path, the app's own package name and the keep and isAllowDowngrade
        // flags go to whichever receiver handles the action, and nothing reports whether the
        // install happened.
        Intent intent = new Intent();
        intent.setAction("php.intent.action.UPDATE_APK");
        intent.putExtra("filePath", downloadedApkPath);
        intent.putExtra("keep", true);
        intent.putExtra("packageName", MyApplication.getAppCntx().getPackageName());
        intent.putExtra("isAllowDowngrade", false);
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);

        MyApplication.getAppCntx().sendBroadcast(intent);
    }
}
