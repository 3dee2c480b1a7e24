/*
 * Runs the login screen, which offers four ways to sign in: typed username and password, a scanned
 * "user:password" code (QR or NFC scanner activity), or a QR code shown on screen that another
 * device answers over MQTT. Each path ends in Login, which encrypts the password and starts a
 * Login task, and LoginFinished then handles the result. A local broadcast receiver, registered in
 * onResume and removed in onPause, gets both the generated QR image and the remote login. A
 * 15-second retry timer regenerates the QR until an image arrives. onStart disables the controls
 * behind a grey overlay while a background step runs, and re-enables them when it completes.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import application.asynctasks.GenerateQrLogin;
import application.classlib.PmUser;
import application.classlib.db.PrefsTable;
import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.QrLoginHelper;
import application.helpers.Session;
import application.servicehandlers.GetDefaultPrefs;
import application.servicehandlers.Login;

import com.google.gson.Gson;

import mqtt.MqttHelper;
import mqtt.MqttTopicsHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends Activity {
    //UI Variables
    EditText BranchText,PassText;
    ProgressBar LoginUiAsyncProgBar;
    LinearLayout LoginGreyBgd;
    TextView versionTxt;

    LinearLayout qrContainer;

    public ImageButton LoginBtn;
    public ProgressBar LoginProgBar;

    //Reveiver Intent Action
    public static String ReceiverIntent = "LOGIN_ACTIVITY_INTENT";

    /**
     * Receives the String result of each UIAsync run; the value is stored only and not read
     * anywhere else.
     */
    String asyncResult;

    ImageView menuBtn;

    ImageButton qrCodeLoginBtn;
    ImageButton nfcLoginBtn;
    TextView tokenLabel;
    ProgressBar qrLoadingSpinner;
    ImageView qrImage;
    /**
     * Shared by the settings screen and both scanners, so onActivityResult treats every RESULT_OK
     * returned under this code as a possible scan result.
     */
    public static final int SCAN_REQUEST_CODE = 1;  // The request code
    /**
     * These two are set only by a QR_LOGIN broadcast and passed on to SelectDeviceActivity; every
     * other login path resets them to null first.
     */
    private String commandId;
    private String qrLoginDeviceId;

    /**
     * Both handlers are created on the main thread, so their runnables run on the UI thread and
     * can touch views directly.
     */
    private final Handler retryHandler = new Handler();

    /**
     * Reposts itself every 15 seconds until cancelRetryTimer removes it. Each run drops the
     * QR-login MQTT subscription, records the start time and requests a new QR image.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Retry the QR code generation process
            qrLoadingSpinner.setVisibility(View.VISIBLE);
            tokenLabel.setText("Loading...");
            MqttHelper.inst().unsubscribeFromCategory(MqttTopicsHelper.QRLOGIN);
            startedQr = PmHelper.GetTimeInMillisNowLong();
            new GenerateQrLogin().execute();

            retryHandler.postDelayed(this, 15000);  // Retry every 15 seconds
        }
    };

    /**
     * Guards startRetryTimer so the call from onCreate followed by the one from onResume starts
     * only one timer chain.
     */
    private boolean isRetryTimerRunning = false;

    /**
     * Start time of the latest QR request, in milliseconds; the failure branch uses it to work out
     * the countdown.
     */
    long startedQr = 0;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // A QR_RESULT that carries image bytes means success. A missing byte array means
            // generation failed.
            if(message.equals(QrLoginHelper.QR_RESULT)) {

                byte[] byteArray = intent.getByteArrayExtra("qrBitmap");
                if (byteArray != null) {
                    qrLoadingSpinner.setVisibility(View.GONE);

                    // Stops regeneration once an image is showing, so this QR stays valid until
                    // the next pause and resume.
                    cancelRetryTimer();

                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    qrImage.setImageBitmap(bitmap);
                    tokenLabel.setText(MyApplication.getLoginToken());
                    // Listens for the remote login only after a code is displayed, matching the
                    // unsubscribe done before each new request.
                    MqttHelper.inst().subscribeToCategory(MqttTopicsHelper.QRLOGIN);

                } else {
                    Log.d("QR_CREATION_FAILED", "Message: "+message);
                    qrLoadingSpinner.setVisibility(View.GONE);
                    // Shows the seconds left until the retry timer fires again. Example: a failure
                    // 3500 ms after the request gives (15000 - 3500) / 1000 = 11, so the countdown
                    // starts at 11. The retry timer is not cancelled here, so it still regenerates
                    // at the 15-second mark.
                    countdownCounter = (int) ((15000 - (PmHelper.GetTimeInMillisNowLong() - startedQr)) / 1000);

                    //countdown after creation failed
                    startCountdown();
                }
            }
            // A remote device has approved the displayed QR and sent credentials; the device and
            // command ids are kept so LoggedIn can pass them on.
            if(message.equals(QrLoginHelper.QR_LOGIN)) {
                String username = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");
                qrLoginDeviceId = intent.getStringExtra("deviceId");
                commandId = intent.getStringExtra("commandId");
                Login(username, password);
            }
        }
    };

    /**
     * Seconds still to display; the countdown runnable decrements it and stops once it reaches
     * zero.
     */
    int countdownCounter = 0;

    private final Handler countdownHandler = new Handler();
    /**
     * Shows "Retry in N" once a second, starting one second after the call. N counts down from
     * countdownCounter, and nothing is posted after it reaches zero.
     */
    private void startCountdown() {
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdownCounter > 0) {
                    // Update UI or TextView with the countdown number.
                    String s = "Retry in " + countdownCounter;
                    tokenLabel.setText(s);
                    countdownCounter--;

                    countdownHandler.postDelayed(this, 1000);  // Schedule the next update after 1 second
                }
            }
        }, 1000);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Strip Size To Window Size
        WindowManager.LayoutParams params = PmHelper.getWindowSizeForStrip(this);
        // If the helper returns null, the window keeps its default size.
        if (params != null) {
            getWindow().setAttributes(params);
        }

        //Set Layout Fullscreen With No Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before setContentView, because Android only accepts
        // window features before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Set ContentView
        setContentView(R.layout.activity_login);

        TextView privacyPolicyText = findViewById(R.id.privacyPolicyText);
        // Underline the privacy policy link
        privacyPolicyText.setPaintFlags(privacyPolicyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The clear-top flag reuses an existing PrivacyPolicyActivity instance in the task rather
        // than stacking a new one.
        privacyPolicyText.setOnClickListener(v -> {
                    Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
            });


        //Inflate UI Elements
        LoginUiAsyncProgBar = findViewById(R.id.LoginUiAsyncProgBar);
        LoginGreyBgd = findViewById(R.id.LoginGreyBgd);
        BranchText = findViewById(R.id.BranchText);
        versionTxt = findViewById(R.id.version);
        versionTxt.setText(PmHelper.getVersionEnviroment(getApplicationContext()));

        PassText = findViewById(R.id.LoginPass);
        LoginProgBar = findViewById(R.id.LoginProgBar);
        LoginBtn = findViewById(R.id.LoginBtn);
        // A typed login clears any leftover QR ids and passes nulls, so Login reads the two text
        // boxes instead.
        LoginBtn.setOnClickListener(v -> {
            qrLoginDeviceId = null; //this is only needed while qr login
            commandId = null;
            Login(null,null);
        });

        ImageView minimizeBtn = findViewById(R.id.minimizeBtn);
        // Sends the user to the home screen without finishing this activity.
        minimizeBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        ImageView prefs = findViewById(R.id.prefsBtn);
        prefs.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.putExtra("FROM", "LOGIN");
            // Uses the scanner request code, so a returned RESULT_OK only starts a login if the
            // result carries a "scannerResult" extra.
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        });

        menuBtn = findViewById(R.id.login_menuBtn);

        menuBtn.setOnClickListener(v -> showDeviceMenu(menuBtn));


        qrImage = findViewById(R.id.qrImage);
        tokenLabel = findViewById(R.id.tokenLabel);
        qrContainer = findViewById(R.id.qrContainer);
        qrLoadingSpinner = findViewById(R.id.qrLoadingSpinner);
        // Starts the first QR request as soon as its views exist; the guard makes the later call
        // from onResume do nothing.
        startRetryTimer();


        // The QR area is hidden below KitKat, matching startRetryTimer, which never generates a QR
        // there.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            qrContainer.setVisibility(View.GONE);
        }

        // Must run here in onCreate: it assigns nfcLoginBtn and qrCodeLoginBtn, which
        // SyncUiEnableDisable uses from onStart.
        setupQrCodeScanner();

        // Builds the observable that callUIAsync subscribes to in onStart, so it has to exist
        // before onStart runs.
        initUIAsync();

    }

    private void startRetryTimer() {
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (!isRetryTimerRunning) {
            // Drops the subscription tied to any previous QR before a new one is requested.
            MqttHelper.inst().unsubscribeFromCategory(MqttTopicsHelper.QRLOGIN);

            startedQr = PmHelper.GetTimeInMillisNowLong();
            new GenerateQrLogin().execute();

            retryHandler.postDelayed(retryRunnable, 15000);  // Retry every 15 seconds
            isRetryTimerRunning = true;
        }
    }

    private void cancelRetryTimer() {
        retryHandler.removeCallbacks(retryRunnable);
        // Clearing the flag lets the next startRetryTimer (from onResume) start a fresh chain.
        isRetryTimerRunning = false;
    }

    public void showDeviceMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.login);

        // The TV advisor entry is shown only when PmHelper.isJalroLia() returns true.
        if (!PmHelper.isJalroLia()) {
            popup.getMenu().findItem(R.id.login_activate_tv_advisor).setVisible(false);
        }
        invalidateOptionsMenu();
        // Set item click listener
        popup.setOnMenuItemClickListener(item -> {
            // Handle item click
            int itemId = item.getItemId();
            if (itemId == R.id.login_action_settings) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                intent.putExtra("FROM", "LOGIN");
                startActivityForResult(intent, SCAN_REQUEST_CODE);
                return true;
            }
            if (itemId == R.id.login_activate_tv_advisor) {
                Intent intent = new Intent(getApplicationContext(), TvAdvisorLicensePage.class);
                intent.putExtra("FROM_LOGIN", true);
                startActivity(intent);
                return true;
            }
            // Unmatched items are also reported as handled, so no other handler sees the click.
            return true;
        });

        popup.show();
    }


    /**
     * Toggles the progress bar and grey overlay together with all three login buttons, so the user
     * cannot start a login while the background step runs.
     */
    public void SyncUiEnableDisable(boolean enable){
        if(enable==true){
            LoginUiAsyncProgBar.setVisibility(View.GONE);
            LoginGreyBgd.setVisibility(View.GONE);
            LoginBtn.setEnabled(true);
            nfcLoginBtn.setEnabled(true);
            qrCodeLoginBtn.setEnabled(true);

        }else{
            LoginUiAsyncProgBar.setVisibility(View.VISIBLE);
            LoginGreyBgd.setVisibility(View.VISIBLE);
            LoginBtn.setEnabled(false);
            nfcLoginBtn.setEnabled(false);
            qrCodeLoginBtn.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Controls are disabled on every start and stay disabled until afterUiAsync runs.
        SyncUiEnableDisable(false);
        callUIAsync();
    }

    Observable<Object> uiAsyncObservable = null;
    /**
     * The observable is cold: each subscribe runs UIAsync again on an IO thread and delivers
     * results on the main thread, so every onStart repeats the work.
     */
    private void initUIAsync() {
        uiAsyncObservable = rx.Observable.create(subscriber -> {
                    subscriber.onNext(UIAsync());
                    subscriber.onCompleted();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * The completion callback re-enables the UI. The error callback does nothing, so re-enabling
     * depends on normal completion.
     */
    private void callUIAsync() {
        uiAsyncObservable
                .subscribe(result -> asyncResult = (String) result,
                        error -> {},
                        this::afterUiAsync);
    }
    //This is Phase 1 (before UI)
    private String UIAsync(){
        // Runs off the main thread, so it must not touch views.
        PDec.Mode.setNone();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above, the usage-access dialog flag (default true) is turned off the
            // first time this runs. After that the pref is already false and is left alone.
            if (Prefs.getBoolean(PDec.SHOW_PERMIT_USAGE_ACCESS_DIALOG,true)) {
                Prefs.setPref(PDec.SHOW_PERMIT_USAGE_ACCESS_DIALOG,false);
            }
        }
        return "";
    }
    //This is Phase 2 (after UI)
    private void afterUiAsync(){
        SyncUiEnableDisable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears QR ids left from an earlier attempt before the receiver can deliver a new
        // QR_LOGIN.
        qrLoginDeviceId = null; //this is only needed while qr login
        commandId = null;
        // Registered here and unregistered in onPause, so broadcasts arrive only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ReceiverIntent));
        startRetryTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Unregister Receiver
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Stops QR regeneration while paused; onResume restarts it.
        cancelRetryTimer();
    }


    //Handle Backbutton Click
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen instead of leaving to an earlier activity; the event is
        // still passed to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }


    //Log in with the given credentials or the ones typed in
    private void Login(String usernameFromQr, String passwordFromQr) {
        //Get Username And Encrypted Password
        LoginBtn.setVisibility(View.GONE);
        // The button stays hidden until LoginFinished restores it.
        LoginProgBar.setVisibility(View.VISIBLE);

        // Null arguments mean a typed login; the QR and scan paths pass their own values.
        String user = usernameFromQr == null ? BranchText.getText().toString() : usernameFromQr;
        String userPass = passwordFromQr == null ? PassText.getText().toString() : passwordFromQr;
        String pass = "";
        try {
            pass = EncryptionUtility.encrypt(userPass, EncryptionUtility.key);
        }catch(Exception e){
            // If encryption throws, an empty password is sent, and the server's reply decides the
            // outcome.
            pass = "";
        }

        //Launch Login Async
        new Login(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user,pass);
    }



    //Login Finished
    public void LoginFinished(PmUser pmuser){
        LoginProgBar.setVisibility(View.GONE);
        LoginBtn.setVisibility(View.VISIBLE);

        // Three outcomes. A user with an _ID is logged in. A user without an _ID means the
        // credentials were rejected. A null user means no usable reply, shown as a server error.
        if(pmuser !=null && pmuser._ID!=null)
            LoggedIn(pmuser);
        else if(pmuser!=null)
            WrongDataDialog();
        else
            CreateErrorDialog();
    }

    //Logged In
    public void LoggedIn(PmUser user){
        //Save User Details
        MyApplication.setPmUser(user);
        // All prefs are deleted before the user JSON is added, so "_Pmuser" ends up as the only
        // pref stored.
        Session.setPmuser(user);
        PrefsTable.deleteAllPrefs();
        PrefsTable.addPref("_Pmuser", new Gson().toJson(user));

        // Launch Select Device Activity
        Intent intent = new Intent(getApplicationContext(), SelectDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These ids are null except after a QR_LOGIN, so the next screen can tell a remote QR
        // login from the others.
        intent.putExtra("qrLoginDeviceId", qrLoginDeviceId);
        intent.putExtra("commandId", commandId);
        startActivity(intent);

        // get default prefs
        new GetDefaultPrefs().execute(user._CompanyID);
    }

    //Error Alert
    public void CreateErrorDialog(){
        // Shown when LoginFinished gets a null user.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Server not responding. Try later.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }


    //Wrong Data Alert
    public void WrongDataDialog(){
        // Shown for rejected credentials and for scan results that cannot be parsed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Wrong UserName or Password.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }

    //Setup Qr Code Scanner Button
    private void setupQrCodeScanner() {
        //Get Button Control From UI
        qrCodeLoginBtn = findViewById(R.id.qrCodeLoginBtn);

        // Both scanners use the shared request code, and their result comes back in
        // onActivityResult.
        qrCodeLoginBtn.setOnClickListener(v -> {
            Intent getThisActivityFromPreferenceIntent = new Intent(getApplicationContext(), QrCodeScanner.class);
            startActivityForResult(getThisActivityFromPreferenceIntent, SCAN_REQUEST_CODE);
        });
        nfcLoginBtn = findViewById(R.id.nfcLoginBtn);

        nfcLoginBtn.setOnClickListener(v -> {
            Intent getThisActivityFromPreferenceIntent = new Intent(getApplicationContext(), NfcScanner.class);
            startActivityForResult(getThisActivityFromPreferenceIntent, SCAN_REQUEST_CODE);
        });
        // The QR scanner is hidden below KitKat; the NFC button is still shown.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            qrCodeLoginBtn.setVisibility(View.GONE);
        }
    }

    //Result From Scanner
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SCAN_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    //Get Scanner Result
                    String scannedBarcode = data.getStringExtra("scannerResult");
                    // Expects "user:password". "name:code" gives user "name" and password "code".
                    // A value without a colon makes index 1 throw, which the catch turns into
                    // WrongDataDialog.
                    if (scannedBarcode != null && !scannedBarcode.isEmpty()) {
                        //Login
                        Login(scannedBarcode.split(":")[0], scannedBarcode.split(":")[1]);
                    }
                }
            }
        } catch (Exception ex) {
            //Exception
            Log.e("LoginActivity", "Scan result could not be used", ex);
            // Any exception here, including a null data intent or a missing colon, is logged and
            // shown as wrong credentials.
            WrongDataDialog();
        }
    }

}
