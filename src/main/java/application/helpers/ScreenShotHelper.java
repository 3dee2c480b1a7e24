/*
 * Captures the current screen as a JPEG in the activity's files directory and starts an upload
 * task for it, choosing the capture path from preferences and mode: vendor helpers for Philips or
 * HikVision models, the ShowMe activity in Show mode, or a MENU_SCREEN broadcast in Unlocked mode.
 * The activity-side paths come back through getBitmapFromView, getBitmapFromViewAndSave or
 * captureVideoViewScreenshot. These read pixels with PixelCopy, a TextureView bitmap, a
 * MediaMetadataRetriever frame or a plain view draw, place the video frame and overlay on a
 * decor-sized canvas, and end in saveScreenshotToFile. The static isScreenshotInProgress flag and
 * its start time gate new requests, and the ending and failure paths clear it. pendingMqttId
 * carries the requester's id to the upload.
 */
package application.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import application.fileUtils.FileDeleter;
import application.productme.R;
import application.productmedev.CampaignActivity;
import application.productmedev.MediaActivity;
import application.productmedev.MyApplication;
import application.productmedev.ShowMeActivityFactory;
import application.productmedev.ShowMeActivityInterface;
import application.servicehandlers.UploadScreenshot;
import application.showme.ExoPlayerManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import hikVision.HikVisionHelper;

import java.io.File;
import java.io.FileOutputStream;

import elraRa.PhilipsHelper;

public class ScreenShotHelper {

    private static final String TAG = "ScreenshotHelper";
    /**
     * Background looper thread, started in the static block; captureVideoViewScreenshot posts
     * frame decoding to it so MediaMetadataRetriever work stays off the main thread.
     */
    private static final HandlerThread screenshotThread = new HandlerThread("ScreenshotThread");
    private static final Handler screenshotHandler;

    /*
     * Prevents overlapping screenshot requests, which can come both from MQTT requests and from interval screenshots.
     * A new request is ignored while a previous one is still running.
     * A timeout ensures that the system does not get stuck waiting forever.
     */
    private static volatile boolean isScreenshotInProgress = false;
    /**
     * Wall-clock time at which the current request set the flag; getScreenshot compares it with
     * SCREENSHOT_TIMEOUT_MS to break a lock that was never released.
     */
    private static volatile long screenshotStartTimeMs = 0L;
    /**
     * Ten seconds: a request arriving 10,001 ms after a stuck one clears the flag and proceeds,
     * while one arriving after 9,000 ms is dropped.
     */
    private static final long SCREENSHOT_TIMEOUT_MS = 10_000L;

    /**
     * Id of the MQTT request waiting for the next saved screenshot; uploadPending reads it and
     * sets it back to null, so each id is handed to one upload.
     */
    private static volatile String pendingMqttId = null;

    /**
     * Public and mutable; saveScreenshotToFile overwrites this file under the activity's files
     * directory on each save.
     */
    public static String SCREENSHOT_FILE_NAME = "screenshot.jpeg";
    /**
     * Used both as the broadcast action and as the value of its "message" extra.
     */
    public static final String MENU_SCREEN = "MENU_SCREEN";

    /**
     * Set before getScreenshot so the resulting upload carries this id; with null, an upload
     * happens only when interval screenshots are enabled.
     */
    public static void setPendingMqttId(String mqttId) {
        pendingMqttId = mqttId;
    }

    static {
        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that has not started and the handler would have no looper.
        screenshotThread.start();
        screenshotHandler = new Handler(screenshotThread.getLooper());
    }

