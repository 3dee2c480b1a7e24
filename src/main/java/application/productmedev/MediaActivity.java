package application.productmedev;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.classlib.BitmapHelper;
import application.classlib.Media;
import application.classlib.MediaXml;
import application.classlib.OnSwipeListener;
import application.classlib.ProofOfPlay;
import application.helpers.AlertDialogManager;
import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.services.MusicService;
import application.services.ProductMeService;

import java.io.File;
import java.util.ArrayList;

import mqtt.MqttMessageHandler;
import videoSync.TrueTimeInitializer;

/**
 * Full-screen show of old-schema content (the "Content_" media list of the legacy sync): images
 * rotate every IMAGE_TIME and can be swiped, videos play through ExoPlayer and then move on. A
 * 3 s press (FIVE_SEC) or the four-corner pattern (FOUR_CORNERS) opens the password box that
 * leads back to the main screen. HTML and URL media belong to the campaign screen.
 */
public class MediaActivity extends Activity implements ShowMeActivityInterface {

    public static MediaActivity inst;
    public static boolean startingShowMe = false;
    public static boolean fromGoogleDemo = false;
    public static String MSG_TO_MEDIA_ACTIVITY = "MSG_TO_MEDIA_ACTIVITY";
    public static String restart_show_message = "RESTART_SHOW";
    public static String MEDIA_ACTIVITY_NOTIFICATIONS_ACTION = "MEDIA_ACTIVITY_NOTIFICATIONS_ACTION";

    static final long IMAGE_TIME = 10000L;
    static final long UNLOCK_PASS_TIMEOUT = 25000L;
    static final String[] VIDEO = {".mp4", ".m4v", ".mkv", ".webm", ".3gp", ".mov", ".avi", ".ts"};

    public SimpleExoPlayer simpleExoPlayer;
    public int LONG_PRESS_TIME = 3000;
    public Handler longPressedhandler = new Handler(Looper.getMainLooper());
    public Runnable longPressed = this::showUnlock;
    public int Measuredwidth, Measuredheight;
    public ArrayList<Integer> unlockPatternCornersList = new ArrayList<>();
    public long lastCornerClickedTimestamp = 0L;
    public boolean animations_visible = false;
    public boolean changeImageFlag = true;
    public Handler HandlerRotateImages = new Handler(Looper.getMainLooper());
    public Runnable RunnableRotateImages = () -> {
        if (changeImageFlag) getNextImage();
    };

    final ArrayList<File> items = new ArrayList<>();
    int current = 0;
    volatile boolean showing = false;
    ImageView imageView, overlayImg;
    PlayerView playerView;
    WebView webView;
    View unlockLayout;
    EditText passBox;
    final Runnable hideUnlock = this::HideUnlock;

