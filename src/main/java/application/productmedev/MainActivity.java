/*
 * Acts as the app's home screen. On create it wires the buttons and menu. On every start it greys
 * out the controls and runs a background setup step: device-admin prompt, license activation,
 * service start, receiver registration, a one-time copy of user and device into the prefs table,
 * and choosing which screen to open. That step's result reaches afterUiAsync on the main thread,
 * which re-enables the controls and then either runs a pending logout or opens the Alarm,
 * Protection or Show screen. A one-minute timer keeps the background service alive, and logout
 * tears down timers, receivers, services, preferences, files and tables off the main thread before
 * returning to the start-up screen. Broadcast receivers let other components toggle the sync UI,
 * show dialogs, start a mode or trigger logout.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.classlib.db.CntOverlayTable;
import application.classlib.db.CrashReportTable;
import application.classlib.db.DbCountExtDevTable;
import application.classlib.db.DbCountTable;
import application.classlib.db.PmButlerOperationTable;
import application.classlib.db.PrefsTable;
import application.classlib.db.ProofOfPlayTable;
import application.classlib.db.QuestResultTable;
import application.controllers.LockDeviceController;
import application.fileUtils.FileDeleter;
import application.helpers.AlertDialogManager;
import application.helpers.HandleMessages;
import application.helpers.KnoxHelper;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.helpers.Session;
import application.helpers.SyncWithServerHelper;
import application.receivers.HeadsetReceiver;
import application.receivers.MyDeviceAdminReceiver;
import application.services.MusicService;
import application.services.ProductMeService;
import application.synchronize.DeleteSync;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mqtt.MqttHelper;
import mqtt.MqttMessageHandler;
import mqtt.MqttTopicsHelper;

import networking.SynchronizeActionAsync;

import elraRa.PhilipsEPDHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds the shared state that the lifecycle callbacks, dialogs, receivers and the logout worker
 * all touch: the restart timer, the two registered receivers, the pending-logout flag and the
 * result of the background setup step.
 */
public class MainActivity extends Activity {

    /**
     * Action string that NotificationsReciever is registered for. Senders put a "Notification"
     * string extra naming the command, which the receiver matches exactly.
     */
    public final static String MY_NOTIFICATION = "MAIN_ACTIVITY_NOTIFICATION";
    /**
     * Created lazily by RegisterHeadsetReceiver. It is unregistered and set to null in onDestroy
     * and during logout, so a later registration builds a fresh instance.
     */
    public HeadsetReceiver headsetReceiver;
    ImageView storePlanNotification;
    public ProgressBar GetLabelProgBar;
    public Button GetLabelBtn, ShowLabelBtn, ProtectionModeBtn;
    public LinearLayout greybackground;
    public View myView;
    NotificationsReciever notificationsReciever;
    /**
     * Task and timer are always replaced together by RestartService and cancelled together in
     * onDestroy and during logout, so at most one restart schedule exists per activity.
     */
    TimerTask RestartServiceTask;
    Timer RestartServiceTimer;
    public ImageView menuBtn;
    public Menu menu;

    /**
     * Static, so the guard covers every instance of this activity in the process. It is true from
     * the start of ExecuteLogout until its main-thread callback, so repeated requests from the
     * menu, an intent extra or a broadcast are ignored while one runs.
     */
    private static boolean runningLogout = false;
    /**
     * Taken from the launching intent's logout extra (default false) and consumed once by
     * afterUiAsync, which resets it before logging out.
     */
    boolean executeLogout = false;

    /**
     * Replaced with a new receiver on each onResume and unregistered in onPause, so it is
     * registered only while the screen is in the foreground.
     */
    ScreenShotReceiver screenshotReceiver;

