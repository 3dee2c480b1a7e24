/*
 * Connects the app to an external e-paper display service over AIDL and sends it image files by
 * path. setIsEPD binds to the service, and once it connects, a status check run through
 * AsyncTaskHandler decides, and saves in preferences, whether the device is e-paper. On success it
 * registers mEPDCallback and asks for panel info; otherwise it unbinds. The info reply stores the
 * panel size, which prepareImageForEpd and copyWhiteFromResources use to scale images before
 * sendImage hands their paths to the service. startPeriodicWhiteRefresh shows a white image every
 * 22 hours and then restores the last image; unbind clears the static state and deletes prepared
 * images.
 */
package elraRa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import application.asynctasks.AsyncTaskHandler;
import application.fileUtils.FileDeleter;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.productme.R;
import application.productmedev.MyApplication;

import com.example.epdservice.IEPDAidlCallback;
import com.example.epdservice.IEPDAidlInterface;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class PhilipsEPDHelper {

    private static final String TAG = "PhilipsEPD";
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; setIsEPD treats non-null as
     * already connected, and requestDeviceInfo, sendImage, updateApkOnEPD, unbind and getBootApp
     * skip their service call while it is null.
     */
    private static IEPDAidlInterface mIEPDAidlInterface;
    /**
     * Kept from setIsEPD until unbind so that unbindService gets the same object that was bound;
     * while it is null, unbind does not touch the service.
     */
    private static ServiceConnection mServiceConnection;

    /**
     * Created by startPeriodicWhiteRefresh and removed by stopPaperHandler; sendImage only
     * schedules a retry while this Handler exists.
     */
    private static Handler epaperHandler;
    private static Runnable epaperRunnable;
    /**
     * ePaperImgPath is the last prepared image, resent after each white refresh; whiteImgPath is
     * the scaled white image, built on first need and then reused.
     */
    private static String ePaperImgPath, whiteImgPath;

    /**
     * Returns at once while an interface is held. The bind is asynchronous: the logged boolean
     * only says whether the bind request was accepted, the interface arrives later in
     * onServiceConnected, and any exception here saves the device as not e-paper.
     */
    public static void setIsEPD() {
        try {
            if (mIEPDAidlInterface != null) {
                return;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.example.epdservice", "com.example.epdservice.USBConnectionService"));

            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "EPDService connected");
                    mIEPDAidlInterface = IEPDAidlInterface.Stub.asInterface(service);

                    // A new AsyncTaskHandler is made for each connection; the lambdas given are,
                    // in order, the status call, its result handler, an error handler, and one
                    // that stops this same handler.
                    AsyncTaskHandler asyncTaskHandler = new AsyncTaskHandler();
                    asyncTaskHandler.startAsyncTask(

                            () -> {
                                try {
                                    return mIEPDAidlInterface.getServiceStatus();
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                            },

                            result -> {
                                // Any non-negative status counts as e-paper (0 gives true, -1
                                // gives false), and the flag is saved in both cases.
                                boolean isEpd = result >= 0;
                                Prefs.setPref(PDec.PHILIPS_EPD_MODEL, isEpd);
                                if (isEpd) {
                                    try {
                                        // Registered before asking for info because the info is
                                        // read only through mEPDCallback; requestDeviceInfo
                                        // ignores what getEPDInfo returns.
                                        mIEPDAidlInterface.registerCallback(mEPDCallback);
                                        requestDeviceInfo();
                                    } catch (RemoteException e) {
                                        Log.w(TAG, "setIsEPD: Failed to register callback", e);
                                    }
                                } else {
                                    Log.d(TAG, "setIsEPD: getServiceStatus failed, the device is not ePaper");
                                    // Also stops any refresh Handler and deletes the ePaperImage
                                    // files; once the interface is cleared, later sends return at
                                    // once.
                                    unbind();
                                }
                            },

                            throwable -> {
                                Log.e(TAG, "setIsEPD: Error checking service status", throwable);
                                Prefs.setPref(PDec.PHILIPS_EPD_MODEL, false);
                                unbind();

                            },
                            () -> stopHandler(asyncTaskHandler)
                    );
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.w(TAG, "EPDService disconnected");
                    // Only the interface is cleared; mServiceConnection is kept so unbind can
                    // still release the binding.
                    mIEPDAidlInterface = null;
                }
            };

            boolean bound = MyApplication.getAppCntx().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "setIsEPD: Binding result = " + bound);

        } catch (Exception e) {
            Log.e(TAG, "setIsEPD: failed: " + e.getMessage(), e);
            Prefs.setPref(PDec.PHILIPS_EPD_MODEL, false);
        }
    }

    private static void stopHandler(AsyncTaskHandler asyncTaskHandler) {
        if (asyncTaskHandler != null) {
            asyncTaskHandler.stopAsyncTask();
        }
    }

    /**
     * Handles replies from the service as Intents told apart by action; actions other than the two
     * below are ignored.
     */
    private static final IEPDAidlCallback mEPDCallback = new IEPDAidlCallback.Stub() {
        @Override
        public void onServiceCallback(Intent intent) throws RemoteException {
            String action = intent.getAction();

            if ("android.epdservice.action.RSP_GETDEVICEINFO".equals(action)) {
                String panelName = intent.getStringExtra("panelName");
                // Absent size extras read as -1 and are saved as they are; copyWhiteFromResources
                // skips scaling for a size that is not positive.
                int width = intent.getIntExtra("panelW", -1);
                int height = intent.getIntExtra("panelH", -1);
                String firmware = intent.getStringExtra("firmware");
                String waveform = intent.getStringExtra("waveform");
                int temperature = intent.getIntExtra("temperature", -1);

                // Later images are scaled to this saved size; until this reply arrives, readers
                // fall back to 3200x1800.
                Prefs.setPref(PDec.PHILIPS_EPD_WIDTH, width);
                Prefs.setPref(PDec.PHILIPS_EPD_HEIGHT, height);

                Log.d(TAG, "EPD Info: name=" + panelName + " " + width + "" + height + "" + firmware + "" + waveform + " temp=" + temperature + "");

                getBootApp();

                // Built here, after the size is saved, so it is scaled to the reported panel; a
                // white image that was already built is kept.
                if (whiteImgPath == null || whiteImgPath.isEmpty()) {
                    whiteImgPath = copyWhiteFromResources();
                }
            } else if ("android.epdservice.action.RSP_SENDIMAGE".equals(action)) {
                // The reply is only logged (-999 when there is no result extra); retries depend on
                // the return value inside sendImage, not on this reply.
                int result = intent.getIntExtra("result", -999);
                String path = intent.getStringExtra("path");
                int temp = intent.getIntExtra("temperature", -1);

                Log.d(TAG, "sendImage result: " + result + " path=" + path + " temp=" + temp + "");
            }
        }
    };

    private static void requestDeviceInfo() {
        if (mIEPDAidlInterface != null) {
            try {
                mIEPDAidlInterface.getEPDInfo();
            } catch (RemoteException e) {
                Log.e(TAG, "Error calling getEPDInfo()", e);
            }
        }
    }

    /**
     * Decodes inputFileName from the internal files directory, scales it to the saved panel size
     * when the sizes differ, and writes it as PNG to ePaperImage.png in the external files
     * directory, replacing the previous file; returns that path, or null if decoding or writing
     * fails.
     */
    private static String prepareImageForEpd(String inputFileName) {
        File inputFile = new File(MyApplication.getAppCntx().getFilesDir(), inputFileName);
        File ePaperImg = new File(MyApplication.getAppCntx().getExternalFilesDir(null), "ePaperImage.png");

        try {
            Bitmap originalBitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());

            if (originalBitmap == null) {
                Log.e(TAG, "Failed to decode image: " + inputFile.getAbsolutePath());
                return null;
            }

            int targetW = Prefs.getInt(PDec.PHILIPS_EPD_WIDTH, 3200);
            int targetH = Prefs.getInt(PDec.PHILIPS_EPD_HEIGHT, 1800);

            Bitmap finalBitmap = originalBitmap;
            // Both axes scale independently, so the aspect ratio is not kept: a 1000x1000 image
            // becomes 3200x1800 under the default size.
            if (finalBitmap.getWidth() != targetW || finalBitmap.getHeight() != targetH) {
                finalBitmap = Bitmap.createScaledBitmap(finalBitmap, targetW, targetH, true);
            }

            try (OutputStream out = Files.newOutputStream(ePaperImg.toPath())) {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            return ePaperImg.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "Failed to prepare image for EPD", e);
            return null;
        }
    }

    /**
     * How long the white image stays before the last image is resent: 160000 ms is 160 s.
     */
    private static final long WHITE_DISPLAY_MS = 160000L;

    // 22 часа = 79 200 000 ms
    private static final long REFRESH_INTERVAL_MS = 22 * 60 * 60 * 1000;

    /**
     * Calling again cancels every pending post on the old Handler, including queued restores and
     * sendImage retries, and then starts a fresh 22-hour wait. new Handler() uses the calling
     * thread's Looper, so that thread must have one, such as the main thread.
     */
    public static void startPeriodicWhiteRefresh() {

        if (epaperHandler != null) {
            epaperHandler.removeCallbacksAndMessages(null);
            epaperHandler = null;
            epaperRunnable = null;
        }

        epaperHandler = new Handler();
        epaperRunnable = new Runnable() {
            @Override
            public void run() {

                boolean isSleeping = Prefs.getBoolean(PDec.SLEEPING, false);
                if (isSleeping) {
                    // No refresh while asleep, but the next one stays scheduled.
                    epaperHandler.postDelayed(this, REFRESH_INTERVAL_MS);
                    return;
                }

                if (whiteImgPath == null || whiteImgPath.isEmpty()) {
                    whiteImgPath = copyWhiteFromResources();
                }
                if (whiteImgPath != null && !whiteImgPath.isEmpty()) {
                    File whiteFile = new File(whiteImgPath);

                    if (whiteFile.exists()) {

                        // The restore below is a separate post, and it is skipped when
                        // ePaperImgPath is unset or its file is gone, for example after a failed
                        // prepareImageForEpd.
                        sendImage(whiteImgPath);

                        epaperHandler.postDelayed(() -> {
                            if (ePaperImgPath != null && !ePaperImgPath.isEmpty()) {
                                File normalImage = new File(ePaperImgPath);
                                if (normalImage.exists()) {

                                    sendImage(ePaperImgPath);
                                    Log.d(TAG, "Restored normal EPD content after white refresh");
                                }
                            }
                        }, WHITE_DISPLAY_MS);
                    }
                }
                Log.d(TAG, "Next white refresh scheduled in " + (REFRESH_INTERVAL_MS / (1000.0 * 60 * 60)) + " hours");
                epaperHandler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        };
        Log.d(TAG, "Initial white refresh scheduled in " + (REFRESH_INTERVAL_MS / (1000.0 * 60 * 60)) + " hours");
        epaperHandler.postDelayed(epaperRunnable, REFRESH_INTERVAL_MS);
    }

    /**
     * Sets ePaperImgPath even when preparation fails; a null path makes sendImage return at once
     * and turns off the restore after a white refresh.
     */
    public static synchronized void sendPaperImageToEpd(String imagePath) {
        String preparedPath = prepareImageForEpd(imagePath);
        ePaperImgPath = preparedPath;

        sendImage(ePaperImgPath);
    }

    /**
     * Locks on the class, like sendPaperImageToEpd. A negative result or a RemoteException reposts
     * the same path after 155 s, repeating while failures continue, but only while the refresh
     * Handler exists; otherwise the failure is only logged.
     */
    private static synchronized void sendImage(String path) {
        if (path == null) return;
        if (mIEPDAidlInterface == null) return;

        try {
            int result = mIEPDAidlInterface.sendImage(path, 0, 0, 0, 0, true, 0);
            boolean success = result >= 0;

            if (!success) {
                Log.w(TAG, "sendImage failed, retrying in 155s...");
                if (epaperHandler != null) {
                    epaperHandler.postDelayed(() -> sendImage(path), 155000);
                }
            }

        } catch (RemoteException e) {
            Log.e(TAG, "Error calling sendImage(), retrying in 155s", e);
            if (epaperHandler != null) {
                epaperHandler.postDelayed(() -> sendImage(path), 155000);
            }
        }
    }

    public static void sendWhiteImg() {
        if (whiteImgPath == null || whiteImgPath.isEmpty()) {
            whiteImgPath = copyWhiteFromResources();
        }

        if (whiteImgPath != null && !whiteImgPath.isEmpty()) {
            File whiteFile = new File(whiteImgPath);

            if (whiteFile.exists()) {
                sendImage(whiteImgPath);
            }
        }
    }

    /**
     * inScaled=false decodes the drawable at its pixel size, without density scaling, before
     * scaling it to the saved panel size and writing it to white.png; a null return leaves
     * whiteImgPath unset, so the next caller tries again.
     */
    private static String copyWhiteFromResources() {
        int imgResId = R.drawable.white;
        File temp = new File(MyApplication.getAppCntx().getExternalFilesDir(null), "white.png");

        try (OutputStream out = Files.newOutputStream(temp.toPath())) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getAppCntx().getResources(), imgResId, options);

            int width = Prefs.getInt(PDec.PHILIPS_EPD_WIDTH, 3200);
            int height = Prefs.getInt(PDec.PHILIPS_EPD_HEIGHT, 1800);

            Bitmap finalBitmap = bitmap;
            if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                finalBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            return temp.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "Failed to copy white resource image", e);
            return null;
        }
    }

    /**
     * Splits the path into its directory plus a trailing slash and its file name, so /a/b/app.apk
     * gives "/a/b/" and "app.apk", and passes this app's package name; does nothing when not
     * connected.
     */
    public static void updateApkOnEPD(String filePath) {
        if (mIEPDAidlInterface != null) {
            try {
                File apk = new File(filePath);
                String path = apk.getParent() + "/";
                String fileName = apk.getName();
                String appPackageName = MyApplication.getAppCntx().getPackageName();

                mIEPDAidlInterface.installAPK(path, fileName, appPackageName);

            } catch (RemoteException e) {
                Log.e(TAG, "Failed to call installAPK", e);
            }
        }
    }

    /**
     * Removing all callbacks also drops pending restores and sendImage retries; clearing
     * ePaperImgPath stops a later refresh from resending the old image.
     */
    public static void stopPaperHandler() {
        if (epaperHandler != null) {
            epaperHandler.removeCallbacksAndMessages(null);
            epaperHandler = null;
            epaperRunnable = null;
        }

        if (ePaperImgPath != null) {
            ePaperImgPath = null;
        }
    }

    /**
     * Stops posts before deleting the ePaperImage files so no queued send points at a removed
     * file, and unregisters the callback while the interface is still set, before unbindService.
     */
    public static void unbind() {
        stopPaperHandler();

        File dir = MyApplication.getAppCntx().getExternalFilesDir(null);
        if (dir != null && dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (f.getName().startsWith("ePaperImage")) {
                    boolean deleted = FileDeleter.deleteFile(f);
                    Log.d(TAG, "Deleted temp file: " + f.getName() + " success: " + deleted);
                }
            }
        }

        if (mServiceConnection != null) {
            try {
                if (mIEPDAidlInterface != null) {
                    mIEPDAidlInterface.unregisterCallback();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Error unregistering callback", e);
            }

            MyApplication.getAppCntx().unbindService(mServiceConnection);
            mServiceConnection = null;
            mIEPDAidlInterface = null;
            Log.d(TAG, "EPDService unbound");
        }
    }

    /**
     * Only logs the package name; it is called on each device-info reply.
     */
    private static void getBootApp() {
        if (mIEPDAidlInterface != null) {
            try {
                String packageName = mIEPDAidlInterface.getBootApp();
                Log.d(TAG, "Boot app package name: " + packageName);
            } catch (RemoteException e) {
                Log.e(TAG, "getBootApp failed", e);
            }
        }
    }
}