    final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (restart_show_message.equals(intent.getStringExtra(MSG_TO_MEDIA_ACTIVITY))) recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = PmHelper.getWindowSizeForStrip(this);
        if (params != null) getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media);

        imageView = findViewById(R.id.mediaImage);
        overlayImg = findViewById(R.id.overlayImg);
        webView = findViewById(R.id.mediaWebView);
        playerView = findViewById(Prefs.getBoolean(PDec.USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER, true) ? R.id.exo_player_texture_view : R.id.exo_player_view);
        unlockLayout = findViewById(R.id.mediaUnlockLayout);
        passBox = findViewById(R.id.mediaPassBox);
        findViewById(R.id.mediaUnlockBtn).setOnClickListener(v -> Unlock());
        findViewById(R.id.mediaCloseUnlockBtn).setOnClickListener(v -> HideUnlock());
        View root = findViewById(R.id.mediaRoot);
        root.setOnTouchListener(new OnSwipeListener(this));
        Measuredwidth = getResources().getDisplayMetrics().widthPixels;
        Measuredheight = getResources().getDisplayMetrics().heightPixels;
        root.post(() -> {
            if (root.getWidth() > 0) {
                Measuredwidth = root.getWidth();
                Measuredheight = root.getHeight();
            }
        });

        IntentFilter filter = new IntentFilter(MEDIA_ACTIVITY_NOTIFICATIONS_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(notificationsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(notificationsReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inst = this;
        startingShowMe = false;
        ProductMeService.lockDeviceController.stopLock();
        Prefs.setPref("Mode", "Show");
        applyBrightness();
        loadMedia();
        current = 0;
        // Asleep (PmHelper.Go2Sleep), the show gives way to its sleep layout and its music stops; waking starts it anew.
        boolean sleeping = Prefs.getBoolean(PDec.SLEEPING, false);
        findViewById(R.id.mediaSleepLayout).setVisibility(sleeping ? View.VISIBLE : View.GONE);
        if (sleeping) PmHelper.SendBroadcast("MusicAction", "STOP", MusicService.ACTION);
        else if (!items.isEmpty()) playItem();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();
        HandlerRotateImages.removeCallbacks(RunnableRotateImages);
        if (!PDec.Mode.isUnlocked() && !Prefs.getBoolean("Alarming", false)) {
            new Thread(() -> ProductMeService.lockDeviceController.startLock(this, null)).start();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationsReceiver);
        longPressedhandler.removeCallbacksAndMessages(null);
        if (inst == this) inst = null;
        super.onDestroy();
    }

    /**
     * Image and video files of the legacy content that are on the device.
     */
    void loadMedia() {
        items.clear();
        try {
            for (Media m : MediaXml.ReadXml(this, "Content_")._Files) {
                if ("UrlMedia".equals(m._Type) || "Html".equals(m._Type)) continue;
                File f = new File(getFilesDir(), m._Name);
                if (f.exists()) items.add(f);
            }
        } catch (Exception ignored) {
        }
    }

    static boolean isVideo(File f) {
        String name = f.getName().toLowerCase();
        for (String ext : VIDEO) if (name.endsWith(ext)) return true;
        return false;
    }

    void playItem() {
        HandlerRotateImages.removeCallbacks(RunnableRotateImages);
        stopPlaying();
        File f = items.get(current);
        showing = true;
        if (isVideo(f)) {
            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(simpleExoPlayer);
            simpleExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) getNextImage();
                }
            });
            simpleExoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(f)));
            simpleExoPlayer.prepare();
            simpleExoPlayer.play();
        } else {
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(BitmapHelper.decodeSampledBitmapFromFile(f.getAbsolutePath(), Measuredwidth, Measuredheight));
            HandlerRotateImages.postDelayed(RunnableRotateImages, IMAGE_TIME);
        }
    }

    void stopPlaying() {
        showing = false;
        if (simpleExoPlayer != null) {
            playerView.setPlayer(null);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    public void getNextImage() {
        if (items.isEmpty()) return;
        current = (current + 1) % items.size();
        playItem();
    }

    public void getPreviousImage() {
        if (items.isEmpty()) return;
        current = (current - 1 + items.size()) % items.size();
        playItem();
    }

    /**
     * Legacy content has no social buttons.
     */
    public void HideSocialBtns() {
    }

    public void HideAnimations() {
        animations_visible = false;
    }

    /**
     * A touch keeps an open password box for another UNLOCK_PASS_TIMEOUT.
     */
    public void UserInteraction(boolean fromExternal) {
        longPressedhandler.removeCallbacks(hideUnlock);
        if (unlockLayout.getVisibility() == View.VISIBLE) longPressedhandler.postDelayed(hideUnlock, UNLOCK_PASS_TIMEOUT);
    }

    public void showUnlock() {
        passBox.setText("");
        unlockLayout.setVisibility(View.VISIBLE);
        UserInteraction(false);
    }

    void HideUnlock() {
        passBox.setText("");
        unlockLayout.setVisibility(View.GONE);
    }

    void Unlock() {
        String password = null;
        try {
            password = EncryptionUtility.decrypt(MyApplication.getPmUser()._Password, EncryptionUtility.key);
        } catch (Exception ignored) {
        }
        String typed = passBox.getText().toString().trim();
        passBox.setText("");
        if (typed.equals(password)) goToMain(false);
        else AlertDialogManager.showAlertDialog(this, "Unlock", "Wrong Password. Please try again.");
    }

    /**
     * Upper-left, upper-right, upper-left, upper-right, each within LONG_PRESS_TIME of the last,
     * opens the password box. Any other touch starts over.
     */
    public void unlockPattern(MotionEvent event, int width, int height, ArrayList<Integer> corners) {
        int corner = -1;
        if (event.getY() < 0.10 * height) {
            if (event.getX() < 0.10 * width) corner = 0;
            else if (event.getX() > 0.90 * width) corner = 1;
        }
        long now = PmHelper.GetTimeInMillisNowLong();
        boolean inTime = now - lastCornerClickedTimestamp < LONG_PRESS_TIME;
        if (!corners.isEmpty() && inTime && corner == corners.size() % 2) {
            corners.add(corner);
            lastCornerClickedTimestamp = now;
            if (corners.size() == 4) {
                corners.clear();
                showUnlock();
            }
            return;
        }
        corners.clear();
        if (corner == 0) {
            corners.add(0);
            lastCornerClickedTimestamp = now;
        }
    }

    /**
     * Re-initialises the network time with the first of the stored NTP servers.
     */
    public void RestartTruTime() {
        ArrayList<String> servers = null;
        try {
            servers = new Gson().fromJson(Prefs.getString(PDec.NTP_SERVERS, ""), new TypeToken<ArrayList<String>>() {}.getType());
        } catch (Exception ignored) {
        }
        if (servers != null && !servers.isEmpty()) TrueTimeInitializer.init(servers.get(0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH) return true;
        return super.onKeyDown(keyCode, event);
    }

    //region ShowMeActivityInterface
    @Override
    public void goToMain(boolean sendToLogIn) {
        runOnUiThread(() -> {
            stopPlaying();
            HandlerRotateImages.removeCallbacks(RunnableRotateImages);
            ProductMeService.lockDeviceController.stopLock();
            ProductMeService.lockDeviceController.clearCloseDialogs();
            Prefs.setPref("Alarming", false);
            Prefs.setPref("Mode", "Unlocked");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra(MqttMessageHandler.LOGOUT_COMMAND_INTENT_NAME, sendToLogIn);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    @Override
    public Activity getActivityInstance() {
        return this;
    }

    @Override
    public void setOverlayImage(String filePath, int width, int height) {
        runOnUiThread(() -> overlayImg.setImageBitmap(BitmapHelper.decodeSampledBitmapFromFile(filePath, width, height)));
    }

    @Override
    public void setOverlayLayoutParams(FrameLayout.LayoutParams layoutParams) {
        runOnUiThread(() -> overlayImg.setLayoutParams(layoutParams));
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        runOnUiThread(() -> overlayImg.setVisibility(visibility));
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean getShowDetailsForStateLogs() {
        return showing;
    }

    @Override
    public void applyBrightness() {
        int brightness = Prefs.getInt(PDec.LAST_BRIGHTNESS_FOR_SHOWME, -1);
        if (brightness < 0 || brightness > 100) return;
        runOnUiThread(() -> {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness / 100.0f;
            getWindow().setAttributes(lp);
        });
    }

    @Override
    public void getScreenShot() {
        ScreenShotHelper.getBitmapFromViewAndSave(this, "");
    }

    @Override
    public boolean getUnlockLayoutVisibility() {
        return unlockLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void addVideoProofOfPlay(String videoID) {
        ProofOfPlay.CreateProofOfPlayLog(videoID);
    }

    @Override
    public void postWebViewScript(String script) {
        webView.post(() -> webView.loadUrl("javascript:" + script));
    }

    @Override
    public void loadUrlToWebView(String url) {
        runOnUiThread(() -> {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        });
    }

    // Legacy content has no video categories, stream, PlayMe loader or TV-Advisor: nothing to do.
    @Override
    public void changeVideoCategory(String category) {
    }

    @Override
    public void changeAudioSrc(int audioSrc) {
    }

    @Override
    public void changeAudioVol(int value) {
    }

    @Override
    public void playVideoStream() {
    }

    @Override
    public void showHideLoaderFromPlayMe(boolean show) {
    }

    @Override
    public void wifiConnectionUpdateTvAdvisor(String ssid) {
    }

    @Override
    public void updateTvAdvLocalStatus(TvAdvisorMessage tam) {
    }

    @Override
    public void tvAdvApMustConnectedId(int id) {
    }

    @Override
    public void tvAdvChangeVideoSize(int width, int height, String position) {
    }
    //endregion
}