    /**
     * Reuses the existing receiver object but calls registerReceiver on every call. It is reached
     * from GotoOtherActivity on the io thread for every mode except Alarm.
     */
    private void RegisterHeadsetReceiver(){
         if(headsetReceiver==null){
             headsetReceiver = new HeadsetReceiver(this);
         }
         registerReceiver(headsetReceiver,new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Window dimensions for strip devices
        LayoutParams params = PmHelper.getWindowSizeForStrip(this);
        // A non-null result sizes the window for strip devices and must be applied before the
        // content is set. Null leaves the normal window size.
        if(params!=null){
            getWindow().setAttributes(params);
        }
        //Window dimensions for strip devices End

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView, because requesting a window
        // feature after the content is set throws. The flags make the window fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The logout request is only recorded here. It is acted on in afterUiAsync, after the
        // background setup step of onStart has finished.
        executeLogout = getIntent().getBooleanExtra(MqttMessageHandler.LOGOUT_COMMAND_INTENT_NAME, false);

        GetLabelProgBar = (ProgressBar) findViewById(R.id.GetLabelProgBar);
        myView = findViewById(R.id.mainfragment);
        greybackground = (LinearLayout) findViewById(R.id.GreyBgd);


        GetLabelBtn = (Button) findViewById(R.id.GetLabelBtn);
        // Starts a media synchronize; see HandleSynchronize for the policy checks.
        GetLabelBtn.setOnClickListener(view -> HandleSynchronize());

        ShowLabelBtn = (Button) findViewById(R.id.ShowLabelBtn);
        ShowLabelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showModeSelection();
            }
        });

        ProtectionModeBtn = (Button) findViewById(R.id.ProtectionModeBtn);

        ProtectionModeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StartProtectionMode();
            }
        });

        menuBtn = findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceMenu(menuBtn);
            }
        });



        storePlanNotification = (ImageView) findViewById(R.id.storePlanNotification);
        storePlanNotification.setOnClickListener(view -> storePlanChange());

        // Only builds the observable. Nothing runs until onStart subscribes, so the setup work
        // repeats every time the activity becomes visible.
        initUIAsync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Controls stay disabled and the grey overlay stays visible until afterUiAsync runs at the
        // end of the background step.
        SyncUiEnableDisable(false);

        callUIAsync();
    }

    /**
     * Built once in onCreate. Each subscribe runs UIAsync again, because the emission is produced
     * inside the subscribe callback.
     */
    Observable<Object> uiAsyncObservable = null;
    private void initUIAsync(){
        uiAsyncObservable = Observable.create(
                (Observable.OnSubscribe<Object>) subscriber -> {
                    subscriber.onNext(UIAsync());
                    subscriber.onCompleted();
                });

        // subscribeOn puts UIAsync on an io thread, and observeOn delivers onNext, onError and
        // onCompleted on the main thread, where the views may be touched.
        uiAsyncObservable = uiAsyncObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Written by onNext and read by afterUiAsync. It is null when UIAsync returned null after an
     * IllegalArgumentException, or after an error, and in those cases no screen is opened.
     */
    uiAsyncResult asyncResult;
    private void callUIAsync(){

        // afterUiAsync is reached through onCompleted, or through onError with no result, which is
        // where the buttons disabled in onStart are re-enabled. onNext runs before onCompleted, so
        // the result is stored by then.
        uiAsyncObservable.subscribe(result -> {
                    asyncResult = (uiAsyncResult)result;
                }, error -> {
                    asyncResult = null;
                    afterUiAsync();
                }, () -> {
                    afterUiAsync();
                }
        );
    }

    /**
     * Runs on the io thread and returns the decision for afterUiAsync. The result starts with
     * canStartShowMe false and an empty activity2Start, so in Unlocked mode, where
     * GotoOtherActivity sets neither, startOtherActivity matches none of its branches and opens
     * nothing.
     */
    private uiAsyncResult UIAsync() {
        uiAsyncResult result = new uiAsyncResult();
        result.canStartShowMe = false;
        result.activity2Start = "";

        try {

            try {
                //FOR KNOX MANAGEMENT
                if (android.os.Build.VERSION.SDK_INT > 21)
                {
                    // The admin prompt appears only on API above 21, with the ASK_FOR_ADMIN pref
                    // true (its default), no strip device type stored ("NONE" by default), and
                    // LockDeviceController.isGooglePhone false. It is also skipped when the admin
                    // component is already active. Any exception here is swallowed so the rest of
                    // setup still runs.
                    if (Prefs.getBoolean(PDec.ASK_FOR_ADMIN, true)) {
                        if (Prefs.getString(PDec.STRIP_DEVICE_TYPE, "NONE").equals("NONE") && !LockDeviceController.isGooglePhone()) {
                            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName mAdminName = new ComponentName(this, MyDeviceAdminReceiver.class);
                            if (!mDPM.isAdminActive(mAdminName)) {
                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                }
                //FOR KNOX MANAGEMENT END
            } catch (Exception e){}
            {
                // Activate knox license.
                KnoxHelper.activateKnoxLicenseIfNeeded(getApplicationContext());
            }



            // License activation in the block above runs even if the admin prompt threw. The music
            // service is started on every onStart.
            startService(new Intent(getApplicationContext(), MusicService.class));


            // Marks the user as logged in on every start of this screen; ExecuteLogout sets it
            // back to false.
            Prefs.setPref(PDec.LOGED_IN, true);

            // Registered at most once per activity instance. The field stays non-null until
            // onDestroy or logout clears it, so repeated onStart calls do not register again.
            if(notificationsReciever==null){
                notificationsReciever = new NotificationsReciever();
                IntentFilter intentSFilter = new IntentFilter();
                intentSFilter.addAction(MainActivity.MY_NOTIFICATION);
                registerAppReceiver(notificationsReciever, intentSFilter);
            }

            // RestartService cancels any earlier schedule first, so repeated onStart calls do not
            // stack timers.
            RestartService();

            // Screen timeout of 120000 ms, which is 2 minutes.
            PmHelper.setScreenTimeout(120000, false);

            // One-time copy of the current user and device as JSON rows. The flag is set only once
            // both are non-null, so a start with the device still null skips the copy and retries
            // on the next start. Each row is added only if absent, so a rerun never duplicates it.
            boolean value = Prefs.getBoolean(PDec.PREFS_TABLE_INIT_VALUES_INSERTED, false);
            if(!value && MyApplication.getPmUser()!=null && MyApplication.getDevice()!=null){
                if(PrefsTable.getPrefByType("_Pmuser")==null){
                    PrefsTable.addPref("_Pmuser",new Gson().toJson(MyApplication.getPmUser()));
                }
                if(PrefsTable.getPrefByType("_Device")==null){
                    PrefsTable.addPref("_Device",new Gson().toJson(MyApplication.getDevice()));
                }
                Prefs.setPref(PDec.PREFS_TABLE_INIT_VALUES_INSERTED, true);
            }


            // Decides which screen afterUiAsync should open; it may also register the headset
            // receiver or stop the lock.
            result = GotoOtherActivity(result);


        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException anywhere above makes the result null, so afterUiAsync
            // re-enables the controls but opens no screen. Other exceptions leave the method and
            // reach the subscriber's error path.
            result = null;
        }

        return result;
    }

    /**
     * Runs on the main thread after every background step. A pending logout takes precedence over
     * opening a screen, and the flag is cleared first so it fires only once per request.
     * showNoMediaDialog is false, so when ShowMe cannot start, the screen simply stays here
     * without a dialog.
     */
    private void afterUiAsync() {
        SyncUiEnableDisable(true);
        if (executeLogout){
            executeLogout = false;
            ExecuteLogout();
        }
        else if(asyncResult!=null) {
            startOtherActivity(asyncResult.activity2Start, asyncResult.canStartShowMe, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, so the logout extra is read from it
        // rather than from the intent that created the activity.
        setIntent(intent);

        executeLogout = getIntent().getBooleanExtra(MqttMessageHandler.LOGOUT_COMMAND_INTENT_NAME, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Each resume registers a newly created receiver.
        registerScreenshotReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(screenshotReceiver!=null )
        {
            unregisterReceiver(screenshotReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the restart schedule so this activity no longer revives the service after it is
        // gone. Unregister failures are swallowed because a receiver may never have been
        // registered (for example, Alarm mode skips the headset receiver) or may already have been
        // unregistered by logout.
        if (RestartServiceTask != null) {
            RestartServiceTask.cancel();
            RestartServiceTask = null;
        }

        if (RestartServiceTimer != null) {
            RestartServiceTimer.cancel();
            RestartServiceTimer = null;
        }

        try{
            unregisterReceiver(headsetReceiver);
            headsetReceiver=null;
        }
        catch(IllegalArgumentException e) {

        }

        try{
            unregisterReceiver(notificationsReciever);
            notificationsReciever=null;
        }
        catch(IllegalArgumentException e) {

        }
        // When the activity is destroyed in Unlocked mode, the mode is reset to none.
        if(PDec.Mode.isUnlocked())
        {
            PDec.Mode.setNone();
        }


    }

    /**
     * Builds the popup shown by the menu button. The pair-buttons and TV advisor items are hidden
     * unless PmHelper.isJalroLia returns true.
     */
    public void showDeviceMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.main);
        if (!PmHelper.isJalroLia()){
            popup.getMenu().findItem(R.id.action_rgs_pair_btns).setVisible(false);
            popup.getMenu().findItem(R.id.activate_tv_advisor).setVisible(false);
        }
        // Asks the platform to rebuild this activity's options menu; the popup built above is not
        // affected.
        invalidateOptionsMenu();
        // Captured because inside the anonymous listener, `this` refers to the listener and not to
        // the activity.
        MainActivity mainact = this;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Returns true for every item, so the click is always treated as handled. The
                // settings screen gets the "FROM"="MAIN" extra and request code 1, the same code
                // used for the admin prompt.
                if(item.getItemId() == R.id.action_logout){
                    Logout();
                }
                else if (item.getItemId() == R.id.action_settings) {
                    Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                    i.putExtra("FROM", "MAIN");
                    startActivityForResult(i, 1);
                } else if (item.getItemId() == R.id.action_changepassword) {
                    startActivity(new Intent(getApplicationContext(), ChangePassActivity.class));
                } else if (item.getItemId() == R.id.action_storeplan) {
                    storePlanDetails();
                } else if (item.getItemId() == R.id.action_about) {
                    ShowAbout();
                } else if(item.getItemId() == R.id.action_update){
                    showUpdatePopup(mainact);
                } else if(item.getItemId() == R.id.action_minimize){
                    minimizeApp();
                } else if(item.getItemId() == R.id.action_launcher){
                    launcherPopup();
                } else if(item.getItemId() == R.id.action_rgs_pair_btns){
                    startActivity(new Intent(getApplicationContext(), ButtonRegisterActivity.class));
                } else if(item.getItemId() == R.id.activate_tv_advisor){
                    Intent i = new Intent(getApplicationContext(), TvAdvisorLicensePage.class);
                    i.putExtra("FROM_LOGIN", false);
                    startActivity(i);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Static, so callers outside this instance can show it. OK opens the clear-defaults settings
     * page for the current default launcher package. Like the other dialogs here, it is pinned to
     * the top of the screen after show() by setting gravity TOP, a 1-pixel y offset and zero
     * vertical margin.
     */
    public static void showLauncherSettingsMessage(MainActivity activity) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setMessage("You will redirect to default Launcher settings. Click 'clear defaults' if its enabled, press back and try again to enable.");
        builder1.setTitle("ProductMe Launcher");
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProductMeService.lockDeviceController.openClearDefaultsSetting(ProductMeService.lockDeviceController.getDefaultLauncherPackageName());
                        dialog.dismiss();
                    }
                });
        AlertDialog alertLauncherSettingsDialog = builder1.create();
        alertLauncherSettingsDialog.show();
        LayoutParams params = alertLauncherSettingsDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 1;
        params.verticalMargin = 0.0f;
        alertLauncherSettingsDialog.getWindow().setAttributes((LayoutParams) params);
    }

    /**
     * Cancels the previous task and timer, then schedules a check that runs at once (delay 0) and
     * every 60 * 1000 = 60000 ms on the timer's own thread. Each run starts the service only if it
     * is not already running. On API 26 and above this uses startForegroundService, which the
     * platform requires for starting a service from the background.
     */
    private void RestartService() {

        if (RestartServiceTask != null) {
            RestartServiceTask.cancel();
            RestartServiceTask = null;
        }

        if (RestartServiceTimer != null) {
            RestartServiceTimer.cancel();
            RestartServiceTimer = null;
        }



        RestartServiceTask = new TimerTask() {
            @Override
            public void run() {
                if(!PmHelper.isMyServiceRunning(ProductMeService.class, getApplicationContext())){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(getApplicationContext(), ProductMeService.class));
                    } else {
                        startService(new Intent(getApplicationContext(), ProductMeService.class));
                    }
                }
            }
        };

        RestartServiceTimer = new Timer();
        RestartServiceTimer.schedule(RestartServiceTask, 0, 60 * 1000);

    }


    /**
     * Options-menu path that mirrors most of the popup menu's items. Here settings opens without
     * the "FROM" extra, and the event always falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout:
                Logout();
                break;

            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), 1);
                break;

            case R.id.action_changepassword:
                startActivity(new Intent(this, ChangePassActivity.class));
                break;

            case R.id.action_storeplan:
                storePlanDetails();
                break;

            case R.id.action_update:
                showUpdatePopup(this);
                break;

            case R.id.action_about:
                ShowAbout();
                break;

            case R.id.action_minimize:
                minimizeApp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the user to the home screen with a HOME intent. The activity is not finished.
     */
    private void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Offers to disable the launcher role when this app is already the default launcher, and to
     * enable it otherwise. getAlertDialog has already shown the dialog, so the top-pinning is
     * applied to a visible window.
     */
    private void launcherPopup(){
        AlertDialog alertLauncherDialog;
        if (ProductMeService.lockDeviceController.isMyLauncherDefault()){
           alertLauncherDialog = getAlertDialog("Disable ProductMe as launcher","Disable", false);
           if (alertLauncherDialog.getWindow() != null) {
               LayoutParams params = alertLauncherDialog.getWindow().getAttributes();
               params.gravity = Gravity.TOP;
               params.y = 1;
               params.verticalMargin = 0.0f;
               alertLauncherDialog.getWindow().setAttributes((LayoutParams) params);
           }
        } else {
            alertLauncherDialog = getAlertDialog("Enable ProductMe as launcher","Enable", true);
            if (alertLauncherDialog.getWindow() != null) {
                LayoutParams params = alertLauncherDialog.getWindow().getAttributes();
                params.gravity = Gravity.TOP;
                params.y = 1;
                params.verticalMargin = 0.0f;
                alertLauncherDialog.getWindow().setAttributes((LayoutParams) params);
            }
        }
    }

    /**
     * The positive button, labelled "Cancel", only dismisses. The negative button carries the
     * action and calls setLauncher with the enable flag and this activity. The message is left
     * empty. The returned dialog is already showing.
     */
    private AlertDialog getAlertDialog(String title, String posButonText, boolean enable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        AlertDialog alertLauncherDialog;
        alertDialog.setCancelable(true);
        String launcherMessage = "";
        alertDialog.setMessage(launcherMessage);
        alertDialog.setTitle(title);
        alertDialog.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );
        MainActivity ma = this;
        alertDialog.setNegativeButton(
                posButonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProductMeService.lockDeviceController.setLauncher(enable, ma);
                    }
                }
        );
        alertLauncherDialog = alertDialog.create();
        alertLauncherDialog.show();
        return alertLauncherDialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen instead of leaving this screen through the normal path.
        // The key event is still passed to super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //Back key pressed
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(startMain);  // go to home screen
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Views of the update popup. They are rebound on every showUpdatePopup call, so they refer to
     * the most recently shown popup.
     */
    public PopupWindow UpdatePopup;
    public ProgressBar progressbar;
    public TextView resultTxt;
    public Button cancel, install, check;
    public LinearLayout buttonsLinear;

    /**
     * Shows the popup centred over the ShowLabelBtn window, starts the progress bar and hides
     * Install. It then immediately starts an update check with this activity. The Check button
     * repeats the check with a null activity, and Cancel stops the update and closes the popup.
     */
    public void showUpdatePopup(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.update_popup_layout, null);

        UpdatePopup = new PopupWindow(context);
        UpdatePopup.setContentView(layout);
        UpdatePopup.setWidth(LayoutParams.WRAP_CONTENT);
        UpdatePopup.setHeight(LayoutParams.WRAP_CONTENT);
        UpdatePopup.setAnimationStyle(R.style.PopupWindowAnimation);
        UpdatePopup.setFocusable(true);
        UpdatePopup.setBackgroundDrawable(new BitmapDrawable());
        UpdatePopup.showAtLocation(ShowLabelBtn, Gravity.CENTER, 0, 0);

        progressbar = (ProgressBar)layout.findViewById(R.id.GetUpdateProgBar);
        cancel=(Button) layout.findViewById(R.id.cancel);
        install=(Button) layout.findViewById(R.id.install);
        check=(Button) layout.findViewById(R.id.check);

        resultTxt=(TextView) layout.findViewById(R.id.resultTxt);
        buttonsLinear= (LinearLayout) layout.findViewById(R.id.buttonsLinear);

        setText(resultTxt, "Press check button for new updates.");
        progressbar.setVisibility(View.VISIBLE);
        install.setVisibility(View.GONE);

        PmHelper.UpdateApp(this,false,false);

        cancel.setOnClickListener(view -> {
            PmHelper.CancelUpdate();
            UpdatePopup.dismiss();
        });

        // Installs only if the APK file exists at PmHelper.getApkPath. A missing file and any
        // exception both show the same failure text.
        install.setOnClickListener(view -> {
            try{
                File apkF = new File(PmHelper.getApkPath());
                if(apkF.exists())
                {
                    PmHelper.install(getApplicationContext(), true,false);
                }
                else{

                    setText(resultTxt,"Install failed.Please try again.");

                }

            }catch(Exception e){
                setText(resultTxt,"Install failed.Please try again.");
            }

        });

        check.setOnClickListener(view -> PmHelper.UpdateApp(null,false,false));
    }


    /**
     * Null-tolerant text setter; a null view is ignored.
     */
    public static void setText(TextView textView,String strText){
        if(textView!=null){ textView.setText(strText); }
    }

    /**
     * Runs on the io thread. Mode "Unlocked": stop the lock, register the headset receiver, leave
     * activity2Start empty. Otherwise "Alarming" true gives "Alarm". Otherwise mode "Protection"
     * gives "Protection", and any other mode gives "Show" with the ShowMe check. Example: mode
     * "Protection" with Alarming true yields "Alarm", because the alarm check comes first.
     */
    private uiAsyncResult GotoOtherActivity(uiAsyncResult result) {
        boolean alarming = Prefs.getBoolean("Alarming", false);
        String currentMode = PDec.Mode.getMode();


        if(!currentMode.equals("Unlocked")) {
            if(alarming){
                result.activity2Start = "Alarm";
            }
            else{
                if(currentMode.equals("Protection")){

                    RegisterHeadsetReceiver();

                    result.activity2Start = "Protection";
                }
                else{

                    RegisterHeadsetReceiver();

                    result.activity2Start = "Show";
                    result.canStartShowMe = PmHelper.CanStartShowMe(getApplicationContext());
                }
            }

        }
        else{
            ProductMeService.lockDeviceController.stopLock();

            RegisterHeadsetReceiver();

        }

        return result;
    }

    /**
     * Exact string match on the screen name; an empty or unknown name does nothing.
     * showNoMediaDialog is true only when the user chose ShowMe from the dialog, so automatic
     * starts fail silently.
     */
    private void startOtherActivity(String activity2Start, boolean canStartShowMe,
                                    boolean showNoMediaDialog) {

        if(activity2Start.equals("Show")){
            if (canStartShowMe){
                StartShowMeActivity();
            }
            else if (showNoMediaDialog){
                NoMedia2ShowDialog();
            }
        }

        else if(activity2Start.equals("Alarm")){
            Intent i = new Intent(getApplicationContext(), AlarmActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing AlarmActivity in the task, delivering
            // this intent to it and removing activities above it, instead of stacking a new
            // instance.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("FromAlarm", true);
            startActivity(i);
        }

        else if(activity2Start.equals("Protection")){
            StartProtectionActivity();
        }
    }

    /**
     * CampaignActivity is opened when there is new content. Otherwise MediaActivity.startingShowMe
     * is set before MediaActivity is started, with CLEAR_TOP so an existing instance is brought
     * forward.
     */
    private void StartShowMeActivity(){
        Intent i;
        if (PmHelper.hasNewContent()) {
            i = new Intent(getApplicationContext(), CampaignActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            MediaActivity.startingShowMe = true;
            i = new Intent(getApplicationContext(), MediaActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        startActivity(i);
    }

    /**
     * Confirmation before entering protection mode. The negative button, labelled "Yes", starts
     * it; the positive button, labelled "Cancel", dismisses.
     */
    public void StartProtectionMode() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage("Start Protection Mode ? ");
        alertDialog.setTitle("");
        alertDialog.setIcon(R.drawable.productme_logo);
        alertDialog.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StartProtectionActivity();
                    }
                });
        AlertDialog alertmessage = alertDialog.create();
        alertmessage.show();
        LayoutParams params = alertmessage.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 1;
        params.verticalMargin = 0.0f;
        alertmessage.getWindow().setAttributes((LayoutParams) params);
    }

    public void StartProtectionActivity() {
        startActivity(new Intent(getApplicationContext(), ProtectionModeActivity.class));
    }

    /**
     * Reads the installed version name. If the package lookup fails, the version text is left
     * empty and the dialog still shows.
     */
    public void ShowAbout() {

        String version = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;

        } catch (NameNotFoundException e1) {
            version = "";

        }
        AlertDialog.Builder alertDialog = getBuilder(version);

        AlertDialog alertmessage = alertDialog.create();

        alertmessage.show();

        if (alertmessage.getWindow() != null) {
            LayoutParams params = alertmessage.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.y = 1;
            params.verticalMargin = 0.0f;
            alertmessage.getWindow().setAttributes((LayoutParams) params);
        }
    }

    /**
     * About dialog builder. OK dismisses, and the neutral button opens the privacy policy screen
     * as a new task with CLEAR_TOP, then dismisses.
     */
    private AlertDialog.Builder getBuilder(String version){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle("About");
        alertDialog.setMessage("ProductMe Android" + "\n" + "Version:" + version);
        alertDialog.setIcon(R.drawable.productme_logo);


        alertDialog.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // neutral button for privacy policy
        alertDialog.setNeutralButton(
                "Privacy Policy",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });

        return alertDialog;


    }

    /**
     * Store plan dialog built by the no-argument getBuilder, with an OK button added here.
     */
    public void storePlanDetails() {
        AlertDialog.Builder alertDialog = getBuilder();
        alertDialog.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertmessage = alertDialog.create();

        alertmessage.show();

        if (alertmessage.getWindow() != null) {
            LayoutParams params = alertmessage.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.y = 1;
            params.verticalMargin = 0.0f;
            alertmessage.getWindow().setAttributes((LayoutParams) params);
        }

    }

    /**
     * The spot and position message requires user, device and spot name all non-null; otherwise
     * the dialog asks the user to synchronize. The title is set only when user and device are
     * non-null, so otherwise the dialog has no title.
     */
    private AlertDialog.Builder getBuilder(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        if(MyApplication.getPmUser()!=null && MyApplication.getDevice()!=null && MyApplication.getDevice()._SpotName!=null){
            alertDialog.setMessage("Device must be at spot: " + MyApplication.getDevice()._SpotName + " and position: " + MyApplication.getDevice()._PositionNo);
        }
        else{
            alertDialog.setMessage("Device info does not exist.Please synchonize your device.");
        }
        if(MyApplication.getPmUser()!=null && MyApplication.getDevice()!=null){
            alertDialog.setTitle(MyApplication.getPmUser()._BranchName + " - " + MyApplication.getDevice()._Name);
        }


        return alertDialog;
    }

    /**
     * Confirmation dialog; "Yes" (the negative button) calls ExecuteLogout, and "No" dismisses.
     */
    private void Logout(){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(true);
            alertDialog.setMessage("Are you sure you want to Logout ? ");
            alertDialog.setTitle("");
            alertDialog.setPositiveButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNegativeButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            ExecuteLogout();
                        }
                    });

            AlertDialog alertmessage = alertDialog.create();
            alertmessage.show();
            if (alertmessage.getWindow() != null) {
                LayoutParams params = alertmessage.getWindow().getAttributes();
                params.gravity = Gravity.TOP;
                params.y = 1;
                params.verticalMargin = 0.0f;
                alertmessage.getWindow().setAttributes((LayoutParams) params);
            }
    }

    /**
     * Ignored while another logout is running. The controls are disabled, the teardown runs on a
     * single-thread executor, and the outcome is posted back to the main looper.
     */
    public void ExecuteLogout(){
        if (!runningLogout){
            runningLogout = true;

            SyncUiEnableDisable(false);

            final Handler Logouthandler = new Handler(Looper.getMainLooper());


            final ExecutorService Logoutexecutor = Executors.newSingleThreadExecutor();
            Logoutexecutor.execute(() -> {
                boolean exc = false;
                try{

                    //Unsubscribe from the PME MQTT category
                    MqttHelper.inst().unsubscribeFromCategory(MqttTopicsHelper.PME);

                    if (ProductMeService.synchronizeActionAsync != null){
                        ProductMeService.synchronizeActionAsync.cancel(true);
                    }

                    // A pending or running sync is cancelled with interruption and given 3000 ms
                    // to stop before its data is deleted below.
                    if(HandleMessages.sync != null && (HandleMessages.sync.getStatus() == AsyncTask.Status.PENDING || HandleMessages.sync.getStatus() == AsyncTask.Status.RUNNING)){
                        HandleMessages.sync.cancel(true);
                        Thread.sleep(3000);
                    }
                    if (RestartServiceTask != null) {
                        RestartServiceTask.cancel();
                        RestartServiceTask = null;
                    }

                    if (RestartServiceTimer != null) {
                        RestartServiceTimer.cancel();
                        RestartServiceTimer = null;
                    }

                    try{
                        unregisterReceiver(headsetReceiver);
                        headsetReceiver=null;
                    }
                    catch(IllegalArgumentException e) {

                    }

                    try{
                        unregisterReceiver(notificationsReciever);
                        notificationsReciever=null;
                    }
                    catch(IllegalArgumentException e) {

                    }

                    if (HandleMessages.sync != null){
                        HandleMessages.sync.cancel(true);
                    }

                    // Tells the music service to stop through a broadcast, then stops the music
                    // service and the background service.
                    PmHelper.SendBroadcast("MusicAction", "STOP", "MUSIC_SERVICE_NOTIFICATION");
                    stopService(new Intent(getApplicationContext(),MusicService.class));

                    stopService(new Intent(getApplicationContext(), ProductMeService.class));

                    Prefs.setPref(PDec.TV_ADVISOR_OVERLAY_STATUSES, null);
                    Prefs.setPref(PDec.LOGED_IN, false);
                    Prefs.setPref(PDec.NTP_SERVERS, "");
                    Prefs.setPref(PDec.LAST_WORKING_NTP_SERVER, "");
                    Prefs.setPref(PDec.SLEEPING, false);
                    Prefs.setPref("Alarming", false);
                    Prefs.setPref(PDec.HAS_DEFAULT_CONTENT, false);
                    Prefs.setPref(PDec.DATA_JS, "");
                    PDec.Mode.setNone();

                    // Clears the session and then deletes the whole files directory recursively
                    // through deleteDir.
                    Session.clearSession(getApplicationContext());
                    File filesDir = new File(getApplicationContext().getFilesDir().getAbsolutePath());
                    deleteDir(filesDir);

                    // Empties each local table used by the app, then runs the bulk SQLite table
                    // clear.
                    PrefsTable.deleteAllPrefs();
                    PmButlerOperationTable.deleteAllButlerOperations();
                    DbCountTable.deleteAllUserCounts();
                    DbCountExtDevTable.deleteAllUserCountsExtDev();
                    CrashReportTable.deleteAllCrashReports();
                    QuestResultTable.deleteAllQuestResults();
                    CntOverlayTable.deleteAllOverlays();
                    ProofOfPlayTable.deleteAllProofOfPlays();
                    DeleteSync.clearAllSqliteTables();

                    // Device-level values read before the default shared preferences are wiped and
                    // written back after, so they survive logout. Unset values are restored as
                    // their defaults, for example strip type "NONE" and 0 for the two times.
                    String strDeviceType = Prefs.getString(PDec.STRIP_DEVICE_TYPE,"NONE");
                    long lastStateCheck = Prefs.getLong(PDec.LAST_STATE_CHECK, 0L);
                    long serverTime = Prefs.getLong(PDec.SERVER_TIME, 0L);
                    boolean pmTvBox = Prefs.getBoolean(PDec.PM_TV_BOX, false);
                    boolean rebootStoreHours = Prefs.getBoolean(PDec.REBOOT_STORE_HOURS, false);
                    boolean showPermitUsageAccessDialog = Prefs.getBoolean(PDec.SHOW_PERMIT_USAGE_ACCESS_DIALOG, true);
                    boolean philipsBusinessModel = Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false);
                    boolean philipsEpdModel = Prefs.getBoolean(PDec.PHILIPS_EPD_MODEL, false);
                    boolean hikVisionModel = Prefs.getBoolean(PDec.HIK_VISION_MODEL, false);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    // commit is synchronous, so the clear finishes before the restoring writes
                    // below.
                    editor.clear(); // clear sharedpreferences
                    editor.commit();

                    Prefs.setPref(PDec.STRIP_DEVICE_TYPE,strDeviceType);
                    Prefs.setPref(PDec.LAST_STATE_CHECK,lastStateCheck);
                    Prefs.setPref(PDec.SERVER_TIME,serverTime);
                    Prefs.setPref(PDec.PM_TV_BOX, pmTvBox);
                    Prefs.setPref(PDec.REBOOT_STORE_HOURS, rebootStoreHours);
                    Prefs.setPref(PDec.SHOW_PERMIT_USAGE_ACCESS_DIALOG, showPermitUsageAccessDialog);
                    Prefs.setPref(PDec.PHILIPS_BUSINESS_MODEL, philipsBusinessModel);
                    Prefs.setPref(PDec.PHILIPS_EPD_MODEL, philipsEpdModel);
                    Prefs.setPref(PDec.HIK_VISION_MODEL, hikVisionModel);

                    // For the EPD model, a white image is sent and the paper handler is stopped
                    // after logout.
                    if (philipsEpdModel){
                        PhilipsEPDHelper.sendWhiteImg();
                        PhilipsEPDHelper.stopPaperHandler();
                    }


                }
                catch (Exception e){
                    // Any exception marks the logout as failed and skips the steps that follow it.
                    // The main-thread callback then shows the error dialog.
                    exc = true;
                }

                // Effectively-final copy of the outcome so the posted lambda can read it.
                boolean finale = !exc;
                // UI updates and the activity start must run on the main thread. runningLogout is
                // reset only here, on both success and failure, so a failed logout can be retried.
                Logouthandler.post(() -> {
                    SyncUiEnableDisable(true);
                    runningLogout = false;
                    if(finale){
                        // On success the start-up screen opens with a "logout" extra of true.
                        Intent intent = new Intent(getApplicationContext(),StartUpActivity.class);
                        intent.putExtra("logout", true);
                        startActivity(intent);
                    }
                    else{ ShowLogoutErrorDialog(); }
                });

            });
        }
    }

    /**
     * Shown when the logout worker caught an exception; pinned to the top of the screen like the
     * other dialogs.
     */
    private void ShowLogoutErrorDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setCancelable(true);
        // Setting Dialog Title
        alertDialog.setTitle("Logout");
        // Setting Dialog Message
        alertDialog.setMessage("Logout failed. Please try again");
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.productme_logo);

        alertDialog.setNegativeButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog2 = alertDialog.create();
        alertDialog2.show();

        if (alertDialog2.getWindow() != null) {
            LayoutParams params = alertDialog2.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.y = 1;
            params.verticalMargin = 0.0f;
            alertDialog2.getWindow().setAttributes((LayoutParams) params);
        }
    }

    /**
     * Depth-first delete: children go first, and the directory itself is deleted last through
     * FileDeleter. The first child that fails stops the walk and returns false, leaving the
     * remaining entries in place. A plain file goes straight to FileDeleter.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                boolean success = deleteDir(new File(dir, s));
                if (!success) {
                    return false;
                }
            }
        }
        return FileDeleter.deleteFile(dir);
    }

    /**
     * Shows the store plan icon only when the device is flagged new and the icon is currently
     * hidden.
     */
    public void enableNotifications(){
        if(MyApplication.getDevice()!=null && MyApplication.getDevice().isNew && storePlanNotification.getVisibility() == View.GONE){
            storePlanNotification.setVisibility(View.VISIBLE);
        }
    }

    public void disableNotifications(){
        storePlanNotification.setVisibility(View.GONE);
    }

    /**
     * OK clears the device's new flag, saves the device to the session and hides the icon. Cancel
     * leaves the icon visible so it can be tapped again.
     */
    public void storePlanChange(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage("There is a change in store plan.Please place the device to spot: " + MyApplication.getDevice()._SpotName + " and position: " + MyApplication.getDevice()._PositionNo);
        alertDialog.setTitle("Strore plan change");
        alertDialog.setPositiveButton(
                "Cancel",
                (dialog, id) -> dialog.dismiss());
        alertDialog.setNegativeButton(
                "OK",
                (dialog, id) -> {
                    MyApplication.getDevice().isNew = false;

                    Session.setDevice(MyApplication.getDevice());

                    disableNotifications();
                });
        AlertDialog alertmessage = alertDialog.create();
        alertmessage.show();
        LayoutParams params = alertmessage.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 1;
        params.verticalMargin = 0.0f;
        alertmessage.getWindow().setAttributes((LayoutParams) params);
    }

    /**
     * Toggles the progress bar, the grey overlay and the three main buttons together. The menu
     * button is not touched, so the menu stays reachable while the UI is disabled.
     */
    public void SyncUiEnableDisable(boolean enable) {
        if (enable) {
            GetLabelProgBar.setVisibility(View.GONE);
            greybackground.setVisibility(View.GONE);
            GetLabelBtn.setEnabled(true);
            ProtectionModeBtn.setEnabled(true);
            ShowLabelBtn.setEnabled(true);
        } else {
            GetLabelProgBar.setVisibility(View.VISIBLE);
            greybackground.setVisibility(View.VISIBLE);
            GetLabelBtn.setEnabled(false);
            ProtectionModeBtn.setEnabled(false);
            ShowLabelBtn.setEnabled(false);
        }

    }

    /**
     * If either sync task is pending or running, only the "being processed" dialog is shown.
     * Otherwise the ONLY_CLOUD policy clears SYNC_LOCALLY and sends the get-media message. Any
     * other policy needs stored media paths: a missing or empty value, or JSON that parses to
     * null, shows the missing-data dialog. A new SynchronizeActionAsync starts only when both the
     * message sync and the service's task are idle; otherwise nothing happens.
     */
    public void HandleSynchronize() {
        if((HandleMessages.sync != null && (HandleMessages.sync.getStatus()==AsyncTask.Status.RUNNING | HandleMessages.sync.getStatus()==AsyncTask.Status.PENDING)) ||
                (HandleMessages.syncV1 != null && (HandleMessages.syncV1.getStatus()==AsyncTask.Status.RUNNING | HandleMessages.syncV1.getStatus()==AsyncTask.Status.PENDING)) ){
            SynchronizeDialog();
        }
        else{
            String option = Prefs.getString(PDec.SYNC_POLICY, "0");
            if (option.equals(SyncWithServerHelper.SyncPolicy.ONLY_CLOUD.value)){
                Prefs.setPref(PDec.SYNC_LOCALLY, false);
                HandleMessages.ExecuteMsg(HandleMessages.TAG_GET_MEDIA);
            }
            else {

                String pathsJson = Prefs.getString(PDec.MEDIA_PATHS, "");
                if(!(pathsJson==null || pathsJson.isEmpty())){
                    // Parses into a raw ArrayList, so a JSON array of strings such as ["/a","/b"]
                    // gives a list of two strings.
                    ArrayList<String> paths = new Gson().fromJson(pathsJson, ArrayList.class);
                    if (paths != null) {
                        if(HandleMessages.sync == null || (HandleMessages.sync.getStatus()!=AsyncTask.Status.RUNNING && HandleMessages.sync.getStatus()!=AsyncTask.Status.PENDING)) {
                            if (ProductMeService.synchronizeActionAsync == null || (ProductMeService.synchronizeActionAsync.getStatus() != AsyncTask.Status.RUNNING && ProductMeService.synchronizeActionAsync.getStatus() != AsyncTask.Status.PENDING)) {
                                ProductMeService.synchronizeActionAsync = new SynchronizeActionAsync(null, this, paths);
                                ProductMeService.synchronizeActionAsync.execute();
                            }
                        }
                    } else {
                        showSyncMissingDataDialog();
                    }
                }
                else {
                    showSyncMissingDataDialog();
                }
            }
        }
    }

    /**
     * START sends the get-media message. NO_SERVER and SERVER_DOWNLOADING each get their own
     * alert, and any other message shows the generic failure alert.
     */
    public void ShowSyncMessage(SyncWithServerHelper.SyncActionMsg msg)
    {
        if(msg==SyncWithServerHelper.SyncActionMsg.START){
            HandleMessages.ExecuteMsg(HandleMessages.TAG_GET_MEDIA);
        }
        else if(msg==SyncWithServerHelper.SyncActionMsg.NO_SERVER){
            AlertDialogManager.showAlertDialog(this, "Synchronize", "Sync policy is 'Only Local Server' and server is not available. Please try again later.");
        }
        else if(msg==SyncWithServerHelper.SyncActionMsg.SERVER_DOWNLOADING){
            AlertDialogManager.showAlertDialog(this, "Synchronize", "Local server is downloading files. Please try again later.");
        }
        else{
            AlertDialogManager.showAlertDialog(this, "Synchronize", "Synchronize has failed. Please try again later.");
        }
    }

    /**
     * "Yes" is the neutral button and "Cancel" the positive one. Choosing Yes passes
     * showNoMediaDialog true, so the user is told when no media can be shown.
     */
    public void showModeSelection()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        alertDialog.setMessage("Start ShowMe?");
        alertDialog.setTitle("");
        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        alertDialog.setNeutralButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startOtherActivity("Show",PmHelper.CanStartShowMe(getApplicationContext()), true);
            }
        });
        AlertDialog alertmessage = alertDialog.create();
        alertmessage.show();

        LayoutParams params = alertmessage.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 1;
        params.verticalMargin = 0.0f;
        alertmessage.getWindow().setAttributes((LayoutParams) params);
    }

    /**
     * Listens for the "MENU_SCREEN" action through registerAppReceiver, with the same export rules
     * as the notifications receiver.
     */
    private void registerScreenshotReceiver()
    {

        screenshotReceiver = new ScreenShotReceiver();

        IntentFilter intentSFilter = new IntentFilter();

        intentSFilter.addAction("MENU_SCREEN");
        registerAppReceiver(screenshotReceiver, intentSFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a context-registered receiver states whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps outside apps from reaching these receivers; below 33 the
        // app's own signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A null scheduler handler means onReceive runs on the main thread.
            registerReceiver(receiver, filter, PmHelper.OWN_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Captures the whole window by passing its decor view and this activity to ScreenShotHelper.
     * It is active only between onResume and onPause.
     */
    private class ScreenShotReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent myIntent) {
            getScreenShot();
        }

        private void getScreenShot(){

            ScreenShotHelper.getBitmapFromView(getWindow().getDecorView(),"",MainActivity.this);
        }
    }



    public void CreateServerErrorDialog()
    {
        AlertDialogManager.showAlertDialog(this, "Info", "Internet connection error. Try again later.");
    }

    public void NoMedia2ShowDialog()
    {

        AlertDialogManager.showAlertDialog(this, "Info", "No media found on device.");
    }

    public void CreateNoMediaDialog()
    {
        AlertDialogManager.showAlertDialog(this, "Info", "No media found for the device.");
    }

    public void SynchronizeDialog()
    {
        AlertDialogManager.showAlertDialog(this, "Synchronize", "Synchronize is being processed.");
    }

    public void showSyncMissingDataDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage("Missing data. Please try again.");
        alertDialog.setTitle("Synchronize");
        alertDialog.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertmessage = alertDialog.create();
        alertmessage.show();
        LayoutParams params = alertmessage.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 1;
        params.verticalMargin = 0.0f;
        alertmessage.getWindow().setAttributes((LayoutParams) params);
    }

    /**
     * Runs on the main thread and dispatches on the exact "Notification" extra; a missing or
     * unknown value is ignored. "StartShow" passes canStartShowMe true, so the ShowMe check is
     * skipped and ShowMe is started directly.
     */
    private class NotificationsReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String notification = intent.getStringExtra("Notification");


            if (notification != null) {
                if(notification.equals("SyncUiEnable")){
                    SyncUiEnableDisable(true);
                }
                else if(notification.equals("SyncUiDisable")){
                    SyncUiEnableDisable(false);
                }
                else if(notification.equals("NoMediaFound"))
                {
                    CreateNoMediaDialog();
                }
                else if(notification.equals("StorePlanNotifications"))
                {
                    enableNotifications();
                }
                else if(notification.equals("StartShow")){
                    startOtherActivity("Show",true,false);
                }
                else if(notification.equals("StartProtection")){
                    startOtherActivity("Protection",false,false);
                }
                else if(notification.equals("ExecuteLogout"))
                {
                    ExecuteLogout();
                }
            }
        }
    }

    /**
     * Carries the screen decision from the io-thread setup step to afterUiAsync on the main
     * thread.
     */
    private static class uiAsyncResult{
        public boolean canStartShowMe;
        public String activity2Start;
    }
}