    /**
     * Entry point for both MQTT and interval requests. The vendor paths finish and upload here,
     * while the Show and Unlocked paths only trigger a capture and leave the flag set for a later
     * save, failure or timeout to clear.
     */
    public static void getScreenshot() {
        long currentTime = System.currentTimeMillis();

        // A busy flag is honored only within the timeout; for example, with a start at 1,000 ms, a
        // call at 5,000 ms returns at once, but a call at 11,500 ms clears the flag and continues.
        if (isScreenshotInProgress) {
            if (currentTime - screenshotStartTimeMs > SCREENSHOT_TIMEOUT_MS) {
                isScreenshotInProgress = false;
            } else {
                return;
            }
        }
        // The flag is marked busy before dispatching, so any request arriving while the capture
        // runs is dropped.
        isScreenshotInProgress = true;
        screenshotStartTimeMs = currentTime;

        try {
            // Philips is checked first, so when both vendor preferences are true the HikVision
            // helper never runs.
            if (Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)) {
                PhilipsHelper.getScreenshot();

                // The vendor helpers take their own screenshot, so the flag is cleared and the
                // upload started here instead of by saveScreenshotToFile.
                isScreenshotInProgress = false;
                uploadPending();
                return;
            } else if (Prefs.getBoolean(PDec.HIK_VISION_MODEL, false)) {

                HikVisionHelper.getHikVisionScreenshot();

                isScreenshotInProgress = false;
                uploadPending();
                return;
            }

            // Only "Show" and "Unlocked" start a capture; any other mode falls through without
            // doing anything.
            String mode = Prefs.getString("Mode", "");
            if (mode.equals("Show")) {
                ShowMeActivityInterface showMeActivity = ShowMeActivityFactory.getActivity();

                if (showMeActivity != null) {

                    ((ShowMeActivityInterface) showMeActivity).getScreenShot();
                } else {

                    // There is no activity to capture from, so the lock is released right away
                    // instead of waiting for the timeout.
                    isScreenshotInProgress = false;
                }
            } else if (mode.equals("Unlocked")) {
                // In Unlocked mode the request goes out as an app-wide broadcast, and the flag
                // stays set here.
                Intent intent = new Intent();
                intent.setAction(MENU_SCREEN);
                intent.putExtra("message", MENU_SCREEN);
                MyApplication.getAppCntx().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "getScreenshot failed with error: ", e);
            // Releasing the flag on failure keeps the next request from being blocked for the full
            // timeout.
            isScreenshotInProgress = false;
        }
    }

    /**
     * The task runs on the shared thread pool rather than AsyncTask's serial executor, so it can
     * run alongside other tasks; uploadPending passes null for interval uploads.
     */
    public static void uploadScreenshot(String mqttId) {
        UploadScreenshot uploadScreenshot = new UploadScreenshot(mqttId);
        uploadScreenshot.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On API 26 and later, reads the window's rendered pixels for the view's rectangle
     * asynchronously and saves them, falling back to drawing the view if the copy fails. Earlier
     * versions go straight to the view draw.
     */
    public static void getBitmapFromView(final View view, final String cntName, Activity act) {
        Bitmap bitmap;

        // PixelCopy with a Window source is only available from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                Activity activity = act;

                /*  When no activity is passed, fall back to the current ShowMe activity from the ShowMeActivityFactory
                    to avoid NullPointerExceptions.  */

                if (activity == null) {
                    // No activity can be found, so the flag is cleared before giving up; otherwise
                    // later requests would wait for the timeout.
                    if (ShowMeActivityFactory.getActivity() == null) {
                        isScreenshotInProgress = false;
                        return;
                    }

                    ShowMeActivityInterface showMeActivity = ShowMeActivityFactory.getActivity();
                    activity = ((ShowMeActivityInterface) showMeActivity).getActivityInstance();
                }

                // A view with zero width or height makes createBitmap throw, and the catch below
                // then releases the flag.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                int[] location = new int[2];
                // The source rectangle is in window coordinates; for example, a 400x300 view at
                // (100, 50) copies the rectangle (100, 50, 500, 350).
                view.getLocationInWindow(location);
                Rect viewRect = new Rect(location[0], location[1], location[0] + view.getWidth(),
                        location[1] + view.getHeight());

                Bitmap finalBitmap = bitmap;
                Activity finalActivity = activity;
                // The callback is delivered on the main looper, so saving and the fallback draw
                // run on the UI thread.
                PixelCopy.request(activity.getWindow(), viewRect, bitmap, copyResult -> {
                    if (copyResult == PixelCopy.SUCCESS) {
                        // Proceed with encoding only if screenshot is successful, otherwise the image is corrupted
                        saveScreenshotToFile(finalBitmap, finalActivity, cntName);
                    } else {
                        Log.w(TAG, " PixelCopy.request failed, falling back to decorView screenshot");

                        // Fallback if PixelCopy fails
                        createBitmapFromDecorViewAndSave(view, finalActivity, cntName);
                    }
                }, new Handler(Looper.getMainLooper()));
            } catch (Exception e) {
                Log.e(TAG, "getBitmapFromView failed with error: ", e);
                isScreenshotInProgress = false;
            }
        } else {
            // Below API 26 the given view is drawn directly, using the activity passed in.
            createBitmapFromDecorViewAndSave(view, act, cntName);
        }
    }

    /**
     * Captures the current video frame of the activity's player view, merges it with the overlay and saves it.
     */
    public static void getBitmapFromViewAndSave(Activity mediaActivity, String cntName) {
        // playerView stays null for any other activity type, which leads straight to the
        // decor-view fallback.
        PlayerView playerView = null;
        Bitmap videoBitmap = null;
        View decorView = mediaActivity.getWindow().getDecorView();

        if (mediaActivity instanceof MediaActivity) {
            // The preference selects which of two player views is looked up, defaulting to the
            // TextureView variant.
            if (Prefs.getBoolean(PDec.USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER, true))
                playerView = decorView.findViewById(R.id.exo_player_texture_view);
            else
                playerView = decorView.findViewById(R.id.exo_player_view);
        } else if (mediaActivity instanceof CampaignActivity) {
            if (Prefs.getBoolean(PDec.USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER, true))
                playerView = decorView.findViewById(R.id.exo_player_texture_view_campaignPage);
            else
                playerView = decorView.findViewById(R.id.exo_player_view_campaignPage);
        }

        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            View videoSurface = playerView.getVideoSurfaceView();

            // A TextureView frame can be read synchronously; for a SurfaceView the frame is
            // decoded from the media source instead.
            if (videoSurface instanceof TextureView) {
                TextureView textureView = (TextureView) videoSurface;
                videoBitmap = textureView.getBitmap();
                videoBitmap = scaleFrameToVisibleView(videoBitmap, playerView, decorView);
                continueAfterVideoViews(playerView, decorView, videoBitmap, mediaActivity, cntName);
            } else if (videoSurface instanceof SurfaceView) {
                captureAndProcessExoFrame(mediaActivity, decorView, playerView, cntName);
            } else {
                // Any other surface type, or a hidden or missing player, reaches the decor-view
                // fallback through a null video bitmap.
                continueAfterVideoViews(playerView, decorView, null, mediaActivity, cntName);
            }
        } else {
            continueAfterVideoViews(playerView, decorView, null, mediaActivity, cntName);
        }
    }

    /**
     * With a frame, composes video and overlay and saves the result; a null frame or a null merge
     * result falls back to drawing the whole decor view.
     */
    private static void continueAfterVideoViews(PlayerView playerView, View decorView, Bitmap videoBitmap, Activity mediaActivity, String cntName) {
        try {
            if (videoBitmap == null) {
                Log.w(TAG, "bitmap is null or PlayerView is not found, falling back to decorView screenshot");

                createBitmapFromDecorViewAndSave(decorView, mediaActivity, cntName);
                return;
            }

            ImageView overlayView = null;

            // The overlay id depends on the activity type; other activities get no overlay, and
            // the merge then draws only the video.
            if (mediaActivity instanceof MediaActivity)
                overlayView = decorView.findViewById(R.id.overlayImg);
            else if (mediaActivity instanceof CampaignActivity)
                overlayView = decorView.findViewById(R.id.overlayImg_campaignPage);

            Bitmap overlayBitmap = captureOverlayBitmap(overlayView);
            Bitmap finalBitmap = mergeVideoAndOverlay(playerView, videoBitmap, overlayBitmap, overlayView, decorView);

            if (finalBitmap == null) {
                Log.w(TAG, "finalBitmap from videoBitmap and overlayBitmap merge is null, falling back to decorView screenshot");

                createBitmapFromDecorViewAndSave(decorView, mediaActivity, cntName);
                return;
            }
            saveScreenshotToFile(finalBitmap, mediaActivity, cntName);
        } catch (Throwable e) {
            Log.e(TAG, "continueAfterVideoViews failed", e);
            // Throwable is caught so that errors during bitmap allocation, not only exceptions,
            // also release the lock.
            isScreenshotInProgress = false;
        }
    }

    /**
     * Renders the overlay view into its own bitmap. It returns null for a missing view, a view
     * that has not been laid out, or a drawing failure, so the merge simply skips the overlay.
     */
    private static Bitmap captureOverlayBitmap(ImageView overlayImg) {
        if (overlayImg == null)
            return null;

        int overlayWidth = overlayImg.getWidth();
        int overlayHeight = overlayImg.getHeight();

        if (overlayWidth <= 0 || overlayHeight <= 0)
            return null;

        try {
            Bitmap overlayBitmap = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.ARGB_8888);
            Canvas overlayCanvas = new Canvas(overlayBitmap);
            overlayImg.draw(overlayCanvas);

            return overlayBitmap;
        } catch (Throwable t) {
            Log.e(TAG, "Failed to capture overlay bitmap", t);
            return null;
        }
    }

    /**
     * Builds a decor-sized canvas with the video frame at the player's offset and the overlay
     * drawn afterwards at its own offset; because later draws cover earlier ones, the overlay
     * stays on top.
     */
    private static Bitmap mergeVideoAndOverlay(PlayerView playerView, Bitmap videoBitmap, Bitmap overlayBitmap, ImageView overlayImg, View decorView) {
        Bitmap finalBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);

        if (playerView != null && videoBitmap != null) {
            int[] videoLocation = new int[2];
            int[] decorViewLocation = new int[2];
            playerView.getLocationOnScreen(videoLocation);
            decorView.getLocationOnScreen(decorViewLocation);
            // Screen coordinates minus the decor view's screen origin give positions relative to
            // the canvas.
            int videoDrawX = videoLocation[0] - decorViewLocation[0];
            int videoDrawY = videoLocation[1] - decorViewLocation[1];

            int actualVideoWidth = playerView.getWidth();
            int actualVideoHeight = playerView.getHeight();
            int drawX = videoDrawX;
            int drawY = videoDrawY;

            int drawableVideoWidth = videoBitmap.getWidth();
            int drawableVideoHeight = videoBitmap.getHeight();
            // The frame is centered in the player bounds unless it fits inside them, is smaller in
            // at least one dimension, and the player overflows the decor view. For example, an
            // 1920x800 frame in a 1920x1080 player with a 1920x1080 decor is centered, and drawY
            // grows by 140.
            if (!(drawableVideoWidth <= actualVideoWidth && drawableVideoHeight <= actualVideoHeight
                    && (drawableVideoWidth < actualVideoWidth || drawableVideoHeight < actualVideoHeight)
                    && (actualVideoWidth > decorView.getWidth() || actualVideoHeight > decorView.getHeight()))) {
                drawX += (actualVideoWidth - drawableVideoWidth) / 2;
                drawY += (actualVideoHeight - drawableVideoHeight) / 2;
            }
            finalCanvas.drawBitmap(videoBitmap, drawX, drawY, null);
        }

        // The overlay is drawn only when both its bitmap and its view exist, because its position
        // comes from the view.
        if (overlayBitmap != null && overlayImg != null) {
            int[] overlayLocation = new int[2];
            int[] decorViewLocation = new int[2];
            overlayImg.getLocationOnScreen(overlayLocation);
            decorView.getLocationOnScreen(decorViewLocation);
            int overlayDrawX = overlayLocation[0] - decorViewLocation[0];
            int overlayDrawY = overlayLocation[1] - decorViewLocation[1];
            finalCanvas.drawBitmap(overlayBitmap, overlayDrawX, overlayDrawY, null);
        }
        return finalBitmap;
    }

    /**
     * Polls every 500 ms for up to 5 s until two consecutive reads see the same non-zero size. For
     * example, 20,000 bytes on the first read and again on the second returns after about 500 ms.
     * On timeout it only logs and returns, and the calling thread is blocked throughout.
     */
    private static void waitUntilFileReady(File file) {
        long start = System.currentTimeMillis();
        long lastSize = 0;

        while (System.currentTimeMillis() - start < 5000) {
            if (file.exists()) {
                long currentSize = file.length();

                if (currentSize > 0 && currentSize == lastSize) {
                    return;
                }
                lastSize = currentSize;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "Screenshot creation failed with exception." + e.getMessage());
            }
        }
        Log.w(TAG, "Timeout waiting for screenshot file to be ready.");
    }

    /**
     * Decodes the current frame from the media source after a 300 ms delay on the main thread. The
     * player comes from the MediaActivity field or from ExoPlayerManager; a null player gives a
     * null frame and therefore the decor fallback.
     */
    public static void captureAndProcessExoFrame(Activity mediaActivity, View decorView, PlayerView playerView, String cntName) {
        SimpleExoPlayer exoPlayerInstance = null;

        if (mediaActivity instanceof MediaActivity) {
            exoPlayerInstance = ((MediaActivity) mediaActivity).simpleExoPlayer;
        } else if (mediaActivity instanceof CampaignActivity) {
            exoPlayerInstance = ExoPlayerManager.getInst().getPlayer();
        }

        SimpleExoPlayer finalExoplayer = exoPlayerInstance;

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.postDelayed(() -> {
            try {
                // The 300 passed here is only the end-of-clip look-ahead compared against the
                // duration, not a seek offset.
                Bitmap frameBm = retrieveExoFrame(mediaActivity, finalExoplayer, 300);

                frameBm = scaleFrameToVisibleView(frameBm, playerView, decorView);
                continueAfterVideoViews(playerView, decorView, frameBm, mediaActivity, cntName);
            } catch (Throwable t) {
                Log.e(TAG, "UI processing failed", t);
                isScreenshotInProgress = false;
            }
        }, 300);
    }

    /**
     * Opens the current media item's URI in a separate retriever and takes the sync frame nearest
     * the player's position. It returns null for a missing player, item or playback properties, a
     * non-positive duration, or any decoding error, so callers fall back.
     */
    private static Bitmap retrieveExoFrame(Activity mediaActivity, SimpleExoPlayer exoPlayer, long timeOffsetMs) {
        if (exoPlayer == null)
            return null;

        MediaMetadataRetriever retriever = null;
        Bitmap frameBm;
        try {
            MediaItem item = exoPlayer.getCurrentMediaItem();
            long currentPositionMs = exoPlayer.getCurrentPosition();
            long durationMs = exoPlayer.getDuration();
            if (currentPositionMs + timeOffsetMs > durationMs) {
                item = exoPlayer.getCurrentMediaItem();
                currentPositionMs = exoPlayer.getCurrentPosition();
                durationMs = exoPlayer.getDuration();
            }
            if (item == null || item.playbackProperties == null || durationMs <= 0)
                return null;

            long timeUs = currentPositionMs * 1000;
            // Converts to microseconds and clamps between zero and 100 ms before the end; for
            // example, position 9,950 ms of a 10,000 ms clip gives 9,950,000 µs, clamped to
            // 9,900,000 µs.
            timeUs = Math.max(Math.min(timeUs, durationMs * 1000 - 100_000), 0);
            Uri media = item.playbackProperties.uri;
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaActivity, media);
            // OPTION_CLOSEST_SYNC returns the nearest key frame, so the image can be slightly off
            // the frame on screen.
            frameBm = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        } catch (Throwable t) {
            Log.e(TAG, "retrieveExoFrame failed", t);
            return null;
        } finally {
            // The retriever is released in finally so native resources are freed on both success
            // and failure, and any error from release is ignored.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
        }
        return frameBm;
    }

    /* Scales the frame, keeping its aspect ratio, to fit the part of the video view that is visible inside the decor view. */

    private static Bitmap scaleFrameToVisibleView(Bitmap frameBitmap, View videoView, View decorView) {
        // Null inputs return the frame unchanged, so a null frame still reaches the null check in
        // the caller.
        if (frameBitmap == null || videoView == null || decorView == null)
            return frameBitmap;

        int[] videoLocation = new int[2];
        int[] decorViewLocation = new int[2];
        videoView.getLocationOnScreen(videoLocation);
        decorView.getLocationOnScreen(decorViewLocation);

        int viewX = videoLocation[0] - decorViewLocation[0];
        int viewY = videoLocation[1] - decorViewLocation[1];
        int viewRight = viewX + videoView.getWidth();
        int viewBottom = viewY + videoView.getHeight();

        int decorWidth = decorView.getWidth();
        int decorHeight = decorView.getHeight();

        // Only the part of the view inside the decor bounds counts; for example, a 2000x1000 view
        // at x = -40 in a 1920x1080 decor has a visible area 1920 wide and 1000 tall.
        int visibleLeft = Math.max(viewX, 0);
        int visibleTop = Math.max(viewY, 0);
        int visibleRight = Math.min(viewRight, decorWidth);
        int visibleBottom = Math.min(viewBottom, decorHeight);

        int visibleWidth = Math.max(0, visibleRight - visibleLeft);
        int visibleHeight = Math.max(0, visibleBottom - visibleTop);

        // If the view is entirely outside the decor view, the frame is returned unscaled.
        if (visibleWidth == 0 || visibleHeight == 0)
            return frameBitmap;

        float frameAspect = (float) frameBitmap.getWidth() / frameBitmap.getHeight();
        float visibleAspect = (float) visibleWidth / visibleHeight;

        int targetWidth = visibleWidth;
        int targetHeight = visibleHeight;

        // A frame wider than the visible area is fitted to the width, otherwise to the height; for
        // example, a 1280x720 frame (1.78) in a 1920x1000 area (1.92) becomes 1777x1000.
        if (frameAspect > visibleAspect)
            targetHeight = (int) (targetWidth / frameAspect);
        else
            targetWidth = (int) (targetHeight * frameAspect);

        return Bitmap.createScaledBitmap(frameBitmap, targetWidth, targetHeight, true);
    }

    /**
     * Draws the given view into a bitmap of the same size and saves it. The finally clears the
     * flag after saving, after any error, and also when the view has no size.
     */
    public static void createBitmapFromDecorViewAndSave(View decorView, Activity mediaActivity, String cntName) {
        if (decorView == null)
            return;

        try {
            int decorW = decorView.getWidth();
            int decorH = decorView.getHeight();

            if (decorW <= 0 || decorH <= 0) {
                isScreenshotInProgress = false;
                return;
            }

            Bitmap decorBitmap = Bitmap.createBitmap(decorW, decorH, Bitmap.Config.ARGB_8888);
            Canvas decorCanvas = new Canvas(decorBitmap);
            decorView.draw(decorCanvas);

            if (decorBitmap != null) {
                saveScreenshotToFile(decorBitmap, mediaActivity, cntName);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to draw decorView", e);
        } finally {
            isScreenshotInProgress = false;
        }
    }

    /**
     * Takes and clears the pending id before uploading, so a later capture cannot reuse it.
     */
    private static void uploadPending() {
        String mqttIdToSend = pendingMqttId;
        setPendingMqttId(null);

        if (mqttIdToSend != null) {

            uploadScreenshot(mqttIdToSend);
        } else if (Prefs.getBoolean(PDec.INTERVAL_SCREENSHOT, false)) {

            uploadScreenshot(null);
        }
    }

    /**
     * Replaces the single screenshot file, records its content name and starts the upload. The
     * content-name preference is blanked before writing and set only after the stream is closed,
     * so a failed write leaves it empty.
     */
    private static void saveScreenshotToFile(Bitmap bitmap, Activity activity, String cntName) {
        try {
            File file = activity.getFilesDir();
            File destinationFile = new File(file, SCREENSHOT_FILE_NAME);

            FileDeleter.deleteFile(destinationFile);
            Prefs.setPref(PDec.SCREENSHOT_CNTNAME, "");

            FileOutputStream outputStream = new FileOutputStream(destinationFile);
            // JPEG at quality 50 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.flush();
            outputStream.close();
            Prefs.setPref(PDec.SCREENSHOT_CNTNAME, cntName);

            // Runs before uploadPending so the upload starts only after the file size has settled
            // or the wait has timed out.
            waitUntilFileReady(destinationFile);

            uploadPending();
        } catch (Exception e) {
            Log.e(TAG, "Saving screenshot failed", e);
        } finally {
            // Cleared after the upload task has started, and also when saving throws.
            isScreenshotInProgress = false;
        }
    }

    /**
     * Decodes the key frame nearest seekTimeMs from a local video path. Any failure, including a
     * non-numeric duration, returns null so callers can fall back.
     */
    public static Bitmap extractVideoViewFrame(String videoPath, long seekTimeMs) {
        MediaMetadataRetriever retriever = null;
        Bitmap frameBm;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            long timeUs = seekTimeMs * 1000;
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = dur != null ? Long.parseLong(dur) : -1;

            if (durationUs > 0) {
                // The duration metadata is in milliseconds, so it is multiplied by 1000 before the
                // 100 ms end margin is subtracted; without duration metadata the seek time is left
                // unclamped.
                timeUs = Math.max(Math.min(timeUs, durationUs * 1000 - 100_000), 0);
            }

            frameBm = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        } catch (Throwable t) {
            Log.e(TAG, "extractVideoViewFrame failed", t);
            return null;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
        }

        return frameBm;
    }

    /**
     * Decodes the frame on screenshotThread, then composes and saves on the main thread, where
     * views can be measured, drawn and given bitmaps.
     */
    public static void captureVideoViewScreenshot(Activity activity, String videoPath, long seekTimeMs, ImageView overlayImageView, String cntName, VideoView videoView, View decorView) {
        screenshotHandler.post(() -> {
            Bitmap frameBm = extractVideoViewFrame(videoPath, seekTimeMs);

            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(() -> {
                if (frameBm != null) {
                    // The decoded frame is shown in overlayImageView while the screenshot is
                    // composed, and cleared after saving.
                    overlayImageView.setImageBitmap(frameBm);
                }

                ImageView overlayImg = null;
                if (activity instanceof MediaActivity)
                    overlayImg = decorView.findViewById(R.id.overlayImg);
                else if (activity instanceof CampaignActivity)
                    overlayImg = decorView.findViewById(R.id.overlayImg_campaignPage);

                Bitmap overlayBitmap = captureOverlayBitmap(overlayImg);

                // A null frame passes through scaling unchanged and triggers the decor fallback
                // below.
                Bitmap scaledFrameBm = scaleFrameToVisibleView(frameBm, videoView, decorView);
                if (scaledFrameBm == null) {
                    Log.w(TAG, "Video frame is null, falling back to decorView screenshot");

                    createBitmapFromDecorViewAndSave(decorView, activity, cntName);
                    return;
                }

                Bitmap finalBm = mergeVideoViewAndOverlay(scaledFrameBm, videoView, overlayBitmap, overlayImg, decorView);
                saveScreenshotToFile(finalBm, activity, cntName);
                overlayImageView.setImageBitmap(null);
            });
        });
    }

    /**
     * Unlike mergeVideoAndOverlay, this scales the frame itself to fit the video view while
     * keeping its aspect ratio. For example, a 1280x720 frame in a 1000x1000 view becomes
     * 1000x562, drawn 219 px down.
     */
    private static Bitmap mergeVideoViewAndOverlay(Bitmap videoFrame, View videoView, Bitmap overlayBitmap, ImageView overlayImg, View decorView) {
        Bitmap finalBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);

        int[] videoLocation = new int[2];
        int[] decorViewLocation = new int[2];
        videoView.getLocationOnScreen(videoLocation);
        decorView.getLocationOnScreen(decorViewLocation);
        int videoDrawX = videoLocation[0] - decorViewLocation[0];
        int videoDrawY = videoLocation[1] - decorViewLocation[1];

        int actualVideoWidth = videoView.getWidth();
        int actualVideoHeight = videoView.getHeight();
        int drawX = videoDrawX;
        int drawY = videoDrawY;

        float scaleX = (float) videoFrame.getWidth() / videoFrame.getHeight();
        float scaleY = (float) actualVideoWidth / actualVideoHeight;

        int scaledFrameW, scaledFrameH;
        if (scaleX > scaleY) {
            scaledFrameH = (int) (actualVideoWidth / scaleX);
            scaledFrameW = actualVideoWidth;
        } else {
            scaledFrameW = (int) (actualVideoHeight * scaleX);
            scaledFrameH = actualVideoHeight;
        }

        Bitmap drawableFrame;
        int drawableVideoWidth = videoFrame.getWidth();
        int drawableVideoHeight = videoFrame.getHeight();

        // When the frame fits inside the view, is smaller in at least one dimension, and the view
        // overflows the decor view, the frame is drawn unscaled at the view's corner; otherwise it
        // is scaled and centered.
        if (drawableVideoWidth <= actualVideoWidth && drawableVideoHeight <= actualVideoHeight
                && (drawableVideoWidth < actualVideoWidth || drawableVideoHeight < actualVideoHeight)
                && (actualVideoWidth > decorView.getWidth() || actualVideoHeight > decorView.getHeight())) {
            drawableFrame = videoFrame;
        } else {
            drawableFrame = Bitmap.createScaledBitmap(videoFrame, scaledFrameW, scaledFrameH, true);
            drawX += (actualVideoWidth - scaledFrameW) / 2;
            drawY += (actualVideoHeight - scaledFrameH) / 2;
        }
        finalCanvas.drawBitmap(drawableFrame, drawX, drawY, null);

        if (overlayBitmap != null && overlayImg != null) {
            int[] overlayLocation = new int[2];
            overlayImg.getLocationOnScreen(overlayLocation);
            // Reuses the decor origin read above for the video.
            int overlayDrawX = overlayLocation[0] - decorViewLocation[0];
            int overlayDrawY = overlayLocation[1] - decorViewLocation[1];
            finalCanvas.drawBitmap(overlayBitmap, overlayDrawX, overlayDrawY, null);
        }
        return finalBitmap;
    }
}
