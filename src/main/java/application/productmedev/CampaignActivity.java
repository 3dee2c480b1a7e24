/*
 * Full-screen kiosk screen that loads the active campaign off the main thread and plays its
 * first-page playlist. PlaylistController calls back into playItem, playVideos, prepareItem and
 * onPlaylistEnd, and the shared playBackType field makes sure only one of web, image or video
 * views is shown at a time. Video plays as a single item, as a prepared ExoPlayer queue, in
 * NTP-synchronised mode where TrueTime places the queue against wall-clock time, or as a slave to
 * a network stream. Touches, corner-tap patterns and keys start timed interaction sessions, and
 * pause hands the device to the lock controller.
 */
package application.productmedev;

import weldetra.AdPointHeper;
import weldetra.CreateAdPointLogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.asynctasks.AsyncTaskHandler;
import application.asynctasks.CreateCountMe;
import application.asynctasks.TrueTimeHandler;
import application.classlib.AppExecutor;
import application.classlib.Apps.PickUp.PickUp;
import application.classlib.Apps.PickUp.PickUpHelper;
import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.classlib.BitmapHelper;
import application.classlib.IntervalDataPrefs;
import application.classlib.OrientationType;
import application.classlib.ProofOfPlay;
import application.classlib.TryMeSession;
import application.controllers.PlaylistController;
import application.controllers.PlaylistControllerCallbackInterface;
import application.controllers.PlaylistControllerOptions;
import application.controllers.PlaylistControllerVideoCallbackInterface;
import application.helpers.AlertDialogManager;
import application.helpers.CampaignsHelper;
import application.helpers.EncryptionUtility;
import application.helpers.HandleMessages;
import application.helpers.MathHelper;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.helpers.StorageHelper;
import application.library.models.Campaign;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.models.PmApp;
import application.library.models.Questionnaire;
import application.library.models.ShowMeButton;
import application.library.repositories.CampaignRepository;
import application.overlay.OverlayController;
import application.services.BarcodeScannerService;
import application.services.ProductMeService;
import application.showme.ExoPlayerManager;
import application.showme.LedConfigLayoutPram;
import application.showme.LedHelper;
import application.showme.MyMediaPlayerControl;
import application.showme.MySurfaceTextureListener;
import application.showme.PickUpShowMe;
import application.showme.PlayMeShow;
import application.showme.ShowMeGeneralHelper;
import application.showme.ShowMeSound;
import application.showme.ShowMeVideoStream;
import application.showme.TvAdvisorShowMe;
import application.webview.MyTouchListener;
import application.webview.MyWebViewClient;
import application.webview.WebViewJavascriptInterface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.instacart.library.truetime.TrueTime;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import mqtt.MqttMessageHandler;

import networking.TcpCommunicator;
import networking.TcpDiscovery;
import networking.UdpDiscovery;

import elraRa.PhilipsEPDHelper;
import elraRa.PhilipsHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import videoSync.TrueTimeInitializer;

/**
 * One live instance is published through the static instance field so services and helpers can
 * reach it with getInst(). It is also the target of PlaylistController for both item and video
 * callbacks, so those callbacks arrive here and switch the views.
 */
public class CampaignActivity extends Activity implements ShowMeActivityInterface, PlaylistControllerCallbackInterface, PlaylistControllerVideoCallbackInterface
{
    public FrameLayout main_framelayout;
    /**
     * Filled by getScreenDimensions from the default display size. They are used to decode images
     * at screen size, to size default content and to build full-screen layout params after an
     * external interaction ends.
     */
    public int MeasuredHeight, MeasuredWidth;
    public Campaign activeCampaign;
    public Surface surface;
    Button UnlockBtn, CancelUnlockBtn, GooglePlusBtn, YoutubeBtn, FacebookBtn, TwitterBtn, EshopBtn, WebPageBtn;
    private final TrueTimeHandler trueTimeHandler = new TrueTimeHandler();
    TextView versionText, userNameTextView, errorText, noMediaTxt;
    EditText PassBox;
    public EditText navAddress;
    ImageButton GoHomeBtn, SocialMeBtn, wakeUpBtn;
    ImageView navGo, navBack, navForward, navHome, overlayImg;
    LinearLayout webViewNavLayout, btn_linear, btn_linear1, UnlockLayout, GreyBgd, webViewLayout, social_layout, linear_image;
    RelativeLayout progressBarLayout, sleep_layout;
    public WebView webView;
    NotificationsReciever notificationsReciever;
    FrameLayout main_relativeLayout;
    LinearLayout loadingGrayLayout;
    ProgressBar loadingGrayLayoutProgBar;
    public LinearLayout tvAdvBorder;
    MediaController.MediaPlayerControl mediaPlayerControl;
    /**
     * Per-item durations in milliseconds for the NTP sync queue, in queue order, with
     * totalPlaylistMillis as their sum. checkVideoPosition and afterTrueTimeInit walk these
     * running sums to find which item and offset a given moment falls on.
     */
    public long[] VideoDurationsList;
    public PlayerView playerView;
    public TextureView textureView;
    DefaultDataSourceFactory dataSourceFactory;
    public MediaPlayer mediaPlayer;
    /**
     * TrueTime milliseconds at which the sync was last anchored in afterTrueTimeInit.
     * trueTimeRunnable restarts TrueTime once more than an hour has passed since this moment.
     */
    private long TrueTimeInitMoment;
    Thread TrueTimeThread;
    /**
     * Lead time added to the current TrueTime to get the moment playback restarts after a re-seek.
     * The player is paused and seeked first, and then play is scheduled for that moment.
     */
    private static final long MomentToJoinOffset = 4000L;
    /**
     * Also used as the longest gap allowed between successive corner taps in unlockPattern. A tap
     * that comes 3000 ms or more after the previous one clears the pattern.
     */
    public static int LONG_PRESS_TIME = 3000;
    public Runnable longPressed;
    public Handler longPressedhandler;
    public ImageView imageView;
    /**
     * Extra key and value that NotificationsReciever checks. A broadcast on
     * CAMPAIGN_ACTIVITY_NOTIFICATIONS_ACTION whose extra equals RESTART_SHOW recreates the
     * activity.
     */
    public static String MSG_TO_CAMPAIGN_ACTIVITY = "MSG_TO_CAMPAIGN_ACTIVITY";
    public static String restart_show_message = "RESTART_SHOW";

    public static String CAMPAIGN_ACTIVITY_NOTIFICATIONS_ACTION = "CAMPAIGN_ACTIVITY_NOTIFICATIONS_ACTION";

    /**
     * Set in onCreate and onResume. onDestroy clears it only when it still points at the instance
     * being destroyed, so a newer instance is not lost when an older one finishes later.
     */
    private static CampaignActivity instance;

    public static CampaignActivity getInst() {
        return instance;
    }

    @Override
    public Activity getActivityInstance() {
        return CampaignActivity.getInst();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrlToWebView(String url) {
        // WebView calls must run on the UI thread, so the load is posted there. Callers may then
        // use this method from any thread.
        CampaignActivity.this.runOnUiThread(() -> webView.loadUrl(url));
    }

    @Override
    public boolean getUnlockLayoutVisibility() { return unlockLayoutVisible; }

    /**
     * Scratch results for getShowDetailsForStateLogs. They are fields so the UI-thread lambda can
     * write them.
     */
    boolean getShowResult = false, _forExo = false;
    /**
     * Starts with zero permits, so acquire blocks until the UI-thread lambda releases one. Exactly
     * one permit is released per call, which keeps the count at zero between calls.
     */
    final Semaphore mutex = new Semaphore(0);

    /**
     * Reports whether anything is visibly showing, for state logs. The ExoPlayer check runs on the
     * UI thread, and the caller waits for it on the semaphore. If the caller is already the UI
     * thread, runOnUiThread runs the lambda inline, so the permit is there before acquire and the
     * call does not block. The later checks can only turn the result on. Any single visible
     * source, or being in AskMe, is enough to return true.
     */
    @Override
    public boolean getShowDetailsForStateLogs() {
        getShowResult = false;

        // Visibility and player presence are read on the calling thread, and the lambda only asks
        // whether ExoPlayer is playing.
        _forExo = ExoPlayerManager.getInst() != null && playerView != null && playerView.getVisibility() == View.VISIBLE;
        CampaignActivity.this.runOnUiThread(() -> {
            try {
                if (_forExo && ExoPlayerManager.getInst().isPlaying())
                {
                    getShowResult = true;
                }
                // The permit is released on both the normal and the exception path, so the waiting
                // caller is never left blocked.
                mutex.release();
            } catch (Exception e) {
                mutex.release();
            }
        });
        try{
            mutex.acquire();
        }catch (Exception e)
        {

        }

        if (textureView != null && textureView.getVisibility() == View.VISIBLE && mediaPlayer != null && mediaPlayer.isPlaying())
        {
            getShowResult = true;
        }

        if (imageView != null && imageView.getVisibility() == View.VISIBLE && imageViewHasImage(imageView))
        {
            getShowResult = true;
        }

        if (webView != null && webView.getVisibility() == View.VISIBLE)
        {
            getShowResult = true;
        }

        // AskMe runs in its own activity, so content counts as shown while that flag is set, even
        // though none of this screen's views are visible.
        if (Prefs.getBoolean(PDec.IN_ASKME, false))
        {
            getShowResult = true;
        }

        return getShowResult;
    }

    /**
     * A non-null drawable counts as an image. For a BitmapDrawable the wrapped bitmap must also be
     * non-null, because stopImage clears it by setting a null bitmap.
     */
    private boolean imageViewHasImage(ImageView imageView)
    {
        boolean hasImage = (imageView.getDrawable() != null);
        if (hasImage && (imageView.getDrawable() instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)imageView.getDrawable()).getBitmap() != null;
        }
        return hasImage;
    }

