/*
 * Wraps HikVision SDK calls for model detection, screenshots, reboot, silent APK install, preset
 * Wi-Fi, ADB enabling and firmware upgrade. Each SDK call sits in a try/catch that logs the
 * failure, and methods that return a value map it to false, null or -1. setIsHikVision runs the
 * device-type probe from getDeviceType through AsyncTaskHandler and stores the outcome in Prefs.
 * upgradeSystem asks getUpgradeDirectory where to stage the firmware, copies it there with
 * copyFile, then hands that path to the SDK.
 */
package hikVision;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import application.asynctasks.AsyncTaskHandler;
import application.fileUtils.FileDeleter;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.productmedev.MyApplication;

import com.hikvision.dmb.display.InfoDisplayApi;
import com.hikvision.dmb.network.InfoNetworkApi;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.dmb.util.InfoUtilApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class HikVisionHelper {
    private static final String TAG = "HikVision1";

    /**
     * The probe runs only while the stored flag is false, so once a non-empty device type has been
     * seen, later calls do nothing. The success callback stores whether the type is non-empty
     * (null counts as false), the error callback stores false, and the last callback stops the
     * handler that ran the probe.
     */
    public static void setIsHikVision() {
        try {
            boolean isHikVisionModel = Prefs.getBoolean(PDec.HIK_VISION_MODEL, false);
            if (!isHikVisionModel) {
                AsyncTaskHandler handler = new AsyncTaskHandler();
                handler.startAsyncTask(
                        getDeviceType(),
                        type -> Prefs.setPref(PDec.HIK_VISION_MODEL, type != null && !type.isEmpty()),
                        throwable -> Prefs.setPref(PDec.HIK_VISION_MODEL, false),
                        () -> stopHandler(handler)
                );
            }
        } catch (Exception e) {
            // Covers failures while scheduling the probe; storing false keeps the flag defined.
            Log.e(TAG, "HikVisionHelper execution failed: " + e.getMessage());
            Prefs.setPref(PDec.HIK_VISION_MODEL, false);
        }
    }

    private static void stopHandler(AsyncTaskHandler handler) {
        if (handler != null) {
            handler.stopAsyncTask();
        }
    }

    /**
     * Makes up to three calls to InfoSystemApi.getDeviceType and returns the first non-empty
     * answer, or null after the third. The 500 ms pause follows only an exception; a null or empty
     * answer goes straight to the next attempt. An InterruptedException from the sleep leaves
     * through Callable.call.
     */
    private static Callable<String> getDeviceType() {
        return () -> {
            int maxRetries = 3;

            for (int attempt = 0; attempt < maxRetries; attempt++) {
                try {
                    String deviceType = InfoSystemApi.getDeviceType();
                    if (deviceType != null && !deviceType.isEmpty()) {
                        return deviceType;
                    }
                } catch (Exception ignored) {
                    Thread.sleep(500);
                }
            }
            return null;
        };
    }

    public static void getHikVisionScreenshot() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) MyApplication.getAppCntx().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            // Caps each axis separately: a 3840x2160 panel is captured at 1920x1080, a 1280x720
            // panel stays 1280x720, and a portrait 1080x1920 panel becomes 1080x1080.
            int width = Math.min(metrics.widthPixels, 1920);
            int height = Math.min(metrics.heightPixels, 1080);

            Bitmap bitmap = InfoDisplayApi.screenShot(width, height);
            if (bitmap == null) {
                Log.w(TAG, "HikVision screenshot failed, return null Bitmap");
                return;
            }

            File file = new File(MyApplication.getAppCntx().getFilesDir(), ScreenShotHelper.SCREENSHOT_FILE_NAME);
            // The delete comes only after a bitmap exists, so a null capture leaves the previous
            // screenshot file in place.
            FileDeleter.deleteFile(file);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                // The quality value does not matter for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            // Frees the pixel memory once the file is written; the bitmap must not be touched
            // afterwards.
            bitmap.recycle();

        } catch (Exception e) {
            Log.e(TAG, "Failed to take HikVision screenshot: " + e.getMessage(), e);
        }
    }

    public static void reboot() {
        try {
            InfoSystemApi.reboot();
        } catch (Exception e) {
            Log.e(TAG, "HikVision reboot failed: " + e.getMessage(), e);
        }
    }

    /**
     * Returns quietly when the file is missing. An SDK result of 0 is taken as success and any
     * other value is logged; the caller gets no result either way.
     */
    public static void silentInstallation(String apkPath) {
        try {
            File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                return;
            }

            int result = InfoUtilApi.silentInstallation(apkPath);

            switch (result) {
                case 0:
                    break;
                default:
                    Log.w(TAG, "Silent installation failed to execute.");
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during silent installation: " + e.getMessage(), e);
        }
    }

    /**
     * True only means connectPresetWifi returned without throwing; no connection state is checked
     * here.
     */
    public static boolean connectWifi(String ssid, String password) {
        try {
            InfoNetworkApi.connectPresetWifi(ssid, password);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Exception while connecting to Wi-Fi: " + e.getMessage(), e);
            return false;
        }
    }

    public static void enableAdbIfDisabled() {
        try {
            // openAdb is called only when the status is 0; any other status leaves ADB untouched.
            int adbStatus = InfoSystemApi.getAdbStatus();
            if (adbStatus == 0) {
                InfoSystemApi.openAdb();
                Log.i(TAG, "ADB successfully enabled.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to enable ADB: " + e.getMessage(), e);
        }
    }

    /**
     * Returns -2 when the source is missing, before anything is copied. Otherwise it returns the
     * systemUpgrade code, logging 0, -1, -2 and -3 by meaning and anything else as unknown, or -1
     * if any step throws, copying included. A source named fw.zip is staged as fw.zip inside the
     * chosen directory.
     */
    public static int upgradeSystem(String sourcePath) {
        try {
            // Looked up before the existence check, so its log line appears even when -2 is
            // returned.
            String upgradeDir = getUpgradeDirectory();

            File originalFile = new File(sourcePath);
            if (!originalFile.exists()) {
                Log.e(TAG, "Firmware file not found: " + sourcePath);
                return -2;
            }

            File targetPath;
            // A null or empty directory from the SDK falls back to the app's files dir.
            if (upgradeDir != null && !upgradeDir.isEmpty()) {
                targetPath = new File(upgradeDir, originalFile.getName());
                Log.i(TAG, "Using upgradeDir from API: " + targetPath.getAbsolutePath());
            } else {
                File appDir = MyApplication.getAppCntx().getFilesDir();
                targetPath = new File(appDir, originalFile.getName());
                Log.w(TAG, "Upgrade directory unavailable. Using app files dir instead: " + targetPath.getAbsolutePath());
            }

            // Overwrites any file of the same name already in the target directory.
            copyFile(originalFile, targetPath);
            int result = InfoSystemApi.systemUpgrade(targetPath.getAbsolutePath());

            switch (result) {
                case 0:
                    Log.i(TAG, "System upgrade executed successfully.");
                    break;
                case -1:
                    Log.e(TAG, "System upgrade failed to execute.");
                    break;
                case -2:
                    Log.e(TAG, "System upgrade file does not exist.");
                    break;
                case -3:
                    Log.e(TAG, "System upgrade package is invalid.");
                    break;
                default:
                    Log.w(TAG, "Unknown system upgrade result: " + result);
                    break;
            }

            return result;

        } catch (Exception e) {
            Log.e(TAG, "Error executing system upgrade: " + e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Returns null when the SDK call throws; whatever the SDK returns, null or empty included, is
     * passed through unchanged.
     */
    public static String getUpgradeDirectory() {
        try {
            String dir = InfoSystemApi.getUpgradeDirectory();
            Log.i(TAG, "HikVision upgrade directory: " + dir);
            return dir;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get HikVision upgrade directory: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream, truncating any existing dst.
     * Both streams close even when a read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