    /**
     * Everything runs on the UI thread. It stops all show content, ends any interaction session,
     * stops the device lock and closes its dialogs, and marks the mode as unlocked. It then brings
     * MainActivity to the front with CLEAR_TOP, which finishes this activity if it sits above
     * MainActivity in the task. sendToLogIn travels as the logout-command extra.
     */
    @Override
    public void goToMain(boolean sendToLogIn) {
        this.runOnUiThread(() -> {
            stopShowMe();

            if (UserInteractiontimer != null) {
                    UserInteractiontimer.cancel();
            }
            if (userInteractionTask != null) {
                    userInteractionTask.cancel();
            }
            InteractionFlag = false;

            ProductMeService.lockDeviceController.stopLock();
            ProductMeService.lockDeviceController.clearCloseDialogs();

            // Alarming is cleared before leaving, because onPauseAsync, which runs when this
            // activity pauses, starts the lock only when Alarming is false and the mode is not
            // unlocked.
            Prefs.setPref("Alarming", false);
            Prefs.setPref("Mode", "Unlocked");

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra(MqttMessageHandler.LOGOUT_COMMAND_INTENT_NAME, sendToLogIn);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    @Override
    public void addVideoProofOfPlay(String videoId) {
        ProofOfPlay.CreateProofOfPlayLog(videoId);
    }

    /**
     * Both the progress bar and its grey backdrop are toggled together on the UI thread, so this
     * method can be called from PlayMe code on any thread.
     */
    @Override
    public void showHideLoaderFromPlayMe(boolean show) {
        if(show) {
            CampaignActivity.this.runOnUiThread(() -> {
                loadingGrayLayoutProgBar.setVisibility(View.VISIBLE);
                loadingGrayLayout.setVisibility(View.VISIBLE);
            });
        }
        else {
            CampaignActivity.this.runOnUiThread(() -> {
                loadingGrayLayoutProgBar.setVisibility(View.GONE);
                loadingGrayLayout.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        CampaignActivity.this.runOnUiThread(() -> overlayImg.setVisibility(visibility));
    }

    @Override
    public void setOverlayLayoutParams(FrameLayout.LayoutParams framePrams) {
        CampaignActivity.this.runOnUiThread(() -> overlayImg.setLayoutParams(framePrams));
    }

    @Override
    public void setOverlayImage(String filePath, int width, int height) {
        CampaignActivity.this.runOnUiThread(() -> overlayImg.setImageBitmap(BitmapHelper.decodeSampledBitmapFromFile(filePath, width, height)));
    }


    /**
     * The campaign name, or an empty string, is passed as the message. While AskMe is active the
     * capture is taken from the AskMe activity instead, because that activity is the one on
     * screen.
     */
    @Override
    public void getScreenShot() {
        String tryMeMessage="";
        if (activeCampaign != null && activeCampaign.Name != null) {
            tryMeMessage = activeCampaign.Name;
        }
        if (!Prefs.getBoolean(PDec.IN_ASKME, false)) {
            ScreenShotHelper.getBitmapFromViewAndSave(this, tryMeMessage);
        } else {
            ScreenShotHelper.getBitmapFromViewAndSave(AskMeActivity.getInst(), tryMeMessage);
        }
    }

    /**
     * Setup order matters. Window attributes and requestWindowFeature come before setContentView,
     * views are looked up before listeners and WebView settings use them, and the playlist
     * controller exists before anything can call back into it. initUIAsync only builds the load
     * pipeline, and the campaign is actually loaded when start subscribes to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Returns null when no strip window size applies, and in that case the default window
            // attributes stay.
            WindowManager.LayoutParams layoutParams = PmHelper.getWindowSizeForStrip(this);
            if (layoutParams != null) {
                this.getWindow().setAttributes(layoutParams);
            }

            // requestWindowFeature has to run before setContentView, because Android throws once
            // content has been set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            setContentView(R.layout.activity_campaign);

            // One factory is shared by every ProgressiveMediaSource built in this activity.
            dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "productme"));

            playlistController = new PlaylistController(this, this);
            asyncTaskHandler = new AsyncTaskHandler();
            unlockPatternCornersList = new ArrayList<>();
            instance = this;

            getViewsOfActivity();
            setOnViewsFunctions();
            setWebViewSettings();

            // longPressed opens the unlock popup. onKeyUp removes it from this handler when the
            // back key is released.
            longPressedhandler = new Handler();
            longPressed = this::showUnlock;
            // On the EPD model a periodic white refresh is started once per activity creation.
            if (Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false)) {
                PhilipsEPDHelper.startPeriodicWhiteRefresh();
            }
            // This builds a cold observable only. Nothing loads until callUIAsync subscribes from
            // start.
            initUIAsync();
    }

    /**
     * Binds every view field used later. setPlayerViewId picks one of two player views from a
     * preference, so it is also called again from onNewIntent.
     */
    private void getViewsOfActivity() {
        imageView = findViewById(R.id.imageView_campaignPage);
        webView = findViewById(R.id.webView_campaignPage);
        webViewLayout = findViewById(R.id.webViewLayout_campaignPage);
        main_relativeLayout = findViewById(R.id.main_relativeLayout_campaignPage);
        progressBarLayout = findViewById(R.id.progressBarLayout_campaignPage);
        overlayImg = findViewById(R.id.overlayImg_campaignPage);
        loadingGrayLayout = findViewById(R.id.loadingGrayLayout_campaignPage);
        loadingGrayLayoutProgBar = findViewById(R.id.loadingGrayLayoutProgBar_campaignPage);
        sleep_layout = findViewById(R.id.SleepLayout_campaignPage);
        wakeUpBtn = findViewById(R.id.WakeUpBtn_campaignPage);
        PassBox = findViewById(R.id.PassBox_campaignPage);
        UnlockLayout = findViewById(R.id.UnlockLayout_campaignPage);
        GreyBgd = findViewById(R.id.GreyBgd_campaignPage);
        versionText = findViewById(R.id.versionText_campaignPage);
        userNameTextView = findViewById(R.id.userNameTextView_campaignPage);
        UnlockBtn = findViewById(R.id.UnlockBtn_campaignPage);
        CancelUnlockBtn = findViewById(R.id.closeUnlockBtn_campaignPage);
        textureView = findViewById(R.id.textureView_campaignPage);
        linear_image = findViewById(R.id.linear_image_campaignPage);
        setPlayerViewId();
        tvAdvBorder = findViewById(R.id.tvAdvBorder_campaignPage);
        errorText = findViewById(R.id.errorText_campaignPage);
        btn_linear = findViewById(R.id.btn_linear_campaignPage);
        btn_linear1 = findViewById(R.id.btn_linear1_campaignPage);
        main_framelayout = findViewById(R.id.main_framelayout_campaignPage);
        GoHomeBtn = findViewById(R.id.GoHomeBtn_campaignPage);
        SocialMeBtn = findViewById(R.id.SocialmeBtn_campaignPage);
        social_layout = findViewById(R.id.social_layout_campaignPage);
        FacebookBtn = findViewById(R.id.FacebookBtn_campaignPage);
        YoutubeBtn = findViewById(R.id.YoutubeBtn_campaignPage);
        TwitterBtn = findViewById(R.id.TwitterBtn_campaignPage);
        GooglePlusBtn = findViewById(R.id.GooglePlusBtn_campaignPage);
        WebPageBtn = findViewById(R.id.WebPageBtn_campaignPage);
        EshopBtn = findViewById(R.id.EshopBtn_campaignPage);
        webViewNavLayout = findViewById(R.id.webViewNavLayout_campaignPage);
        navAddress = findViewById(R.id.navAddress_campaignPage);
        navGo = findViewById(R.id.navGo_campaignPage);
        navBack = findViewById(R.id.navBack_campaignPage);
        navForward = findViewById(R.id.navForward_campaignPage);
        navHome = findViewById(R.id.navHome_campaignPage);
        noMediaTxt = findViewById(R.id.noMediaMsg_campaignPage);
    }

    /**
     * Wires touch and click handlers. The swipe listener on the main layout receives touches that
     * the WebView's own touch listener does not handle.
     */
    private void setOnViewsFunctions() {
        webView.setWebViewClient(new MyWebViewClient());
        webView.setOnTouchListener(new MyTouchListener());

        main_relativeLayout.setOnTouchListener(new CampaignActivityOnSwipe( CampaignActivity.this) {});

        UnlockBtn.setOnClickListener(c -> Unlock());
        CancelUnlockBtn.setOnClickListener(c -> HideUnlock());
        // Tapping the button row starts or extends an interaction session and shows the buttons.
        btn_linear1.setOnClickListener(c -> UserInteraction(false));
        GoHomeBtn.setOnClickListener(c -> executeGoHome());
        SocialMeBtn.setOnClickListener(c -> SocialMeBtnClick());
        navGo.setOnClickListener(v -> openUrlInternal(navAddress.getText().toString()));
        navBack.setOnClickListener(v -> webViewGoBack());
        // Going forward is only tried when the WebView has forward history. Otherwise the tap does
        // nothing.
        navForward.setOnClickListener(v -> { if (webView.canGoForward()) { webView.goForward(); } });
        navHome.setOnClickListener(v -> showFirstPage());
        wakeUpBtn.setOnClickListener(c ->wakeUp());
    }

    /**
     * Configures the shared WebView once. loadWebView and openUrlInternal later replace the chrome
     * client, and the other settings made here stay in force.
     */
    private void setWebViewSettings() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                    // Every resource a page asks for, such as camera or microphone, is granted
                    // without a prompt.
                    request.grant(request.getResources());
            }
        });

        //hardware layer on KitKat and newer, software layer before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The hardware layer is used on KitKat and newer, and the software layer on older
            // releases.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // With no caching, each load fetches fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //No caching at all
        webView.setInitialScale(1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // HTML5 API flags
        webView.getSettings().setDatabaseEnabled(true);
        // DOM storage and the database API stay on for pages that keep local state.
        webView.getSettings().setDomStorageEnabled(true);
        //database path is only set before API 19
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
        }

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs (true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setDisplayZoomControls(true);

        // Page scripts reach the native bridge as window.pmJsLib.
        webView.addJavascriptInterface( new WebViewJavascriptInterface(), "pmJsLib"  );
    }

    /**
     * Reuses the running instance for a new launch. The player view is chosen again in case the
     * surface-type preference changed, and the show is restarted. If the activity had been
     * stopped, onStart follows and runs start again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        setPlayerViewId();
        start();
    }

    /**
     * Shared by onStart and onNewIntent. It ends any interaction session and stops the lock. If
     * the device is not in sleep mode it keeps the screen on over the keyguard, rebuilds the video
     * players and reloads the campaign. Otherwise it goes straight to the sleep layout.
     */
    private void start() {
        if (UserInteractiontimer != null) {
            UserInteractiontimer.cancel();
        }
        if (userInteractionTask != null) {
            userInteractionTask.cancel();
        }
        InteractionFlag = false;
        ProductMeService.lockDeviceController.stopLock();

        if (!Prefs.getBoolean(PDec.SLEEPING, false)) {
            // These flags keep the screen on, dismiss the keyguard, show over the lock screen and
            // turn the screen on while this window is visible.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            initVideoViews();
            callUIAsync();
        } else {
            Go2Sleep();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        start();
    }

    /**
     * Called each time the activity returns. The lock is stopped and the instance republished
     * before the saved brightness, volume and mute are applied again. A stored value of -1 means
     * nothing was saved, so that setting is skipped.
     */
    @Override
    protected void onResume() {

        ProductMeService.lockDeviceController.stopLock();
        instance = this;

        if (Prefs.getInt(PDec.LAST_BRIGHTNESS_FOR_SHOWME, -1) >= 0) {
            applyBrightness();
        }

        if (Prefs.getInt(PDec.VOLUME_LEVEL, -1) >= 0) {
            PmHelper.setVolume(Prefs.getInt(PDec.VOLUME_LEVEL, -1));
        }

        if (Prefs.getBoolean(PDec.MUTE_STATUS, false)) {
            PmHelper.setMute(true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // TCP listening and all content stop right away on the UI thread. The lock decision and
        // screen wake then run in the background.
        super.onPause();

        TcpCommunicator.getInstance().stopListen();
        stopShowMe();
        onPauseAsync();
    }

    /**
     * Runs in the background. Unless the mode is unlocked or an alarm is active, it opens a new
     * try-me session (not under full device lock), hides web and image content and starts the
     * device lock. It then wakes the display if it was off and the device is not in sleep mode,
     * and cancels the campaign alarms.
     */
    private void onPauseAsync() {
        Callable<Boolean> runnableCallback = () -> {
            // Screen state is read once at the start, before the lock is started, and that reading
            // decides the wake step below.
            boolean screenOn = PmHelper.isScreenOn(MyApplication.getAppCntx());
            if (!PDec.Mode.isUnlocked() && !Prefs.getBoolean("Alarming", false)) {
                if (!Prefs.getBoolean(PDec.FULL_DEVICE_LOCK, false)) {
                    TryMeSession.startNewTryMeSession();
                }
                if (webView.getVisibility() == View.VISIBLE) {
                    CampaignActivity.this.runOnUiThread(this::stopHtml);
                }
                if (imageView.getVisibility() == View.VISIBLE) {
                    CampaignActivity.this.runOnUiThread(() -> imageView.setVisibility(View.GONE));
                }
                ProductMeService.lockDeviceController.startLock(CampaignActivity.getInst(), null);
            }
            if (!screenOn && !Prefs.getBoolean(PDec.SLEEPING, false)) {
                PowerManager pm = (PowerManager)MyApplication.getAppCntx().getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP makes acquire turn the display on. The tag string has no
                // effect on behaviour here.
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                //acquire will turn on the display
                wl.acquire();
                //release lets the screen go back to sleep after its timeout
                wl.release();
            }
            CampaignsHelper.cancelCampaignAlarms(MyApplication.getAppCntx());

            return true;
        };

        // The result and error callbacks do nothing. The completion callback stops the handler's
        // task, so each pause runs one short task.
        asyncTaskHandler.startAsyncTask(runnableCallback, s -> {}, excep -> {}, () ->asyncTaskHandler.stopAsyncTask());
    }

    /**
     * Playback and the MediaPlayer are released first. Unregistering a receiver that was never
     * registered throws IllegalArgumentException, so each unregister is wrapped and failures are
     * ignored.
     */
    @Override
    protected void onDestroy() {
        stopShowMe();
        releaseMediaPlayer();

        try {
            unregisterReceiver(notificationsReciever);
            notificationsReciever = null;
        } catch (IllegalArgumentException e) {
        }

        try {
            // The TvAdvisor receiver may never have been registered by this run, so any exception
            // is ignored.
            unregisterReceiver(TvAdvisorShowMe.getInst().bltFoundReceiver);
        } catch (Exception e) {
        }

        try {
            if (PickUpShowMe.getInst().gyroscopeSensor != null) {
                PickUpShowMe.getInst().sensorService.unregisterListener(PickUpShowMe.getInst().mySensorEventListener);
            }
        } catch (Exception e) {
        }

        // asyncTaskHandler becomes null here, so nothing may start async tasks after destroy.
        stopAsyncTaskHandler();

        if (this == instance) {
            instance = null;
        }
        stopTrueTime();
        barcodeScannerService.onDestroy();
        super.onDestroy();
    }

    private void stopAsyncTaskHandler() {
        if (asyncTaskHandler != null) {
            asyncTaskHandler.stopAsyncTask();
            asyncTaskHandler = null;
        }
    }

    /**
     * Holds the handler for pause and configuration-change background work. It is created in
     * onCreate and set to null in onDestroy.
     */
    AsyncTaskHandler asyncTaskHandler = null;
    public PlaylistController playlistController = null;
    Observable<Object> uiAsyncObservable = null;
    /**
     * True while the sync thread builds the ExoPlayer queue. checkVideoPosition returns early
     * during that time, because the duration table is only half filled.
     */
    boolean prepareVideoSyncRunning = false;

    /**
     * runUIAsync runs on an IO thread, and its result, completion and errors are delivered on the
     * main thread. A null campaign is still passed through onNext, so activeCampaign becomes null
     * and afterUiAsync then shows the no-media text.
     */
    private void initUIAsync() {
        uiAsyncObservable = Observable.create(subscriber -> {
            subscriber.onNext(runUIAsync());
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every subscribe runs runUIAsync again, because the observable is cold. Each start therefore
     * reloads the campaign from storage.
     */
    private void callUIAsync() {
        progressBarLayout.setVisibility(View.VISIBLE);
        uiAsyncObservable.subscribe(result -> {
            activeCampaign = ((Campaign) result);
        }, error -> {
            progressBarLayout.setVisibility(View.GONE);
            noMediaToShow();
        }, () -> {
            progressBarLayout.setVisibility(View.GONE);
            afterUiAsync();
        });
    }

    /**
     * Loads and prepares the campaign on a background thread. It resets the HTML state, cancels
     * alarms, turns on Wi-Fi when auto-connect is allowed, refreshes the blocked packages, sets
     * show mode, orientation and screen size, and picks a campaign. It then builds the sound,
     * playlist, stream and pick-up state for that campaign. Returns null when no campaigns are
     * stored.
     */
    private Campaign runUIAsync(){
        htmlLoaded = false;
        htmlLoadedError = false;
        htmlLoadedSuccessfully = false;

        CampaignsHelper.cancelCampaignAlarms(getBaseContext());
        
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled() && Prefs.getBoolean(PDec.INTERNET_AUTO_CONNECT, true)) {
            PmHelper.enableWifi(wifi);
        }

        ProductMeService.lockDeviceController.updatePackageNames2Block();
        ShowMeGeneralHelper.clearDevice(getApplicationContext());

        unlockLayoutVisible = false;

        Prefs.setPref("Mode", "Show");
        Prefs.setPref(PDec.IN_ASKME, false);

        setOrientation();
        getScreenDimensions();
        autoHideButtons = Prefs.getBoolean(PDec.BTNS_AUTO_HIDE, false);

        try {
            // The screen-off timeout is the return time plus 5000 ms. For example the default
            // "10000" gives 15000 ms, and after AskMe has stored "45000" it gives 50000 ms. Any
            // failure, such as a non-numeric value, leaves the system setting unchanged.
            int addTime = 5000;     int returnTime = Integer.parseInt(Prefs.getString(PDec.RETURN_TIME, "10000"));   int newTime = returnTime + addTime;
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, newTime);
        } catch (Exception var2) {
        }

        ArrayList<Campaign> campaigns = CampaignRepository.getAll();

        // An empty repository yields null, which afterUiAsync turns into the no-media text.
        if (campaigns.isEmpty()) {

            return null;
        }

        // getScreenDimensions has already run above, so loadMyData receives the current screen
        // height.
        Campaign campaign = CampaignsHelper.loadCampaigns(campaigns, getBaseContext());
        campaign.loadMyData(getApplicationContext(), MeasuredHeight);

        if (campaign.hasSound()) {
            ShowMeSound.getInst().init(campaign.SoundPlaylist, campaign.Playlists);
        }
        int startItemIndex = AdPointHeper.getPlaylistStartItemIndex(campaign.FirstPage.Playlist);

        // Global sync needs both the campaign's NTP flag and a first-page playlist that passes
        // isPlaylistSuitedForSync. When it holds, showFirstPage runs startOnlyVideoSync instead of
        // the playlist controller.
        playsGlobalSync = campaign.ContentSettings._NtpVideoSync && campaign.FirstPage.Playlist.isPlaylistSuitedForSync();
        // Subtracted from TrueTime before the modulo in checkVideoPosition and afterTrueTimeInit,
        // which moves the cycle's zero point by this many milliseconds.
        globalSyncOffset = AdPointHeper.getPlaylistStartItemMillis(campaign.FirstPage.Playlist);
        // The controller loops the first page and starts at the index computed above. It is told
        // whether NTP sync applies so it can choose how to drive video.
        playlistController.init(
                campaign.FirstPage.Playlist,
                campaign.Playlists,
                new PlaylistControllerOptions.Builder()
                        .setLoop(true)
                        .setNtpSync(campaign.ContentSettings._NtpVideoSync)
                        .setInitialIndex(startItemIndex)
                        .build()
                );

        ShowMeGeneralHelper.setupDefaultContentDimensions(campaign, MeasuredHeight, MeasuredWidth);

        ShowMeVideoStream.getInst().init(campaign);
        PickUpShowMe.getInst().initPickUp(campaign);

        // The receiver is registered once and reused on later reloads. onDestroy unregisters it
        // and clears the field.
        if (notificationsReciever == null) {
            notificationsReciever = new NotificationsReciever();
            IntentFilter filter = new IntentFilter();
            filter.addAction(CAMPAIGN_ACTIVITY_NOTIFICATIONS_ACTION);
            registerReceiver(notificationsReciever, filter);
        }

        // Both flags are reset on every load. They turn on again only on a device where
        // PmHelper.isJalroLia holds.
        isStreamSlave = false;
        playStream = false;

        if(PmHelper.isJalroLia()){
            isStreamSlave = campaign.ContentSettings._IsStreamSlave;

            String STREAM_SERVER_IP = Prefs.getString(PDec.STREAM_SERVER_IP, "");

            if (!STREAM_SERVER_IP.isEmpty()) {
                boolean isServerAlive = false;

                try{
                    // The stream server gets a 2000 ms reachability probe. Any exception, such as
                    // an unresolvable host, leaves it treated as down, so playStream stays false.
                    isServerAlive = InetAddress.getByName(STREAM_SERVER_IP).isReachable(2000);
                } catch (Exception e) {}

                if(isServerAlive){
                    playStream = true;
                }
            }
        }

        // _TryMeTime must parse as a long. A parse failure throws here, and the error path in
        // callUIAsync shows the no-media text.
        TryMeSession.finishNewTryMeSession(Long.parseLong(campaign.ContentSettings._TryMeTime));
        return campaign;
    }

    /**
     * When the texture-surface preference is true, which is the default, the texture-based player
     * view is used. Otherwise the surface-based one is used. Lookup errors leave the previous view
     * in place.
     */
    private void setPlayerViewId() {
        try {
            PlayerView exoPlayerView;
            if (Prefs.getBoolean(PDec.USER_TEXTURE_SURFACE_TYPE_FOR_EXO_PLAYER, true)) {
                exoPlayerView = findViewById(R.id.exo_player_texture_view_campaignPage);
            } else {
                exoPlayerView = findViewById(R.id.exo_player_view_campaignPage);
            }

            if (playerView==null || playerView != exoPlayerView) {
                playerView = exoPlayerView;
            }
        } catch (Exception e) {}
    }

    //#region video sync ntp
    public void handleNtpVideoSync(Playlist playlist) {
        // Global-sync entry point. The whole playlist is handed to startOnlyVideoSync, which
        // builds the queue from its items.
        startOnlyVideoSync(playlist.PlaylistItems);
    }

    /**
     * Items without a video path return null and are left out of the sync queue. The tag carries
     * the item name and the media id carries the item id.
     */
    private MediaItem createVideoSyncMediaItem(PlaylistItem currentPlaylistItem) {
        String item = currentPlaylistItem.getVideoFilePath();

        if ((item == null) || item.isEmpty()) {
            return null;
        }

        return new MediaItem.Builder()
                .setUri(Uri.parse(currentPlaylistItem.getVideoFilePath()))
                .setTag(currentPlaylistItem.Name)
                .setMediaId(currentPlaylistItem.getID())
                .build();
    }

    /**
     * The array is sized for every item. Items skipped for lacking a path leave zero entries at
     * the end, which add nothing to the running sums, so both lookups stop before reaching them.
     */
    private void initializeVideoSyncParams(int playlistSize) {
        totalPlaylistMillis = 0L;
        VideoDurationsList = new long[playlistSize];
    }

    /**
     * pos counts only items that were actually queued, so array slots line up with queue indices.
     */
    private void updateVideoSyncParams(long durationOfMedia, int pos) {
        totalPlaylistMillis += durationOfMedia;
        VideoDurationsList[pos] = durationOfMedia;
    }

    /**
     * A background thread builds one concatenated ExoPlayer source from the playlist, records each
     * item's duration and hands the source to the player on the UI thread. Playback then starts
     * with repeat-all. The TrueTime loop is started at once in parallel, and it either checks the
     * position right away or keeps retrying until TrueTime is ready.
     */
    private void startOnlyVideoSync(ArrayList<PlaylistItem> itemList) {
        try {
            Thread thread = new Thread(() -> {
                prepareVideoSyncRunning = true;

                // An empty playlist shows the error text and clears the running flag, so later
                // position checks are not blocked.
                if (itemList.isEmpty()) {
                    CampaignActivity.this.runOnUiThread(() -> errorText.setVisibility(View.VISIBLE));
                    prepareVideoSyncRunning = false;
                    return;
                }
                initializeVideoSyncParams(itemList.size());

                ConcatenatingMediaSource source = new ConcatenatingMediaSource();

                int pos = 0;
                for (PlaylistItem item : itemList) {
                    MediaItem mediaItem = createVideoSyncMediaItem(item);
                    if (mediaItem == null) {
                        continue;
                    }

                    source.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem));

                    updateVideoSyncParams(item.getDurationOrDefault(), pos++);
                }
                // Both the source assignment and prepare are posted to the UI thread in that
                // order, and the UI queue runs them first in, first out, so the source is in place
                // before prepare.
                setExoPlayerMediaSource(source);

                prepareAndStartExoForVideoSync();
                // The flag is cleared once the posts are queued, which can be before the UI thread
                // has run them.
                prepareVideoSyncRunning = false;

                // If TrueTime is already up, the first alignment happens now. Otherwise
                // trueTimeRunnable performs it once initialisation succeeds.
                CampaignActivity.this.runOnUiThread(() -> {
                    if (TrueTime.isInitialized()) {
                        checkVideoPosition();
                    }
                });
            });
            thread.start();

            // Any earlier TrueTime loop is stopped first, so only one loop runs.
            startTrueTimeThread();
        } catch (Exception e) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * prepare, repeat-all and play run together on the UI thread, so the whole queue loops without
     * gaps.
     */
    private void prepareAndStartExoForVideoSync() {
        CampaignActivity.this.runOnUiThread(() -> {
            ExoPlayerManager.getInst().prepare();
            ExoPlayerManager.getInst().setRepeatMode(Player.REPEAT_MODE_ALL);
            ExoPlayerManager.getInst().play();
        });
    }

    private void setExoPlayerMediaSource(ConcatenatingMediaSource source) {
        CampaignActivity.this.runOnUiThread(() -> ExoPlayerManager.getInst().setMediaSource(source));
    }

    //region TrueTime handler
    final private long STREAM_SLAVE_TIMER_INTERVAL = 30000L;
    /**
     * Period, in milliseconds, of the stream server reachability check scheduled by
     * StartStreamListener. isStreamSlave comes from the campaign, playStream records that the
     * server answered at load time, and playingStream turns true when stream playback begins.
     */
    TimerTask streamSlaveIntervalTask;
    Timer streamSlaveIntervalTimer;
    boolean playStream, isStreamSlave, playingStream;

    long totalPlaylistMillis;
    boolean autoHideButtons = false;   //autohide btns after interaction

    /**
     * Chooses the MediaPlayer-on-TextureView path when true and ExoPlayer when false.
     * initVideoTextureView sets it to false.
     */
    boolean useTextureView4Video;
    /**
     * Set once setViewsDimensions has run. The MediaPlayer size-change listener reapplies
     * dimensions only while it is false.
     */
    public boolean videoSizeSetupDone;

    /**
     * The first failed pass keeps the saved working server. Later failed passes clear it, so
     * executeTrueTimeTask moves on to the next server.
     */
    boolean trueTimeFirstTime = true;
    /**
     * Created while the activity is constructed on the main thread, so reposted runs of
     * trueTimeRunnable happen on the main thread.
     */
    Handler trueTimeHandlerOld = new Handler();
    String currentNtp = "";
    /**
     * The first pass runs on TrueTimeThread, and later passes are posted through
     * trueTimeHandlerOld. Once TrueTime is ready, it saves the server if none was saved,
     * re-anchors after an hour and checks drift every 30 s. Until then it tries the next server
     * and retries after 16 s during the first round of servers, and after 120 s once the last
     * server in the list has been tried.
     */
    Runnable trueTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (TrueTime.isInitialized()) {
                if (Prefs.getString(PDec.LAST_WORKING_NTP_SERVER, "").isEmpty()) {
                    Prefs.setPref(PDec.LAST_WORKING_NTP_SERVER, currentNtp);
                }

                // 1000 * 60 * 60 is 3,600,000 ms, measured from the anchor set in
                // afterTrueTimeInit.
                if ((TrueTime.now().getTime() - TrueTimeInitMoment) > (1000 * 60 * 60)) //sync again every 1 hour
                {
                    RestartTruTime();
                }
                checkVideoPosition();
                trueTimeHandlerOld.postDelayed(this, 30000L);
            } else {
                if (trueTimeFirstTime){
                    trueTimeFirstTime = false;
                } else {
                    Prefs.setPref(PDec.LAST_WORKING_NTP_SERVER, "");
                }
                executeTrueTimeTask();
                // firstTryToSync stays true until executeTrueTimeTask reaches the last server in
                // the list, or RestartTruTime sets it again.
                if (firstTryToSync){
                    trueTimeHandlerOld.postDelayed(this, 16000L);
                } else {
                    trueTimeHandlerOld.postDelayed(this, 120000L);
                }
            }
        }
    };

    /**
     * Stops any previous loop first. The new thread runs trueTimeRunnable once, and after that it
     * keeps itself going through handler posts.
     */
    private void startTrueTimeThread() {
        stopTrueTime();
        TrueTimeThread = new Thread(trueTimeRunnable);
        TrueTimeThread.start();
    }

    /**
     * Removes any queued rerun of trueTimeRunnable and interrupts the starting thread. The
     * first-time flag is reset so the next start does not clear the saved server on its first
     * failure.
     */
    private void stopTrueTime() {
        trueTimeFirstTime = true;
        if (trueTimeHandlerOld != null) {
            try {
                trueTimeHandlerOld.removeCallbacks(trueTimeRunnable);
            } catch (Exception e) {
            }
        }
        if (TrueTimeThread != null) {
            try {
                TrueTimeThread.interrupt();
                TrueTimeThread = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets resync so the next afterTrueTimeInit re-anchors TrueTimeInitMoment, and sets
     * firstTryToSync so failures are retried on the short 16 s delay.
     */
    public void RestartTruTime() {
        firstTryToSync = true;
        resync = true;
        executeTrueTimeTask();
    }

    /**
     * Chooses the NTP server and starts TrueTime with it. A saved working server wins. Otherwise
     * the current one advances by one in the list and wraps to the start. Example: the stored list
     * [a, b] gets the fallback host f appended to give [a, b, f]. With nothing saved and no
     * current server it picks a, then b after a failure, then f, and reaching the last entry
     * clears firstTryToSync. After f it wraps back to a.
     */
    private void executeTrueTimeTask() {
        String lastWorkingServer = Prefs.getString(PDec.LAST_WORKING_NTP_SERVER, "");

        ArrayList<String> NtpList = new ArrayList<>();

        String NtpServers = Prefs.getString(PDec.NTP_SERVERS, "");

        // With no stored list, the fallback host is the only server.
        if(NtpServers == null || NtpServers.isEmpty()){
            NtpList.add("time.google.com");
        }else{
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();

            // The preference holds a JSON array of host names. The fallback host is appended if
            // missing, so the list is never empty.
            NtpList = new Gson().fromJson(NtpServers, listType);

            if(!NtpList.contains("time.google.com")){
                NtpList.add("time.google.com");
            }
        }

        if (!lastWorkingServer.isEmpty() && NtpList.contains(lastWorkingServer))
        {
            currentNtp = lastWorkingServer;
        } else if (!currentNtp.isEmpty() && NtpList.contains(currentNtp))
        {
            if (NtpList.indexOf(currentNtp) < (NtpList.size() - 1)) {
                int index = (NtpList.indexOf(currentNtp) + 1);
                currentNtp = NtpList.get(index);
                if (index == (NtpList.size() - 1)) {
                    firstTryToSync = false;
                }
            } else {
                currentNtp = NtpList.get(0);
            }
        } else {
            currentNtp = NtpList.get(0);
        }
        Log.d("NTP pool debug: ", "executeTrueTimeTask: with server " +
                currentNtp + " Pref value is " + lastWorkingServer);
        // Starts TrueTime with the chosen server. Success is seen later through
        // TrueTime.isInitialized in trueTimeRunnable.
        TrueTimeInitializer.init(CampaignActivity.this.currentNtp);
    }

    /**
     * Works out where the sync queue should be at the current TrueTime and re-aligns when the
     * player's position within the current item differs by more than 350 ms. Example: durations
     * [10000, 20000] make a 30000 ms cycle. If the elapsed time mod 30000 is 17000, the first
     * running sum 10000 is passed and the second, 30000, is above it, so remaining is 13000 and
     * the expected offset is 20000 - 13000 = 7000. A player at 7500 differs by 500 and triggers
     * afterTrueTimeInit.
     */
    private void checkVideoPosition() {
        if (prepareVideoSyncRunning || totalPlaylistMillis == 0L) {
            return;
        }

        long[] videoPosition = new long[]{0L};
        // The player must be read on the UI thread. When this runs on the main thread the lambda
        // runs inline and the latch is already counted down, so await does not block.
        CountDownLatch positionLatch = new CountDownLatch(1);
        CampaignActivity.this.runOnUiThread(() -> {
            try {
                videoPosition[0] = ExoPlayerManager.getInst().getContentPosition();
            } finally {
                positionLatch.countDown();
            }
        });
        try {
            positionLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }

        long elapsedMillis = TrueTime.now().getTime() - globalSyncOffset;
        long modulus = totalPlaylistMillis;

        if (modulus == 0L) {
            return;
        }
        // floorMod keeps the result within [0, total) even when TrueTime is earlier than the
        // offset. For example -2000 mod 30000 gives 28000.
        elapsedMillis = MathHelper.floorMod(elapsedMillis, modulus);

        long pastVideos = 0L;
        for (long video : VideoDurationsList) {
            pastVideos += video;
            if (elapsedMillis < pastVideos) {
                long remaining = pastVideos - elapsedMillis;
                remaining = video - remaining;
                if (StrictMath.abs(videoPosition[0] - remaining) > 350L) {
                    afterTrueTimeInit();
                }
                break;
            }
        }
    }

    long MomentToJoin = 0L;
    public int videoCounter = 0;
    private boolean resync = true;
    private boolean firstTryToSync = true;
    public boolean playsGlobalSync = false;
    private long globalSyncOffset = 0L;
    /**
     * Picks a join moment 4000 ms ahead, finds the queue item and offset that moment falls on,
     * then pauses, seeks there and schedules play for that exact moment. Example: durations
     * [10000, 20000] with the join moment mod 30000 equal to 8000 give item 0 at 10000 - (10000 -
     * 8000) = 8000 ms. Any exception, such as a zero cycle length in floorMod, is swallowed.
     */
    public void afterTrueTimeInit() {
        try
        {
            // The anchor moves only on the first join or after a resync, so the hourly check
            // counts from the last real re-anchor, not from each drift correction.
            if (MomentToJoin == 0L || resync)
            {
                TrueTimeInitMoment = TrueTime.now().getTime();
                resync = false;
            }
            MomentToJoin = TrueTime.now().getTime() + MomentToJoinOffset;

            long elapsedMillis = MathHelper.floorMod(MomentToJoin - globalSyncOffset, totalPlaylistMillis);
            long updatedElapsedMillis = 0L;
            // This local counter shadows the field. The field is written only when a matching item
            // is found, so the UI lambda seeks to that index.
            int videoCounter = 0;
            long myVideoPlayBackPoint;
            for (long vidDuration : VideoDurationsList) {
                updatedElapsedMillis += vidDuration;
                if (elapsedMillis < updatedElapsedMillis) {
                    this.videoCounter = videoCounter;
                    myVideoPlayBackPoint = vidDuration;
                    myVideoPlayBackPoint = myVideoPlayBackPoint - (updatedElapsedMillis - elapsedMillis);
                    long finalMyVideoPlayBackPoint = myVideoPlayBackPoint;
                    CampaignActivity.this.runOnUiThread(() -> {
                        ExoPlayerManager.getInst().pause();
                        ExoPlayerManager.getInst().seekTo(this.videoCounter, finalMyVideoPlayBackPoint);
                        schedulePlay(MomentToJoin);
                    });
                    break;
                }
                videoCounter++;
            }
        }catch (Exception e){}
    }

    /**
     * Bound to the main looper. Any message resumes ExoPlayer. checkVideoBatchPosition sends what
     * = 1 with a 4000 ms delay, and playVideosWithExoPlayer checks for that pending message before
     * starting playback itself.
     */
    Handler ntpSyncResumePlaybackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ExoPlayerManager.getInst().play();
        }
    };

    /**
     * The delay is the join moment minus the current TrueTime. For example a moment set 4000 ms
     * ahead, reached after 15 ms of seek work, gives a 3985 ms delay. A moment already passed
     * plays at once. The handler belongs to the calling thread, which is the UI thread in
     * afterTrueTimeInit.
     */
    private void schedulePlay(long moment) {

        long delayTime = moment - TrueTime.now().getTime();

        if (delayTime > 0) {
            Handler playHandler = new Handler();
            playHandler.postDelayed(() -> ExoPlayerManager.getInst().play(), delayTime);
        } else {
            ExoPlayerManager.getInst().play();
        }
    }
    //endregion
    private void setOrientation() {
        // Values 0, 1 and -1 are the landscape, portrait and unspecified request codes, so any
        // preference other than landscape or portrait leaves the orientation to the sensor and
        // system.
        String Orientation = Prefs.getString(PDec.ORIENT_PREF, OrientationType.ORIENTATION.AUTO.get());

        PhilipsHelper.setOrientationAsync(Orientation);

        if(Orientation.equals(OrientationType.ORIENTATION.LANDSCAPE.get())) {
            this.setRequestedOrientation(0);
        }else if(Orientation.equals(OrientationType.ORIENTATION.PORTRAIT.get())) {
            this.setRequestedOrientation(1);
        }else {
            this.setRequestedOrientation(-1);
        }
    }

    /**
     * Fills MeasuredWidth and MeasuredHeight from the default display's size, in pixels.
     * runUIAsync and configuration changes call it before content dimensions are worked out.
     */
    public void getScreenDimensions(){
        Point size = null;
        MeasuredWidth = 0;
        MeasuredHeight = 0;
        size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        this.MeasuredWidth = size.x;
        this.MeasuredHeight = size.y;
    }


    //#region views settings
    public void initVideoViews() {
        // Rebuilt on every start, so each show begins with a fresh MediaPlayer and the player view
        // attached again.
        initVideoTextureView();
        initExoPlayer();
    }

    /**
     * Forces the ExoPlayer path and hides the TextureView. It then replaces any earlier
     * MediaPlayer with a new one whose callbacks feed the playlist: completion plays the next
     * item, errors skip ahead or reset for a stream slave, and the prepared callback starts
     * playback.
     */
    private void initVideoTextureView() {
        useTextureView4Video = false;

        if (!useTextureView4Video) {
            CampaignActivity.this.runOnUiThread(() -> textureView.setVisibility(View.GONE));
        }

        CampaignActivity.this.runOnUiThread(() -> textureView.setVisibility(View.GONE));
        textureView.setSurfaceTextureListener(new MySurfaceTextureListener());
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();

        // Dimensions are applied only for a real size, both sides above 0, and only while no setup
        // has been done for the current video.
        mediaPlayer.setOnVideoSizeChangedListener((mp, vidWidth, vidHeight) -> { if (vidWidth>0 && vidHeight>0 && !videoSizeSetupDone) { setViewsDimensions(); } });
        mediaPlayer.setOnCompletionListener(arg0 -> playlistController.playNextItem(false));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (ShowMeVideoStream.getInst().isStreamSlave) {
                mediaPlayer.reset();
            } else {
                onVideoError();
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener, which would advance the playlist a second time.
            return true;
        });
        mediaPlayer.setOnPreparedListener(arg0 -> startMediaPlayerPlayback());
        mediaPlayer.setOnSeekCompleteListener(arg0 -> {
        });

        mediaPlayerControl = new MyMediaPlayerControl();
    }

    /**
     * The shared ExoPlayer is attached to whichever player view setPlayerViewId picked, so the
     * view must be chosen before this runs.
     */
    private void initExoPlayer() {
        playerView.setKeepScreenOn(true);
        playerView.setDrawingCacheEnabled(true);
        ExoPlayerManager.getInst().attachPlayerView(playerView);
    }
    //#endregion
    private void afterUiAsync(){
        // Runs on the main thread once loading finishes. A loaded campaign gets its UI reset,
        // buttons and icons built, TvAdvisor, PickUp, PlayMe and sound set up, views sized, and
        // then its first page started. A null campaign, or a first page without items, shows the
        // no-media text instead.
        if(activeCampaign != null)
        {
            noMediaTxt.setVisibility(View.GONE);

            enableWebViewNavBar("0");
            navAddress.setText("");
            errorText.setVisibility(View.GONE);
            tvAdvBorder.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);

            HideUnlock();
            HideSocialBtns();

            setupBtnsAndImgUis();

            TvAdvisorShowMe.getInst().checkForActiveTvAdvisor(activeCampaign);

            PickUpShowMe.getInst().setUpPickUp(activeCampaign);

            PlayMeShow.getInst().setUpPlayMe(activeCampaign);

            enableButtons();

            if (activeCampaign.hasSound()) {
                ShowMeSound.getInst().start();
            }

            setViewsDimensions();

            if(     activeCampaign.FirstPage == null ||
                    activeCampaign.FirstPage.Playlist == null ||
                    activeCampaign.FirstPage.Playlist.PlaylistItems == null ||
                    activeCampaign.FirstPage.Playlist.PlaylistItems.isEmpty()
                ){
                noMediaToShow();
            }else{
                // The overlay starts after the first page so it sits over content that is already
                // showing.
                showFirstPage();
                startOverlay();
            }
        }else{
            noMediaToShow();
        }
    }

    /**
     * Stretching images is optional. The try-me and social buttons share the campaign gradient,
     * and an icon replaces the default image only when one is set.
     */
    private void setupBtnsAndImgUis() {
        if (Prefs.getBoolean(PDec.STRETCH_IMAGES, false)) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        GoHomeBtn.setBackground(activeCampaign.btnBgrdGradinet);
        SocialMeBtn.setBackground(activeCampaign.btnBgrdGradinet);

        if (activeCampaign.TryMeIcon != null) {
            GoHomeBtn.setImageBitmap(activeCampaign.TryMeIcon.bitmap);
        }

        if(activeCampaign.SocialMeIcon!=null) {
            SocialMeBtn.setImageBitmap(activeCampaign.SocialMeIcon.bitmap);
        }

        createButtons();
    }

    /**
     * Tracks buttons added to the button row so the next createButtons can remove them before
     * adding a new set.
     */
    ArrayList<ImageButton> buttons = new ArrayList<>();
    /**
     * Each ShowMeButton becomes an ImageButton with width 0 and weight 1, so the buttons share the
     * row equally. For example three buttons each take a third. A click plays the button's
     * playlist and loops only when it is the first page.
     */
    private void createButtons() {
        for (ImageButton b : buttons) {
             btn_linear1.removeView(b);
        }

        if (activeCampaign.Buttons != null) {
                for (ShowMeButton button : activeCampaign.Buttons) {
                    ImageButton btn = new ImageButton(getApplicationContext());
                    btn.setVisibility(View.VISIBLE);
                    btn.setId(View.generateViewId());
                    btn.setAdjustViewBounds(true);
                    btn.setPadding(10, 10, 10, 10);
                    btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    LinearLayout.LayoutParams LLPbtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    btn.setLayoutParams(LLPbtn);
                    btn.setBackground(activeCampaign.btnBgrdGradinet);
                    btn.setImageBitmap(button.IconBitmap);

                    btn.setOnClickListener(v -> showMePlayRootAction(button.MyPlaylist, button.IsFirstPage));
                    btn_linear1.addView(btn);
                    buttons.add(btn);
                }
        }
    }

    /**
     * Shows the button row with layout weights 12 and 88 for buttons and content, or collapses it
     * to 0 and 100 when there are no buttons or the campaign hides them. While MediaPlayer is
     * playing it also shows a media controller, unless that is turned off, and sizes the video
     * again for the new content area.
     */
    private void showButtons() {
        if (activeCampaign != null) {
            if (activeCampaign.CountButtons > 0) {
                enableButtons();
                if (activeCampaign.ContentSettings._HideButtons) {
                    btn_linear1.setVisibility(View.GONE);
                    LinearLayout.LayoutParams LLPbtn_linear = (LinearLayout.LayoutParams) btn_linear.getLayoutParams();     LLPbtn_linear.weight = 0;
                    LinearLayout.LayoutParams LLPlinear_image = (LinearLayout.LayoutParams) linear_image.getLayoutParams();     LLPlinear_image.weight = 100;
                } else {
                        btn_linear1.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams LLPbtn_linear = (LinearLayout.LayoutParams)btn_linear.getLayoutParams();     LLPbtn_linear.weight = 12;
                        LinearLayout.LayoutParams LLPlinear_image = (LinearLayout.LayoutParams) linear_image.getLayoutParams();     LLPlinear_image.weight = 88;
                    }


            }else {
                btn_linear1.setVisibility(View.GONE);
                LinearLayout.LayoutParams LLPbtn_linear = (LinearLayout.LayoutParams)btn_linear.getLayoutParams();     LLPbtn_linear.weight = 0;
                LinearLayout.LayoutParams LLPlinear_image = (LinearLayout.LayoutParams) linear_image.getLayoutParams();     LLPlinear_image.weight = 100;
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (!Prefs.getBoolean(PDec.HIDE_MEDIA_CONTROLLER, false)) {
                    MediaController mediaController = new MediaController(this);
                    mediaController.setMediaPlayer(mediaPlayerControl);
                    mediaController.setAnchorView(linear_image);
                    mediaController.setPadding(0, 0, 0, 0);
                    mediaController.setEnabled(true);
                    mediaController.show();
                }
                videoSizeSetupDone = false;
                setViewsDimensions();
            }
        }
    }

    /**
     * Gives the content area the full weight of 100. A playing MediaPlayer video is resized to
     * fill the space the buttons gave up.
     */
    private void hideButtons() {
        btn_linear1.setVisibility(View.GONE);
        LinearLayout.LayoutParams LLPbtn_linear = (LinearLayout.LayoutParams) btn_linear.getLayoutParams();     LLPbtn_linear.weight = 0;
        LinearLayout.LayoutParams LLPLinear_image = (LinearLayout.LayoutParams) linear_image.getLayoutParams();     LLPLinear_image.weight = 100;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            videoSizeSetupDone = false;
            setViewsDimensions();
        }
    }

    /**
     * Sets only the layout weights from the button count, without touching the row's visibility.
     * The try-me and social buttons follow the campaign's flags.
     */
    private void enableButtons() {
        if (activeCampaign.CountButtons > 0) {
            LinearLayout.LayoutParams LLPbtn_linear = (LinearLayout.LayoutParams)btn_linear.getLayoutParams();     LLPbtn_linear.weight = 12;
            LinearLayout.LayoutParams LLPlinear_image = (LinearLayout.LayoutParams) linear_image.getLayoutParams();     LLPlinear_image.weight = 88;
        } else {
            LinearLayout.LayoutParams LLPbtn_linear = (LinearLayout.LayoutParams)btn_linear.getLayoutParams();     LLPbtn_linear.weight = 0;
            LinearLayout.LayoutParams LLPlinear_image = (LinearLayout.LayoutParams) linear_image.getLayoutParams();     LLPlinear_image.weight = 100;
        }
        GoHomeBtn.setVisibility(activeCampaign.ContentSettings._HasTryMe ? View.VISIBLE : View.GONE);
        SocialMeBtn.setVisibility(activeCampaign.ContentSettings._HasSocialMe ? View.VISIBLE : View.GONE);
    }

    //#region Go sleep
    public void Go2Sleep() {
        // Cancels alarms, the interaction session and the unlock auto-hide timer, then shortens
        // the screen-off timeout to 5000 ms. All content is stopped and the sleep overlay, with
        // its wake button, covers the screen.
        CampaignsHelper.cancelCampaignAlarms(getBaseContext());

        InteractionFlag = false;
        if (UserInteractiontimer != null) {
                UserInteractiontimer.cancel();
        }
        if (userInteractionTask != null) {
                userInteractionTask.cancel();
        }

        if (HideUnlockTimer != null) {
                HideUnlockTimer.cancel();
        }

        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5000);
        } catch (Exception var2) {
        }

        this.stopShowMe();
        sleep_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation in a dialog pinned to the top of the screen. Yes clears the
     * battery-limit sleep flag and wakes the device, and No just closes the dialog.
     */
    private void wakeUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Wake up this device ?");
        builder.setTitle("Wake Up");
        builder.setPositiveButton("Yes",
                (dialog, which) -> {
                    Prefs.setPref(PDec.SLEEP_FROM_BATTERY_LIMIT, false);
                    executeWakeUp();
                });

        builder.setNegativeButton("No",
                (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog alert = builder.create();
        alert.show();

        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        wmlp.y = 1;
        wmlp.verticalMargin=0;
        alert.getWindow().setAttributes(wmlp);
    }

    /**
     * Leaves sleep mode. Each charger, earphone and SIM lock setting gets its Old* copy back, and
     * a missing copy becomes false. The screen-off timeout goes back to the return time plus 5000
     * ms, and StartUpActivity is relaunched with StartFromBoot.
     */
    private void executeWakeUp() {
        sleep_layout.setVisibility(View.GONE);

        Prefs.setPref(PDec.SLEEPING, false);

        Prefs.setPref("LockChargerPref", Prefs.getBoolean("OldLockChargerPref", false));

        Prefs.setPref("LockEarphonesPref", Prefs.getBoolean("OldLockEarphonesPref", false));

        Prefs.setPref("LockSimCardPref", Prefs.getBoolean("OldLockSimCardPref", false));

        int addTime = 5000;     int returnTime = Integer.parseInt(Prefs.getString(PDec.RETURN_TIME, "10000"));   int newTime = returnTime + addTime;
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, newTime);
        } catch (Exception var2) {
        }

        Intent StartUpActivity = new Intent(getApplicationContext(), StartUpActivity.class);
        StartUpActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);       //This flag is required for starting one activity from another with context != Activity.
        StartUpActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      //close parent activity
        StartUpActivity.putExtra("StartFromBoot", true);
        getApplicationContext().startActivity(StartUpActivity);
    }

    //endregion
    //#region show And Stop ShowMe
    private void stopShowMe() {
        // Tears down every content source: the playlist, TrueTime, sound, overlay, the current
        // view's playback, the player view binding, PickUp, TvAdvisor, PlayMe and the stream. It
        // is called from pause, destroy, sleep and logout.
        playlistController.destroy();

        trueTimeHandler.stopTrueTime();

        ShowMeSound.getInst().destroy();

        OverlayController.inst().stopOverlay();

        stopPlayBack();

        // Detaching the player means the hidden view no longer renders frames.
        playerView.setPlayer(null);
        playerView.setVisibility(View.GONE);

        PickUpShowMe.getInst().stopPairMe();
        TvAdvisorShowMe.getInst().stopTvAdvisor(true);

        PlayMeShow.getInst().stopPlayMe();
        ShowMeVideoStream.getInst().stop();
    }

    //#endregion
    //#region unlock pattern MENU
    public long lastCornerClickedTimestamp = 0L;

    /**
     * Corner codes collected by unlockPattern: 0 for top-left, 1 for top-right and 2 for top-left
     * again. The list is reset whenever the sequence breaks.
     */
    public ArrayList<Integer> unlockPatternCornersList;

    Boolean SocialBtnsVisible = false;

    boolean unlockLayoutVisible;

    long INTERVAL_ONE_SECOND = 1000L;

    Handler HideBtnHandler = null;

    long UNLOCK_PASS_TIMEOUT = 25000L;

    Timer HideUnlockTimer = null;

    Boolean InteractionFlag = false;

    Timer UserInteractiontimer = null;

    TimerTask userInteractionTask = null;

    public long UserInteraction_TIMEOUT = 15000L;

    long UserInteraction_DEFAULT_TIMEOUT = 15000L, AUTO_HIDE_BUTTONS_TIMEOUT = 5000L;

    /**
     * Opens the password popup and restarts its auto-hide timer. The timer adds 1000 ms each
     * second and hides the popup once 25000 ms have built up. UserInteraction resets the count to
     * 0, so touches keep the popup open longer.
     */
    public void showUnlock() {
        PassBox.setText("");
        UnlockLayout.setVisibility(View.VISIBLE);
        unlockLayoutVisible = true;
        GreyBgd.setVisibility(View.VISIBLE);
        setUnlockText();
        if (HideUnlockTimer != null) {
       		HideUnlockTimer.cancel();
        }
        unlockPopupElapsed = 0L;
        TimerTask HideTask = new TimerTask() {
            public void run() {
                unlockPopupElapsed += INTERVAL_ONE_SECOND;
                if (unlockPopupElapsed >= UNLOCK_PASS_TIMEOUT) {
                    CampaignActivity.this.runOnUiThread(() -> HideUnlock());
                    this.cancel();
                }
            }
        };
        HideUnlockTimer = new Timer();
        HideUnlockTimer.schedule(HideTask, INTERVAL_ONE_SECOND, INTERVAL_ONE_SECOND);
    }

    long unlockPopupElapsed;

    /**
     * Also dismisses the soft keyboard that the password box may have opened.
     */
    protected void HideUnlock() {
        PassBox.setText("");
        UnlockLayout.setVisibility(View.GONE);
        unlockLayoutVisible = false;
        GreyBgd.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(UnlockLayout.getWindowToken(), 0);
    }

    /**
     * The version line shows the app version followed by the user's _PotatoVersion in brackets, or
     * empty brackets when there is no user or no value. The user-name line is cleared here.
     */
    private void setUnlockText() {
        String potato = "";

        if (MyApplication.getPmUser() != null && MyApplication.getPmUser()._PotatoVersion != null) {
            potato = MyApplication.getPmUser()._PotatoVersion;
        }

        String version = PmHelper.GetAppVersionName(getApplicationContext()) + " (" + potato + ")";
        versionText.setText(version);
        userNameTextView.setText("");
    }

    /**
     * A decrypted password that matches the trimmed box text leaves for the main screen. A match
     * against the _Potato secret instead shows the user name and keeps the popup open. Anything
     * else shows an error. A decrypt failure leaves an empty string, and the empty-string check
     * stops it from matching an empty box.
     */
    private void Unlock() {
        String Password = "";

        try {
            Password = EncryptionUtility.decrypt(MyApplication.getPmUser()._Password, EncryptionUtility.key);
        } catch (Exception e) {}

        if (!Password.isEmpty() && Password.equals(PassBox.getText().toString().trim())) {
            PassBox.setText("");
            goToMain(false);
            return;
        }

        if(checkPotato())
        {
            PassBox.setText("");
            userNameTextView.setText(MyApplication.getPmUser()._UserName);
            return;
        }

        PassBox.setText("");
        AlertDialogManager.showAlertDialog(this, "Unlock", "Wrong Password. Please try again.");
    }

    /**
     * Decrypts the user's _Potato value and compares it with the trimmed box text. Any decrypt
     * failure, including a missing user, yields false.
     */
    private boolean checkPotato() {
        String password = "";
        try {
            password = EncryptionUtility.decrypt(MyApplication.getPmUser()._Potato, EncryptionUtility.key);
        } catch (Exception e) {}

        return !password.isEmpty() && password.equals(PassBox.getText().toString().trim());
    }

    /**
     * Recognises the unlock sequence top-left, top-right, top-left, top-right, with each tap less
     * than 3000 ms after the previous one. A corner is the outer 10% of width and height, so on a
     * 1000 x 600 view top-left means x < 100 and y < 60. A full match opens the unlock popup, and
     * any tap outside a corner clears progress.
     */
    public void unlockPattern(MotionEvent event, int width, int height, ArrayList<Integer> unlockPatternCornersList) {
        { //Верхний левый угол
            // A top-left tap starts the sequence when it is empty and counts as the third step
            // after [0, 1]. After any other history it either restarts with a fresh [0] or clears.
            try {if (event.getX() < 0.10 * width && event.getY() < 0.10 * height) {
            if (unlockPatternCornersList.isEmpty()) {
                unlockPatternCornersList.add(0);
                lastCornerClickedTimestamp = PmHelper.GetTimeInMillisNowLong();
                return;
            } else {
                if (unlockPatternCornersList.size() > 1) {
                    // The third step is accepted only after exactly [0, 1] and within the time
                    // limit.
                    if (unlockPatternCornersList.size() == 2 && unlockPatternCornersList.get(0) == 0 && unlockPatternCornersList.get(1) == 1) {
                        if ((PmHelper.GetTimeInMillisNowLong() - lastCornerClickedTimestamp) < LONG_PRESS_TIME) {
                            unlockPatternCornersList.add(2);
                            lastCornerClickedTimestamp = PmHelper.GetTimeInMillisNowLong();
                            return;
                        } else {
                            unlockPatternCornersList.clear();
                            return;
                        }
                    } else {
                        unlockPatternCornersList.clear();
                        return;
                    }
                } else {
                    // With exactly one entry, a new top-left tap becomes a fresh start, which also
                    // restarts the timing.
                    unlockPatternCornersList.clear();  //clear and set new corner as first corner
                    unlockPatternCornersList.add(0);
                    lastCornerClickedTimestamp = PmHelper.GetTimeInMillisNowLong();
                    return;
                }
            }
        }} catch (Exception var5) {return;}}

            // Top-right means x above 90% of the width. It counts as step two after [0] and as the
            // final step after [0, 1, 2]. Anything else clears the list.
            try {if (event.getX() > (1.0 * width) - (0.10 * width) && event.getY() < 0.10 * height) {
        { //Верхний правый угол
            if (unlockPatternCornersList.size() == 1) {
                if (unlockPatternCornersList.get(0) == 0) {
                    if ((PmHelper.GetTimeInMillisNowLong() - lastCornerClickedTimestamp) < LONG_PRESS_TIME) {
                        unlockPatternCornersList.add(1);
                        lastCornerClickedTimestamp = PmHelper.GetTimeInMillisNowLong();
                        return;
                    } else {
                        unlockPatternCornersList.clear();
                        return;
                    }
                } else {
                    unlockPatternCornersList.clear();
                    return;
                }
            } else {
                if (unlockPatternCornersList.size() > 2) {
                    // The fourth tap completes the pattern only after exactly [0, 1, 2] within the
                    // time limit. The list is cleared in either case.
                    if (unlockPatternCornersList.size() == 3 && unlockPatternCornersList.get(0) == 0 && unlockPatternCornersList.get(1) == 1 && unlockPatternCornersList.get(2) == 2) {
                        if ((PmHelper.GetTimeInMillisNowLong() - lastCornerClickedTimestamp) < LONG_PRESS_TIME) {
                            showUnlock();
                            unlockPatternCornersList.clear();
                            return;
                        } else {
                            unlockPatternCornersList.clear();
                            return;
                        }
                    } else {
                        unlockPatternCornersList.clear();
                        return;
                    }
                } else {
                    unlockPatternCornersList.clear();
                    return;
                }
            }
        }
        }} catch (Exception var5) {
            return;
        }

        { //Не угол
            // Any tap outside the corners clears progress, so the four taps must follow each other
            // with no other touch in between.
            try {unlockPatternCornersList.clear();} catch (Exception var5) {return;}
            return;
        }
    }
    //#endregion
    long userInteractionElapsed, fromVideoElapsed, finalUserInteraction_TIMEOUT;
    /**
     * Starts or extends a timed interaction session. Every call resets the elapsed counters, and
     * local touches also show the buttons. External callers get a 60000 ms timeout, and local ones
     * get UserInteraction_TIMEOUT. A new one-second timer starts only when no session is running.
     * Its first tick plays the first-touch page and may count the touch. PickUp clients broadcast
     * the action each call.
     */
    public void UserInteraction(boolean FromExternal) {
        userInteractionElapsed = 0L;
        unlockPopupElapsed = 0L;
        fromVideoElapsed = 0L;

        if(!FromExternal) {
            showButtons();
        }

        userInteractionFromExternalSource = FromExternal;

        finalUserInteraction_TIMEOUT = UserInteraction_TIMEOUT;
        if (FromExternal) {
            finalUserInteraction_TIMEOUT = 60000L;
        }

        if (!InteractionFlag && !Prefs.getBoolean(PDec.SLEEPING, false)) {
            userInteractionTask = new TimerTask() {
                public void run() {
                    userInteractionElapsed += INTERVAL_ONE_SECOND;
                    // At timeout the session ends and the timeout goes back to the default. A
                    // local session returns to the first page unless the lock is running. An
                    // external session undoes the volume, video size and video changes that
                    // TvAdvisor made.
                    if (userInteractionElapsed >= finalUserInteraction_TIMEOUT) {
                        this.cancel();
                        InteractionFlag = false;
                        UserInteraction_TIMEOUT = UserInteraction_DEFAULT_TIMEOUT;
                        if (!userInteractionFromExternalSource && !Prefs.getBoolean(PDec.LOCK_DEVICE_RUNNING, false)) {
                            CampaignActivity.this.runOnUiThread(() -> showFirstPage());
                        }

                        if (userInteractionFromExternalSource){
                            CampaignActivity.this.runOnUiThread(() -> {
                                if (TvAdvisorShowMe.getInst().tvAdvisorAudioVolUsed) {
                                    TvAdvisorShowMe.getInst().tvAdvisorAudioVolUsed = false;
                                    {
                                        // log(40)/log(100) is about 0.801, a log-scaled volume for
                                        // level 40 out of 100.
                                        float vol = (float) (Math.log(40) / Math.log(100));
                                        mediaPlayer.setVolume(vol, vol);
                                    }
                                }

                                if (TvAdvisorShowMe.getInst().tvAdvisorVideoSizeUsed) {
                                    // Worked out before tvAdvDeviceId is reset below, so it
                                    // compares against the id that was in use during the session.
                                    boolean deviceNotTvadv =!(TvAdvisorShowMe.getInst().tvAdvDeviceId.equalsIgnoreCase(MyApplication.getDevice()._ID));

                                    FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(MeasuredWidth, MeasuredHeight);
                                    plp.leftMargin = 0;
                                    plp.topMargin = 0;

                                    playerView.setLayoutParams(plp);
                                    playerView.setRotation(0);
                                    textureView.setLayoutParams(plp);
                                    textureView.setRotation(0);
                                    videoSizeSetupDone = true;

                                    tvAdvBorder.setVisibility(View.GONE);

                                    TvAdvisorShowMe.getInst().tvAdvisorVideoSizeUsed = false;

                                    TvAdvisorShowMe.getInst().tvAdvDeviceId = "";
                                    if (TvAdvisorShowMe.getInst().tvAdvDad != null) {
                                        TvAdvisorShowMe.getInst().tvAdvDeviceId = TvAdvisorShowMe.getInst().tvAdvDad.DeviceID;
                                    }

                                    if (deviceNotTvadv) {
                                        startOverlay();
                                    }
                                }

                                if (TvAdvisorShowMe.getInst().tvAdvVideoChangedUsed) {
                                    TvAdvisorShowMe.getInst().tvAdvVideoChangedUsed = false;
                                    showFirstPage();
                                }

                                TvAdvisorShowMe.getInst().timeoutFromTvAdv = false;
                            });
                        }
                        return;
                    }

                    // From 5000 ms into a local session, each one-second tick asks to hide the
                    // buttons when auto-hide is on.
                    if (userInteractionElapsed >= AUTO_HIDE_BUTTONS_TIMEOUT && !userInteractionFromExternalSource) {
                            CampaignActivity.this.runOnUiThread(() -> {
                                if (autoHideButtons) hideButtons();
                            });
                    }
                }
            };
            UserInteractiontimer = new Timer();
            UserInteractiontimer.schedule(userInteractionTask, INTERVAL_ONE_SECOND, INTERVAL_ONE_SECOND);
            // Only reached while the flag is false, so this always sets it true until the timer
            // ends the session.
            InteractionFlag = !InteractionFlag;
            if (!IntervalDataPrefs.getPrefs().disableCount) new CreateCountMe().execute();
            executeFirstTouch();
        }

        if (PickUpShowMe.getInst().isPickUpClient) {
            UdpDiscovery.broadcastUdpMessage(PickUpHelper.pickUpActionMessage(MyApplication.getDevice()._ID));
        }
    }

    /**
     * An AskMe playlist opens the questionnaire flow instead of the player. Other playlists
     * restart the controller, with NTP sync only when the campaign wants it and the playlist
     * loops.
     */
    private void showMePlayRootAction(Playlist playlist, boolean loop) {
        if (playlist.Type.equals(Playlist.TYPE.ASKME.get())) {
            startAskMe();
        }else {
            playlistController.start(playlist, new PlaylistControllerOptions.Builder()
                    .setLoop(loop)
                    .setNtpSync(activeCampaign.ContentSettings._NtpVideoSync && loop)
                    .build());
        }
    }

    /**
     * The stored level from 0 to 100 becomes a window brightness from 0.0 to 1.0, for example 75
     * becomes 0.75. Values outside that range are ignored, so the window keeps its current
     * brightness.
     */
    public void applyBrightness() {

        int SavedBrightnessValue = Prefs.getInt(PDec.LAST_BRIGHTNESS_FOR_SHOWME, -1);
        if (SavedBrightnessValue < 0 || SavedBrightnessValue > 100)
            return;

        CampaignActivity.this.runOnUiThread(() -> {
            int progress = SavedBrightnessValue;

            float bLevel = (float)progress / 100.0f;

            try {
                WindowManager.LayoutParams lp = CampaignActivity.this.getWindow().getAttributes();
                lp.screenBrightness = bLevel;
                CampaignActivity.this.getWindow().setAttributes(lp);
            } catch (Exception e) {

                Log.e("Commands1", "CampaignActivity: Brightness set failed: " + e);}


        });
    }

    /**
     * When the controller reports the end of a non-looping playlist, the first page starts again.
     */
    public void onPlaylistEnd(){
        showFirstPage();
    }

    public void noMediaToShow(){
        noMediaTxt.setVisibility(View.VISIBLE);
    }

    /**
     * The error text is shown each time, but a new dialog opens only when none is showing, so
     * repeated errors do not stack dialogs.
     */
    public void playlistItemError() {
        errorText.setVisibility(View.VISIBLE);
        if (videoErrorAlert == null || !videoErrorAlert.isShowing()) {
            VideoErrorNotification();
        }
    }

    AlertDialog videoErrorAlert;

    /**
     * The dialog is pinned to the top and closes itself after 10000 ms if still open.
     */
    public void VideoErrorNotification() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Video error/unsupported format.Unlock and synchronize." +
                "Else report to headquarters.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, which) -> {
                    try {
                        videoErrorAlert.dismiss();
                    } catch (Exception e) {
                    }
                    dialog.dismiss();
                });

        videoErrorAlert = builder.create();
        videoErrorAlert.show();

        WindowManager.LayoutParams wmlp = videoErrorAlert.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        wmlp.y = 1;
        wmlp.verticalMargin = 0;
        videoErrorAlert.getWindow().setAttributes(wmlp);

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (videoErrorAlert.isShowing()) {
                try {
                    videoErrorAlert.dismiss();
                } catch (Exception e) {
                }
            }
        }, 10000);
    }

    /**
     * Does nothing until a campaign is loaded. Global sync shows the video view and builds the
     * synced queue directly. Otherwise TrueTime starts for NTP-synced campaigns and the playlist
     * controller plays the first page on loop. The buttons are shown, and with auto-hide they are
     * hidden again 5000 ms later.
     */
    public void showFirstPage(){
        if (activeCampaign == null) {
            return;
        }
        if(playsGlobalSync)
        {
            errorText.setVisibility(View.GONE);
            // The video view has to be visible before the synced queue starts, because the sync
            // path never goes through playItem.
            handleViewsByPlayBackType(playBackType, PlayBackType.VIDEO);
            handleNtpVideoSync(activeCampaign.FirstPage.Playlist);
        }else
        {
            if (activeCampaign.ContentSettings._NtpVideoSync)
            {
                trueTimeHandler.startTrueTime();
            }

            showMePlayRootAction(activeCampaign.FirstPage.Playlist, true);
        }

        showButtons();
        if (autoHideButtons){
            HideBtnHandler = new android.os.Handler();
            HideBtnHandler.postDelayed(() -> hideButtons(), AUTO_HIDE_BUTTONS_TIMEOUT);
        }
    }

    /**
     * Proof-of-play logs are written only for items played without NTP sync.
     */
    public void itemPlayed(PlaylistItem item, boolean ntpSync){
        if(!ntpSync) {
            new CreateAdPointLogs().execute(item);
        }
    }

    /**
     * Called by the playlist controller for each item. Media playlists pick web, image or video by
     * item type. App playlists open the app's start page, except that a PickUp in video-only
     * player mode restarts the same playlist filtered to this item's supporting items. An app item
     * with no app but a supporting video plays that video. AskMe playlists open the questionnaire.
     */
    public void playItem(PlaylistItem item) {
        errorText.setVisibility(View.GONE);
        if (playlistController.playlist.Type.equals(Playlist.TYPE.MEDIA.get())) {
            if (item.Type.equals(PlaylistItem.TYPE.HTML.get()) || item.Type.equals(PlaylistItem.TYPE.URL.get())) {
                loadWebView(item, null);
            } else if (item.Type.equals(PlaylistItem.TYPE.IMAGE.get())) {
                playImage(item);
            } else if (item.Type.equals(PlaylistItem.TYPE.VIDEO.get())) {
                playVideo(item);
            }
        } else if (playlistController.playlist.Type.equals(Playlist.TYPE.APP.get())) {
            PmApp app = activeCampaign.getAppByPlaylistItem(item);

            if (app != null) {
                if (app.isPickUp()) {
                    PickUp pickUp = PickUpShowMe.getInst().pickUp;
                    if (pickUp != null && pickUp.VideoOnlyMode && pickUp.IsPlayer) {
                        playlistController.start(playlistController.playlist, new PlaylistControllerOptions.Builder()
                                .setLoop(true)
                                .setSupportingItemsParentID(item.getID())
                                .setNtpSync(playlistController.ntpSync)
                                .build());
                    } else {
                        loadWebView(item, app.getStartPage());
                    }
                } else {
                    loadWebView(item, app.getStartPage());
                }

            }else if (item.getSupportsPlaylistItemID() != null && item.Type.equals(PlaylistItem.TYPE.VIDEO.get())){   // interactive item?
                playVideo(item);
            }
        } else if (playlistController.playlist.Type.equals(Playlist.TYPE.ASKME.get())) {
            startAskMe();
        }

    }

    /**
     * Batch version of playVideo. A stream slave with a reachable server switches to the stream
     * after 1000 ms. Otherwise it plays the local queue and, if it is a slave, also starts the
     * stream listener.
     */
    public void playVideos(ArrayList<PlaylistItem> videoItems) {
        handleViewsByPlayBackType(playBackType, PlayBackType.VIDEO);
        playingStream = false;
        videoSizeSetupDone = false;
        if (isStreamSlave){
            if (playStream){
                new Handler().postDelayed(() -> { playVideoStream(); }, 1000);
                StartStreamListener();
            } else {
                playVideoItems(videoItems);
                StartStreamListener();
            }
        } else {
            playVideoItems(videoItems);
        }
    }

    /**
     * Checks the queue's absolute position against selectedMoment. Absolute position is the
     * current item's startsAtMs plus the position inside it. If they differ by more than 350 ms,
     * it pauses and seeks to videoDuration + 4000 ms inside the selected item, rolling into the
     * next item and wrapping to 0 past the last one. Example: an item of 10000 ms with
     * videoDuration 7000 gives 11000, so it seeks to 1000 ms in the next item. Playback resumes
     * 4000 ms later through the handler.
     */
    public void checkVideoBatchPosition(long selectedMoment, int selectedIndex, long videoDuration) {
        CampaignActivity.this.runOnUiThread(() -> {
            int selectedIndex_ = selectedIndex;
            try
            {
                MediaItem nowMediaItem = ExoPlayerManager.getInst().getCurrentMediaItem();
                if (nowMediaItem != null && nowMediaItem.mediaMetadata.extras != null)
                {
                    long nowTrackPosition = nowMediaItem.mediaMetadata.extras.getLong("startsAtMs") + ExoPlayerManager.getInst().getCurrentPosition();

                    if (StrictMath.abs(nowTrackPosition - selectedMoment) > 350L)
                    {
                        ExoPlayerManager.getInst().pause();
                        MediaItem selectedMediaItem = ExoPlayerManager.getInst().getMediaItemAt(selectedIndex_);
                        if (selectedMediaItem != null && selectedMediaItem.mediaMetadata.extras != null)
                        {
                            long selectedMediaItemDuration = selectedMediaItem.mediaMetadata.extras.getLong("duration");
                            // The 4000 ms added here matches the resume delay, so the seeked spot
                            // is where the schedule will be when playback resumes.
                            long selectedMomentDelay = (videoDuration + 4000L);
                            if (selectedMomentDelay > selectedMediaItemDuration) {
                                selectedIndex_++;
                                if (selectedIndex_ == ExoPlayerManager.getInst().getCurrentTimeline().getWindowCount()) {
                                    selectedIndex_ = 0;
                                }
                                selectedMomentDelay -= selectedMediaItemDuration;
                            }
                            ExoPlayerManager.getInst().seekTo(selectedIndex_, selectedMomentDelay);
                            ntpSyncResumePlaybackHandler.removeCallbacksAndMessages(null);
                            ntpSyncResumePlaybackHandler.sendEmptyMessageDelayed(1, 4000L);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        });
    }

    /**
     * Preloads the next image only when the image view is not already on screen, because
     * prepareImage writes straight into that view and would replace the picture being shown too
     * early.
     */
    public void prepareItem(PlaylistItem item){
        if (item.Type.equals(PlaylistItem.TYPE.IMAGE.get())) {
            if (playBackType != PlayBackType.IMAGE) {
                prepareImage(item);
            }
        }
    }

    /**
     * Pre-builds the video queue only while video is not already playing, which would replace the
     * running queue, and never for a stream slave.
     */
    public void prepareVideos(ArrayList<PlaylistItem> videoItems) {
        if (playBackType != PlayBackType.VIDEO && !isStreamSlave) {
            prepareVideosWithExoPlayer(videoItems);
        }
    }

    /**
     * Plays the campaign's first-touch page once when a session starts, but not while the unlock
     * popup is open. It does not loop, so onPlaylistEnd brings back the first page.
     */
    public void executeFirstTouch(){
        if (UnlockLayout.getVisibility() != View.VISIBLE && activeCampaign != null) {
            if (activeCampaign.FirstTouchPage != null && activeCampaign.FirstTouchPage.Playlist != null) {
                showMePlayRootAction(activeCampaign.FirstTouchPage.Playlist, false);
            }
        }
    }

    //#region Show Me Logic
    private static class PlayBackType{
        /**
         * Codes for what the content area shows. playBackType holds the current one.
         */
        public static int NONE = 0;
        public static int VIDEO = 1;
        public static int HTML = 2;
        public static int IMAGE = 3;
    }

    private int playBackType = PlayBackType.NONE;
    /**
     * htmlLoaded is set when a page load is issued and cleared when the page is stopped or
     * navigation takes over. The other two start false on each campaign load.
     */
    public boolean htmlLoadedSuccessfully = false, htmlLoadedError = false, htmlLoaded = false;
    /**
     * "0" hides the web navigation bar, "1" shows it without the address field and go button, and
     * "2" shows the whole bar.
     */
    private String webViewNavBarState ="0";

    /**
     * Stops all three content kinds whatever is current, and resets the type to none.
     */
    private void stopPlayBack() {
        stopHtml();
        stopVideo(true);
        stopImage();
        playBackType = PlayBackType.NONE;
    }

    /**
     * Switching to a new content kind stops the old one and shows the new one. Asking for the
     * current kind leaves the views alone. The type is recorded either way.
     */
    private void handleViewsByPlayBackType(int currentPlayBackType, int newPlayBackType) {
        if (currentPlayBackType != newPlayBackType) {
            if (currentPlayBackType == PlayBackType.VIDEO) {
                stopVideo(true);
            } else if (currentPlayBackType == PlayBackType.HTML) {
                stopHtml();
            } else if (currentPlayBackType == PlayBackType.IMAGE) {
                stopImage();
            }

            if (newPlayBackType == PlayBackType.VIDEO) {
                setVideoVisibility(View.VISIBLE);
            } else if (newPlayBackType == PlayBackType.HTML) {
                setHtmlVisibility(View.VISIBLE);
            } else if (newPlayBackType == PlayBackType.IMAGE) {
                setImageVisibility(View.VISIBLE);
            }
        }

        playBackType = newPlayBackType;
    }

    //#endregion
    //#region html
    public void stopHtml()
    {
        // Loading about:blank unloads the page so its scripts and media stop. The web views are
        // hidden even if unloading throws.
        try {
            if (!webViewNavBarState.equals("0")) {
                enableWebViewNavBar("0");
            }
            htmlLoaded = false;
            webView.loadUrl("about:blank");
        }catch (Exception e) {}

        setHtmlVisibility(View.GONE);
    }

    /**
     * Both the wrapping layout and the WebView are toggled, because the navigation bar lives in
     * the wrapping layout.
     */
    private void setHtmlVisibility(int visibility) {
        webViewLayout.setVisibility(visibility);
        webView.setVisibility(visibility);
    }

    /**
     * Switches to web mode and installs a chrome client that grants page permission requests on
     * Lollipop and newer. The URL comes from the app start page, the item's local HTML index or
     * its URL path. The page reloads unless it is the same page already shown for an item without
     * a Duration. A reload clears the cache first and ends with a synthetic touch.
     */
    private void loadWebView(PlaylistItem item, String appUrl) {
        handleViewsByPlayBackType(playBackType, PlayBackType.HTML);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.grant(request.getResources());
                }
            }
        });

        String url = "";

        if (appUrl != null && !appUrl.isEmpty()) {
            url = appUrl;
        } else if (item.Type.equals(PlaylistItem.TYPE.HTML.get())) {
            url = "file://" + item.getHtmlIndexPath();
        } else if (item.Type.equals(PlaylistItem.TYPE.URL.get())) {
            url = item.Path;
        }

        String currentWebViewUrl = webView.getOriginalUrl();


        // Example: the same HTML item, with no Duration, coming up twice in a row keeps the
        // existing page and its state. An app URL or an item with a Duration always reloads.
        if (appUrl != null || currentWebViewUrl == null || item.Duration!=null || !currentWebViewUrl.equals(url)) {
            webView.loadUrl("about:blank");
            webView.clearCache(true);
            webView.loadUrl(url);
            htmlLoaded = true;
            touchWebview();
        } else {
            htmlLoaded = true;
        }
    }

    /**
     * After 2000 ms an ACTION_UP event at (0, 0) is sent to the WebView, so the page receives a
     * touch without anyone tapping.
     */
    public void touchWebview() {
        new Handler().postDelayed(() -> {
            MotionEvent motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis() + 100,
                    MotionEvent.ACTION_UP,
                    0,
                    0,
                    0
            );
            // Dispatch touch event to view
            webView.dispatchTouchEvent(motionEvent);
        }, 2000);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, outside this activity.
     */
    public void openUrlExternal(String url) {
        Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(external);
    }

    public void openUrlInternal(String url) {
        webView.post(() -> {
            String _url = url;
            htmlLoaded = false;
            webView.clearCache(true);
            webView.setWebChromeClient(new WebChromeClient());
            if (!_url.startsWith("http")) {
                _url = "http://" + _url;
            }
            navAddress.setText(_url);
            webView.loadUrl(_url);
        });
    }


    /**
     * Steps back in the WebView's history unless the previous entry is blank or a local file page,
     * or there is no history. In those cases the first page restarts instead.
     */
    public void webViewGoBack() {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String historyUrl = "";
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        }
        if (webView.canGoBack() && !historyUrl.equals("about:blank") && !historyUrl.startsWith("file:///")) {
            webView.goBack();
        } else {
            showFirstPage();
        }
    }

    /**
     * Web content and the navigation bar share their parent through layout weights: 100 to 0 when
     * the bar is hidden and 94 to 6 when it is shown. States "1" and "2" clear htmlLoaded.
     */
    public void enableWebViewNavBar(String barState) {
        switch (barState) {
            case "0":
                webViewNavLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams LLPwebViewNavLayout = (LinearLayout.LayoutParams)webViewNavLayout.getLayoutParams();
                LLPwebViewNavLayout.weight =0;
                webViewNavLayout.setLayoutParams(LLPwebViewNavLayout);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)webView.getLayoutParams();
                linearParams.weight=100;
                webView.setLayoutParams(linearParams);
                webViewNavBarState="0";
                break;
            case "1":
                htmlLoaded=false;
                webViewNavLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams LLPwebViewNavLayout_ = (LinearLayout.LayoutParams)webViewNavLayout.getLayoutParams();
                LLPwebViewNavLayout_.weight=6;
                webViewNavLayout.setLayoutParams(LLPwebViewNavLayout_);
                LinearLayout.LayoutParams linearParams_ = (LinearLayout.LayoutParams)webView.getLayoutParams();
                linearParams_.weight=94;
                webView.setLayoutParams(linearParams_);
                navAddress.setVisibility(View.GONE);
                navGo.setVisibility(View.GONE);
                webViewNavBarState="1";
                break;
            case "2":
                htmlLoaded=false;
                webViewNavLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams LLPwebViewNavLayout_2 = (LinearLayout.LayoutParams)webViewNavLayout.getLayoutParams();
                LLPwebViewNavLayout_2.weight=6;
                webViewNavLayout.setLayoutParams(LLPwebViewNavLayout_2);
                LinearLayout.LayoutParams linearParams_2 = (LinearLayout.LayoutParams)webView.getLayoutParams();
                linearParams_2.weight=94;
                webView.setLayoutParams(linearParams_2);
                webViewNavBarState="2";
                break;
        }
    }

    /**
     * The script runs through a javascript: URL on the WebView's thread, so it sees the page that
     * is currently loaded.
     */
    @Override
    public void postWebViewScript(String script) {
        webView.post(() -> webView.loadUrl("javascript:" + script));
    }

    /**
     * From API 22 on, cookies are removed through the asynchronous call and then flushed to
     * storage. Older releases use the synchronous calls.
     */
    @SuppressWarnings("deprecation")
    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
    }
    //#endregion
    //#region video
    public void stopVideo(boolean hideVideoView) {
        // Stops TrueTime, the stream reachability timer, TCP discovery listening and the active
        // player. The video views are hidden only when asked.
        stopTrueTime();
        StopStreamServerTimerTask();
        TcpDiscovery._getInstance().stopListen();
        stopPlayingVideo();
        if (hideVideoView) {
            setVideoVisibility(View.GONE);
        }
    }

    /**
     * Showing makes only the view for the active engine visible. Hiding hides both views.
     */
    private void setVideoVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (useTextureView4Video) {
                textureView.setVisibility(visibility);
                playerView.setVisibility(View.GONE);
            } else {
                textureView.setVisibility(View.GONE);
                playerView.setVisibility(visibility);
            }
        } else {
            textureView.setVisibility(visibility);
            playerView.setVisibility(visibility);
        }
    }

    /**
     * Single-item version of playVideos, with the same stream-slave branching: stream after 1000
     * ms when the server is reachable, otherwise the local file, plus the listener for slaves.
     */
    public void playVideo(PlaylistItem item) {
        handleViewsByPlayBackType(playBackType, PlayBackType.VIDEO);
        playingStream = false;
        videoSizeSetupDone = false;
        if (isStreamSlave){
            if(playStream) {
                new Handler().postDelayed(() -> { playVideoStream(); }, 1000);
                StartStreamListener();
            } else {
                playVideoItem(item);
                StartStreamListener();
            }
        } else {
            playVideoItem(item);
        }
    }

    /**
     * The file path is resolved on the executor, and the player calls run on the UI thread. A null
     * path plays nothing and leaves the previous view state.
     */
    private void playVideoItem(PlaylistItem item) {
        AppExecutor.getInstance().getExecutor().execute(() -> {
            try {
                String path = item.getVideoFilePath();
                if (path != null) {
                    CampaignActivity.this.runOnUiThread(() -> {
                        if (useTextureView4Video) {
                            loadMediaPlayer(path, item.Name);
                        } else {
                            playVideoWithExoPlayer(path, item.Name);
                        }
                    });
                }
            } catch (Exception e) {}
        });
    }

    /**
     * The executor only hops back to the UI thread, where the queue is prepared and played.
     */
    private void playVideoItems(ArrayList<PlaylistItem> videoItems) {
        AppExecutor.getInstance().getExecutor().execute(() -> {
            try {
                CampaignActivity.this.runOnUiThread(() -> {
                    playVideosWithExoPlayer(videoItems);
                });
            } catch (Exception e) {}
        });
    }

    /**
     * Keys are titles and values are file paths. The map's iteration order sets the queue order,
     * and a HashMap gives no particular order. On the UI thread the source is set inline before
     * prepare.
     */
    public void playStandaloneVideos(HashMap<String, String> videosWithNames) {
        if(videosWithNames !=null && !videosWithNames.isEmpty()) {
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();

            for(Map.Entry<String,String> entry : videosWithNames.entrySet()){
                String Title = entry.getKey();
                String videoFilePath = entry.getValue();

                MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(videoFilePath)).setTag(Title).build();

                concatenatingMediaSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem));
            }
            setExoPlayerMediaSource(concatenatingMediaSource);
            ExoPlayerManager.getInst().setRepeatMode(Player.REPEAT_MODE_ALL);
            ExoPlayerManager.getInst().prepare();
            ExoPlayerManager.getInst().play();
        }
    }

    /**
     * MediaPlayer is stopped only while playing. ExoPlayer is stopped and its queue emptied, so
     * prepareVideosWithExoPlayer will later treat any list as changed.
     */
    public void stopPlayingVideo() {
        if (useTextureView4Video) {
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        } else {
            ExoPlayerManager.getInst().stop();
            ExoPlayerManager.getInst().clearMediaItems();
        }
    }

    //#region Media player

    private void loadMediaPlayer(String filePath, String fileName){
        // A new Surface is made only when the TextureView has one ready, otherwise the previous
        // surface is reused. prepareAsync leads to the prepared callback, which starts playback.
        // Proof of play is logged when a name is given, and the stream path passes none. Any
        // failure is silently ignored.
        if(textureView.isAvailable()){
            surface = new Surface(textureView.getSurfaceTexture());
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();

            if (fileName != null && !fileName.isEmpty()) {
                addVideoProofOfPlay(fileName);
            }

        }catch (Exception e){
        }
    }

    private void startMediaPlayerPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * The surface is detached before release, and the field is nulled so later checks skip the old
     * player.
     */
    public void releaseMediaPlayer(){
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //#endregion
    //#region Exo player

    public void playVideoWithExoPlayer(String videoFilePath, String videoName)
    {
        // Replaces the whole queue with one item and starts it right away. It is used for single
        // files and for the network stream.
        MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(videoFilePath)).setTag(videoName).build();
        ExoPlayerManager.getInst().setMediaItem(mediaItem);

        ExoPlayerManager.getInst().prepare();

        ExoPlayerManager.getInst().play();
    }

    /**
     * Rebuilds the ExoPlayer queue only when it differs from the list in count, URI or stored
     * duration. Any error while comparing, such as an item without extras, counts as a difference.
     * Each item carries its duration and startsAtMs, for example durations 5000 and 8000 give
     * starts 0 and 5000. Items with a custom duration are clipped. Returns true only when the
     * queue was rebuilt, prepared and left paused.
     */
    public boolean prepareVideosWithExoPlayer(ArrayList<PlaylistItem> mediaItemList) {
        boolean prepared = false;


        if(mediaItemList != null && !mediaItemList.isEmpty()){
            boolean isModified = true;

            try {
                isModified = mediaItemList.size() != ExoPlayerManager.getInst().getMediaItemCount();
                int i = 0;
                while (i < mediaItemList.size() && !isModified) {
                    PlaylistItem playlistItem = mediaItemList.get(i);
                    MediaItem mediaItem = ExoPlayerManager.getInst().getMediaItemAt(i);

                    String playerCurrentUri = mediaItem.playbackProperties.uri.toString();
                    long playerCurrentDuration = mediaItem.mediaMetadata.extras.getLong("duration");

                    isModified = !playerCurrentUri.equals(playlistItem.getVideoFilePath()) || playerCurrentDuration != playlistItem.getDurationOrDefault();
                    i++;
                }
            } catch (Exception e) {
                isModified = true;
            }

            if (isModified)
            {
                prepared = true;
                ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();

                long startsAt = 0;
                for (PlaylistItem playlistItem : mediaItemList)
                {
                    String Title = playlistItem.Name;
                    String videoFilePath = playlistItem.getVideoFilePath();
                    Bundle bundle = new Bundle();
                    Long duration = playlistItem.getDurationOrDefault();
                    bundle.putLong("duration", duration);
                    bundle.putLong("startsAtMs", startsAt);
                    startsAt = startsAt + duration;

                    MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(videoFilePath)).setTag(Title).setMediaMetadata(new MediaMetadata.Builder().setExtras(bundle).build()).build();
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

                    if (playlistItem.videoHasCustomDuration()) {
                        // ClippingMediaSource takes its end bound in microseconds, and here it is
                        // Duration times 1000.
                        long duration1 = 1000L * playlistItem.Duration.longValue();
                        concatenatingMediaSource.addMediaSource(new ClippingMediaSource(mediaSource, 0L, duration1));
                    } else {
                        concatenatingMediaSource.addMediaSource(mediaSource);
                    }
                }

                setExoPlayerMediaSource(concatenatingMediaSource);

                // Left paused on purpose: the caller or the NTP handler decides when playback
                // starts.
                ExoPlayerManager.getInst().prepare();
                ExoPlayerManager.getInst().pause();
                ExoPlayerManager.getInst().setRepeatMode(Player.REPEAT_MODE_ALL);
            }
        }

        return prepared;
    }

    /**
     * Plays when the queue was just rebuilt or no NTP resume is pending. An unchanged queue with a
     * pending resume is left for that resume so the synced start is not jumped early.
     */
    public void playVideosWithExoPlayer(ArrayList<PlaylistItem> mediaItemList) {
        boolean prepared = prepareVideosWithExoPlayer(mediaItemList);

        if (prepared || !ntpSyncResumePlaybackHandler.hasMessages(1)) {
            ntpSyncResumePlaybackHandler.removeCallbacksAndMessages(null);
            ExoPlayerManager.getInst().play();
        }
    }

    //#endregion

    public Uri getExoPlayerCurrentlyPlayingUri(){
        // Returns the URI of the current ExoPlayer item only while it is playing. Otherwise it
        // returns null.
        if(ExoPlayerManager.getInst().isPlaying()){

            MediaItem mediaItem = ExoPlayerManager.getInst().getCurrentMediaItem();

            if(mediaItem != null && mediaItem.playbackProperties != null){
                return mediaItem.playbackProperties.uri;
            }
        }

        return  null;
    }

    /**
     * Reports from whichever engine useTextureView4Video selects. An exception from either query
     * leaves that engine's result at true.
     */
    public boolean videoNotPlayingInView(){
        boolean exoVideoNotPlaying = true;
        boolean mediaViewVideoNotPlaying = true;
        try{
            exoVideoNotPlaying = !ExoPlayerManager.getInst().isPlaying();
        }catch (Exception e){}

        try{
            if(mediaPlayer == null || mediaPlayer.isPlaying()){
                mediaViewVideoNotPlaying = false;
            }
        }catch (Exception e){}

        if (useTextureView4Video) {
            return mediaViewVideoNotPlaying;
        }else{
            return exoVideoNotPlaying;
        }
    }

    /**
     * Passes true to the controller's next-item call, so an item that fails is skipped.
     */
    public void onVideoError(){
        playlistController.playNextItem(true);
    }

    /**
     * Three layouts. LED configuration uses the helper's fixed frame and linear parameters. The
     * local video wall, while a stream plays, sizes the TextureView to the whole canvas and shifts
     * it by negative margins. Otherwise everything fills the parent, centred, with ExoPlayer
     * keeping the aspect ratio. Every branch marks setup as done.
     */
    public void setViewsDimensions() {
        if (Prefs.getBoolean(PDec.ENABLE_LED_CONFIGURATION, false)) {
            LedConfigLayoutPram ledConfigLayoutPram = LedHelper.getLedViewParams(this);
            textureView.setRotation(0);
            textureView.setLayoutParams(ledConfigLayoutPram.framePrams);
            playerView.setLayoutParams(ledConfigLayoutPram.framePrams);
            webView.setLayoutParams(ledConfigLayoutPram.linearParams);
            imageView.setLayoutParams(ledConfigLayoutPram.linearParams);
            imageView.setForegroundGravity(Gravity.START | Gravity.TOP);

            videoSizeSetupDone = true;
        } else if (Prefs.getBoolean(PDec.ENABLE_LOCAL_VIDEO_WALL, false) && ShowMeVideoStream.getInst().playingStream) {
            int vwCanvasWidth = Integer.parseInt(Prefs.getString(PDec.VW_CANVAS_WIDTH, "3240"));
            int vwCanvasHeight = Integer.parseInt(Prefs.getString(PDec.VW_CANVAS_HEIGHT, "1920"));
            // The margins are stored as positive offsets and turned negative. For example a left
            // offset of 1080 gives leftMargin -1080, so this screen shows the canvas from x = 1080
            // on.
            int vwViewLeftMargin = Integer.parseInt(Prefs.getString(PDec.VW_VIEW_LEFT_MARGIN, "0")) * -1;
            int vwViewTopMargin = Integer.parseInt(Prefs.getString(PDec.VW_VIEW_TOP_MARGIN, "0")) * -1;

            FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(vwCanvasWidth, vwCanvasHeight);
            plp.leftMargin = vwViewLeftMargin;
            plp.topMargin = vwViewTopMargin;
            textureView.setLayoutParams(plp);
            textureView.setRotation(0);

            videoSizeSetupDone = true;
        } else {
            FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            plp.gravity = Gravity.CENTER;
            playerView.setLayoutParams(plp);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            textureView.setLayoutParams(plp);
            textureView.setRotation(0);

            videoSizeSetupDone = true;
        }
    }
    //#endregion
    //#region Image
    private Bitmap imageViewBitmap = null;

    /**
     * The view is hidden at once, and the bitmap and tag are cleared afterwards on the UI thread.
     * Clearing the tag lets the next prepareImage set an image even for the same file.
     */
    private void stopImage(){
        setImageVisibility(View.GONE);
        imageViewBitmap = null;
        AppExecutor.getInstance().getExecutor().execute(() -> {
            try  {
                CampaignActivity.this.runOnUiThread(() -> {
                    imageView.setImageBitmap(null);
                    imageView.setTag(null);
                });
            } catch (Exception e) {}
        });
    }

    /**
     * Only the image view itself is toggled, with no container to change.
     */
    private void  setImageVisibility(int visibility){
        imageView.setVisibility(visibility);
    }

    /**
     * Decodes the image at screen size on the executor and then sets it on the UI thread. A tag
     * with the same file path skips setting it again, and the tag is updated every time. A missing
     * file does nothing, and decode errors are swallowed.
     */
    private void prepareImage(PlaylistItem item) {
        AppExecutor.getInstance().getExecutor().execute(() -> {
            try {
                File imageFile = item.getFile();
                if (imageFile != null) {
                    Bitmap bitmap = item.getImageBitmap(imageFile, MeasuredWidth, MeasuredHeight);
                    imageViewBitmap = bitmap;
                    CampaignActivity.this.runOnUiThread(() -> {
                        PlaylistItem tagPlaylistItem = (PlaylistItem) imageView.getTag();
                        if (tagPlaylistItem == null || !tagPlaylistItem.getFilePath().equals(item.getFilePath())) {
                            imageView.setImageBitmap(bitmap);
                        }
                        imageView.setTag(item);
                    });
                }
            } catch (Exception e) {}
        });
    }

    /**
     * Switches to image mode before decoding, so the view is visible when the bitmap arrives. On
     * the EPD model the file is also sent to the paper display in the background.
     */
    private void playImage(PlaylistItem image) {
        handleViewsByPlayBackType(playBackType, PlayBackType.IMAGE);
        prepareImage(image);
        if (Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false)) {
            AppExecutor.getInstance().getExecutor().execute(() -> PhilipsEPDHelper.sendPaperImageToEpd(StorageHelper.MediaPath + image.getFileName()));
        }
    }

    /**
     * Only campaigns with an overlay get one. Any running overlay is stopped first, so repeated
     * calls leave one overlay running.
     */
    private void startOverlay() {
        if (activeCampaign.Overlay != null) {
           try {
                OverlayController.inst().stopOverlay();
                OverlayController.inst().startOverlay(activeCampaign.getID(), null, null, 0, 0, 0, 0);
            } catch (Exception e) {}
        }
    }
    //#endregion
    //#region askme
    public void startAskMe() {
        // The playlist, TrueTime and all playback stop first, so a campaign with no questionnaires
        // is left with nothing showing. When the first questionnaire has more than one question, a
        // language choice appears. Otherwise AskMe starts in the first question's language.
        playlistController.destroy();
        trueTimeHandler.stopTrueTime();
        stopPlayBack();
        if (activeCampaign.Questionnaires == null || activeCampaign.Questionnaires.isEmpty()){
            return;
        }

        if (activeCampaign.Questionnaires.get(0)._Questions.size() > 1) {
            AlertDialog alert = getAskMeAlertDialog();

            WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            wmlp.y = 1;
            wmlp.verticalMargin=0;
            alert.getWindow().setAttributes(wmlp);
        } else{
            startAskMeActivity(activeCampaign.Questionnaires, activeCampaign.Questionnaires.get(0)._Questions.get(0)._Language);
        }
    }

    /**
     * The two buttons offer the languages of the first and second questions of the first
     * questionnaire, and the dialog is shown before it is returned.
     */
    private AlertDialog getAskMeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Choose questionnaire Language");
        builder.setTitle("");
        builder.setPositiveButton(activeCampaign.Questionnaires.get(0)._Questions.get(0)._Language,
                (dialog, which) -> {
                    startAskMeActivity(activeCampaign.Questionnaires, activeCampaign.Questionnaires.get(0)._Questions.get(0)._Language);
                });

        builder.setNegativeButton(activeCampaign.Questionnaires.get(0)._Questions.get(1)._Language,
                (dialog, which) -> {
                    startAskMeActivity(activeCampaign.Questionnaires, activeCampaign.Questionnaires.get(0)._Questions.get(1)._Language);
                });

        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Storing "45000" as the return time lengthens the next screen-off timeout to 50000 ms when
     * the campaign reloads. IN_ASKME stays true until runUIAsync clears it. The questionnaires
     * travel to AskMe as JSON.
     */
    private void startAskMeActivity(ArrayList<Questionnaire> questionnaires, String language) {
        Prefs.setPref(PDec.RETURN_TIME, "45000");
        Prefs.setPref(PDec.IN_ASKME, true);

        Intent intent = new Intent(getApplicationContext(), AskMeActivity.class);
        intent.putExtra("SelectedLanguage", language);
        intent.putExtra("questList", new Gson().toJson(questionnaires));
        startActivity(intent);
    }

    //#endregion
    //#region Social Buttons MENU
    private class NotificationsReciever extends BroadcastReceiver {
        /**
         * Recreating the activity reruns onCreate and start, which reloads the campaign. Any other
         * message is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(MSG_TO_CAMPAIGN_ACTIVITY);
            if(message!=null && message.equals(restart_show_message)) {
                CampaignActivity.this.recreate();
            }
        }
    }

    /**
     * Toggles the social row and then counts the tap as a local interaction.
     */
    public void SocialMeBtnClick() {
        if (!SocialBtnsVisible) ShowSocialBtns(); else HideSocialBtns();
        UserInteraction(false);
    }

    /**
     * Does nothing unless the social row is showing.
     */
    public void HideSocialBtns() {
        if (SocialBtnsVisible) {
            FacebookBtn.setVisibility(View.GONE);
            YoutubeBtn.setVisibility(View.GONE);
            TwitterBtn.setVisibility(View.GONE);
            GooglePlusBtn.setVisibility(View.GONE);
            WebPageBtn.setVisibility(View.GONE);
            EshopBtn.setVisibility(View.GONE);
            social_layout.setVisibility(View.GONE);
            SocialBtnsVisible = false;
        }
    }

    /**
     * A link button appears only when its campaign value is neither null nor the text "null". The
     * row is shown even when no links qualify.
     */
    public void ShowSocialBtns() {
        if (activeCampaign.ContentSettings._Facebook != null && !activeCampaign.ContentSettings._Facebook.equals("null")) {
            FacebookBtn.setVisibility(View.VISIBLE);
        }
        if (activeCampaign.ContentSettings._Youtube != null && !activeCampaign.ContentSettings._Youtube.equals("null")) {
            YoutubeBtn.setVisibility(View.VISIBLE);
        }
        if (activeCampaign.ContentSettings._Twitter != null && !activeCampaign.ContentSettings._Twitter.equals("null")) {
            TwitterBtn.setVisibility(View.VISIBLE);
        }
        if (activeCampaign.ContentSettings._GooglePlus != null && !activeCampaign.ContentSettings._GooglePlus.equals("null")) {
            GooglePlusBtn.setVisibility(View.VISIBLE);
        }
        if (activeCampaign.ContentSettings._WebPage != null && !activeCampaign.ContentSettings._WebPage.equals("null")) {
            WebPageBtn.setVisibility(View.VISIBLE);
        }
        if (activeCampaign.ContentSettings._Eshop != null && !activeCampaign.ContentSettings._Eshop.equals("null")) { EshopBtn.setVisibility(View.VISIBLE); }
        social_layout.setVisibility(View.VISIBLE);
        SocialBtnsVisible = true;
    }

    /**
     * These methods pass TvAdvisor commands straight to the TvAdvisor singleton, so callers
     * holding the activity need not reach it themselves.
     */
    public void updateTvAdvLocalStatus(TvAdvisorMessage msg) {
        TvAdvisorShowMe.getInst().updateTvAdvLocalStatus(msg);
    }

    public void tvAdvChangeVideoSize(int sizeButton, int videoAngle, String tvAdvId) {
        TvAdvisorShowMe.getInst().tvAdvChangeVideoSize(sizeButton, videoAngle, tvAdvId);
    }

    public void changeVideoCategory(String vid) {
        TvAdvisorShowMe.getInst().changeVideoCategory(vid);
    }

    public void changeAudioVol(int vol) {
        TvAdvisorShowMe.getInst().changeAudioVol(vol);
    }

    public void changeAudioSrc(int src) {
        TvAdvisorShowMe.getInst().changeAudioSrc(src);
    }

    public void tvAdvApMustConnectedId(int id) {
        TvAdvisorShowMe.getInst().tvAdvApMustConnectedId(id);
    }

    public void wifiConnectionUpdateTvAdvisor(String currentSSID) {
        TvAdvisorShowMe.getInst().wifiConnectionUpdateTvAdvisor(currentSSID);
    }

    boolean userInteractionFromExternalSource;

    /**
     * Opens the home screen in a new task and then starts a local interaction session.
     */
    public void executeGoHome(){
        HideSocialBtns();
        Intent goToHomeScreen = new Intent(Intent.ACTION_MAIN);
        goToHomeScreen.addCategory(Intent.CATEGORY_HOME);
        goToHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToHomeScreen);
        UserInteraction(false);
    }
    //#endregion
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the auto orientation preference, stored as "a", reacts to rotation. Fixed
        // orientations are left alone.
        super.onConfigurationChanged(newConfig);
        //Finds out if Android orientation settings are set to auto
        if (Prefs.getString(PDec.ORIENT_PREF, "a").equals("a")) {
            onConfigurationChangedExecuteAsync();
        }
    }

    /**
     * Screen size and default content dimensions are worked out again in the background. Video
     * that is playing is then resized on the main thread.
     */
    private void onConfigurationChangedExecuteAsync() {
        Callable<Boolean> runnableCallback = () -> {
            getScreenDimensions();

            ShowMeGeneralHelper.setupDefaultContentDimensions(activeCampaign, MeasuredHeight, MeasuredWidth);

            return true;
        };
        asyncTaskHandler.startAsyncTask(runnableCallback, result -> {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                videoSizeSetupDone = false;
                setViewsDimensions();
            } else if (ExoPlayerManager.getInst().isPlaying()) {
                setViewsDimensions();
            }
        }, error -> {}, () -> asyncTaskHandler.stopAsyncTask());
    }

    /**
     * Every key press broadcasts a request to close system dialogs. Ctrl+Alt+F starts a local
     * interaction session. Back, home and app-switch are consumed so they cannot leave the show.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getApplicationContext().sendBroadcast(closeDialog);
        if (keyCode == KeyEvent.KEYCODE_F && event.isCtrlPressed() && event.isAltPressed()) {
            UserInteraction(false);
        }
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_APP_SWITCH){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing back removes any pending long-press unlock runnable and consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            longPressedhandler.removeCallbacks(longPressed);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Receives every non-power key event through dispatchKeyEvent and is destroyed in onDestroy.
     */
    private final BarcodeScannerService barcodeScannerService = new BarcodeScannerService();

    /**
     * Power is consumed after asking system dialogs to close. All other keys go to the barcode
     * scanner first and then to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
            return true;
        }
        barcodeScannerService.onKeyEvent(event, this);
        return super.dispatchKeyEvent(event);
    }

    private boolean currentFocus;
    private boolean isPaused;

    /**
     * Losing focus while the unlock popup is hidden, with drop-down locking on in show mode,
     * collapses the status bar panels and closes system dialogs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (UnlockLayout.getVisibility() != View.VISIBLE){
                if (Prefs.getBoolean(PDec.LOCK_DROP_DOWN, false) && PDec.Mode.isShow()) {
                    collapseActionBar();
                    Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(closeDialog);
                }
            }
        }
    }

    /**
     * Reaches the status bar's collapsePanels through reflection. Any failure along the way is
     * swallowed.
     */
    private void collapseActionBar() {
        try {
            if (!currentFocus && !isPaused) {
                Object statusBarService = this.getSystemService("statusbar");
                Class<?> statusBarManager = null;

                try {
                    statusBarManager = Class.forName("android.app.StatusBarManager");
                } catch (ClassNotFoundException e) {
                }

                Method collapse = null;

                try {
                    collapse = statusBarManager.getMethod("collapsePanels");
                } catch (NoSuchMethodException _e) {
                }

                collapse.setAccessible(true);
                collapse.invoke(statusBarService);
            }
        } catch (Exception ignored) {
            // Reflection failed
        }
    }

    //region Stream
    private void StartStreamListener(){
        // Waits 5000 ms and then, for stream slaves, listens for TCP discovery and restarts the
        // reachability check every 30000 ms.
        new Handler().postDelayed(() -> {
            if(activeCampaign.ContentSettings._IsStreamSlave) {
                TcpDiscovery._getInstance().startListen();
                StopStreamServerTimerTask();
                setStreamSlaveIntervalTimerTask();
                streamSlaveIntervalTimer.schedule(streamSlaveIntervalTask, STREAM_SLAVE_TIMER_INTERVAL, STREAM_SLAVE_TIMER_INTERVAL);
            }
        },5000);
    }

    /**
     * Cancels and clears the task and the timer, so StartStreamListener can schedule fresh ones.
     */
    private void StopStreamServerTimerTask() {
        try {
            if (streamSlaveIntervalTask!=null) {
                    streamSlaveIntervalTask.cancel();
                    streamSlaveIntervalTask = null;
                }
            if (streamSlaveIntervalTimer!=null) {
                    streamSlaveIntervalTimer.cancel();
                    streamSlaveIntervalTimer.purge();
                    streamSlaveIntervalTimer = null;
                }
        } catch (Exception e) {}
    }

    /**
     * Stops the playlist, TrueTime and local video, then plays a fixed UDP address with whichever
     * engine is selected. playingStream is set so the video wall layout can apply.
     */
    public void playVideoStream(){
        CampaignActivity.this.runOnUiThread(() -> {
            try{
                playlistController.destroy();
                trueTimeHandler.stopTrueTime();
                stopPlayingVideo();
                playingStream = true;
                videoSizeSetupDone = false;

                if (useTextureView4Video){
                    String videoPath = Uri.parse("udp://239.0.1.23:1234").toString();
                    loadMediaPlayer(videoPath, null);
                }else{
                    String videoPath = Uri.parse("udp://239.0.1.23:1234").toString();
                    playVideoWithExoPlayer(videoPath, null);
                }
            } catch (Exception e) {}
        });
    }

    // stream slave: falls back to show mode when the stream server is no longer reachable
    private void setStreamSlaveIntervalTimerTask() {
        // When the stored server stops answering a 2000 ms probe, its address is cleared so the
        // next load will not pick the stream, and show mode is requested. The timer is created
        // here, and StartStreamListener schedules it.
        streamSlaveIntervalTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    String STREAM_SERVER_IP = Prefs.getString(PDec.STREAM_SERVER_IP, "");

                    if (!STREAM_SERVER_IP.isEmpty()) {
                        boolean reachable = InetAddress.getByName(STREAM_SERVER_IP).isReachable(2000);
                        if (!reachable) {
                            Prefs.setPref(PDec.STREAM_SERVER_IP, "");
                            HandleMessages.ExecuteMsg(HandleMessages.TAG_SHOW_MODE);
                        }
                    }
                } catch (Exception e) {}
            }
        };
        streamSlaveIntervalTimer = new Timer();
    }
    //endregion
}
