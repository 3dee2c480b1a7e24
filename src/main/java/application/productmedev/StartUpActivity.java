/*
 * Runs the launch screen, which gates entry on a series of permission steps and then routes to
 * login, the main screen or an error dialog. onStart calls start(), which either goes straight to
 * initUIAsync or asks for the manifest's runtime permissions. The answers flow through
 * onRequestPermissionsResult and continuePermissionChain into SKIP/PERMIT prompts, in the order
 * overlay, usage access, battery optimization, then accessibility. The Settings screens return
 * through onActivityResult, which resumes the chain at the step that opened them. The skip flags,
 * awaitingResult and perms2Check are shared by all these steps. initUIAsync finally runs UIAsync
 * on an io thread and afterUiAsync on the main thread.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import application.classlib.Device;
import application.classlib.PmUser;
import application.controllers.LockDeviceController;
import application.helpers.ClearAndroidProviderCache;
import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.SetDeviceResolution;
import application.services.ProductMeService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Launch activity whose dialogs and Settings round-trips together form the permission chain; each
 * step either re-prompts, moves on to the next step, or ends in initUIAsync.
 */
public class StartUpActivity extends Activity {

    /**
     * Written by onNext on the main thread and read by afterUiAsync from onCompleted; if UIAsync
     * throws, neither runs.
     */
    String asyncResult;
    /**
     * Request code for ActivityCompat.requestPermissions; onRequestPermissionsResult only treats
     * denials specially when the code matches it.
     */
    int PERMISSIONS_CODE = 1;
    /**
     * This code and the next three are startActivityForResult codes, each handled by its own
     * branch in onActivityResult.
     */
    int canDrawOverlaysCode = 5;
    int hasUsageAccessCode = 8;
    int batteryOptCode = 9;
    int accessibilityServiceCode = 10;
    /**
     * Skip flags are set by the SKIP buttons and never reset here, so a skipped step stays skipped
     * for the life of this activity instance.
     */
    boolean accessibilityServiceSkip = false;
    boolean usageAccessSkip = false;
    boolean batteryOptSkip = false;
    boolean displayoverotherAppsSkip = false;
    // Set while a Settings screen opened for a result is showing; onActivityResult then runs the chain.
    boolean awaitingResult = false;
    /**
     * Upper bound on how many of the manifest's requested permissions are checked, taken in
     * manifest order; onCreate lowers it to 60 before onStart reads it.
     */
    int numOfPerms = 61;
    /**
     * Replaced on each start(); before that it holds numOfPerms null entries.
     */
    String[] perms2Check = new String[numOfPerms];
    /**
     * Refreshed from the launch intent's "logout" extra on every onStart, so a logout launch
     * forces the login route even when a user and device exist.
     */
    private boolean logoutCalled = false;
    /**
     * Once set, onRequestPermissionsResult stops showing the manual-settings dialog and
     * initUIAsync no longer shows the accessibility prompt.
     */
    boolean manualPermsSkip = false;
    /**
     * Recomputed at the top of each start(); initUIAsync reads it to skip the accessibility prompt
     * for a logged-in user.
     */
    boolean alreadyLogedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent iin = getIntent();
        // Copies the launch extra into a static flag on MediaActivity, so it defaults to false on
        // any launch that does not carry it.
        MediaActivity.fromGoogleDemo = iin.getBooleanExtra("FROM_GOOGLE_DEMO", false);
        try {
            // Only a launch that carries the boot extra clears the provider cache; any exception
            // here is swallowed so that startup still continues.
            boolean fromBoot = iin.getBooleanExtra("StartFromBoot", false);
            if(fromBoot){
                ClearAndroidProviderCache cleanMediaProvider = new ClearAndroidProviderCache();
                // executeOnExecutor runs the task on the shared thread pool instead of the serial
                // default executor.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
                    cleanMediaProvider.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    cleanMediaProvider.execute();
                }
            }
        } catch (Exception exp) {};

        // try and get the USB device
        requestUsbPermission(iin);

        // A null layout from the helper keeps the window's default attributes.
        WindowManager.LayoutParams lpW =PmHelper.getWindowSizeForStrip(this);
        if(lpW!=null){
            getWindow().setAttributes(lpW);
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
            getActionBar().setLogo(R.drawable.productme_icon);
            getActionBar().setTitle("");
            // The system action bar title view is found by resource id at runtime; if the id or
            // the view is missing, the colour is simply not set.
            int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (actionBarTitleId > 0) {
                TextView title = (TextView) findViewById(actionBarTitleId);
                if (title != null) {
                    title.setTextColor(Color.BLACK);
                }
            }

        }
        setContentView(R.layout.activity_start_up);

        // One fewer permission is checked when Play services are unavailable: of the first 61
        // requested permissions, the last is dropped.
        if (!PmHelper.isGooglePlayServicesAvailable(this)) {
            numOfPerms=60;
        }
    }

    /**
     * Acts only when the launch intent carries a USB device and the app lacks access to it; the
     * user's answer is broadcast with the "ACTION_USB_PERMISSION" action.
     */
    private void requestUsbPermission(Intent iin){

        UsbDevice usbDevice = iin.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if(usbDevice!=null){
            UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);

            if(!usbManager.hasPermission(usbDevice)){

                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_USB_PERMISSION"), 0);
                usbManager.requestPermission(usbDevice, permissionIntent);
            }

        }
    }

    /**
     * Rebuilt on every initUIAsync call and subscribed once by callUIAsync, so each call runs
     * UIAsync once.
     */
    Observable<Object> uiAsyncObservable = null;


    /**
     * Runs on every onStart except a return to onActivityResult, so returning from another
     * activity repeats the whole check. A logged-in user with a configured device skips every prompt, unless the launch
     * intent carried "logout".
     */
    private void start(){
        // proceed stays true below API 23 and for a logged-in user, so those paths go straight to
        // initUIAsync.
        boolean proceed = true;

        alreadyLogedIn = false;
        PmUser pmUser = MyApplication.getPmUser();		// is there a logged user
        Device _device = MyApplication.getDevice();		// is there a configured Device
        if( (pmUser!=null) && (_device!=null) && !logoutCalled ){
            alreadyLogedIn = true;
        }

        if(!alreadyLogedIn){
            if(LockDeviceController.isGooglePhone()){
                // don't prompt for usage access
                displayoverotherAppsSkip=true;
                usageAccessSkip=true;
            }
            // Reset to the full cap on each run, so a lowered count from a previous run does not
            // stick.
            this.perms2Check=new String[numOfPerms];
            PackageInfo info = null;
            try {
                info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (info != null) {
                if(info.requestedPermissions!=null){
                    // Example: with 40 requested permissions the array shrinks to 40 and all are
                    // copied; with 70, only the first 61 (or 60) are copied.
                    int copyPermsNum = numOfPerms;
                    if(info.requestedPermissions.length<numOfPerms){
                        copyPermsNum =info.requestedPermissions.length;
                        this.perms2Check=new String[copyPermsNum];
                    }
                    System.arraycopy(info.requestedPermissions, 0, this.perms2Check, 0, copyPermsNum);
                }
            }

            // check SDK version >= 23 , then we need to check for permissions
            if(Build.VERSION.SDK_INT>=23){
                // An empty list means nothing is checked here, and proceed stays true.
                if(this.perms2Check.length>0){
                    proceed = false;
                    // have all permissions been renewed (ex. added new permission in update)
                    boolean hasPerms = hasPermissions(this, perms2Check);
                    boolean canOverlay =Settings.canDrawOverlays(this);
                    boolean hasUsageAccessGranted = isUsageAccessGranted();
                    boolean isBatteryOptGranted = isBatteryOptGranted();
                    // All four must hold to skip prompting; otherwise only runtime permissions are
                    // requested here, and overlay, usage and battery are handled after the answer
                    // via continuePermissionChain.
                    if(hasPerms && canOverlay && hasUsageAccessGranted && isBatteryOptGranted){
                        proceed = true;
                    }else{
                        // go for getting permissions
                        ActivityCompat.requestPermissions(this, perms2Check, PERMISSIONS_CODE);
                    }
                }
            }
        }

        if(proceed){
            initUIAsync();
        }
    }

    /**
     * Shown when a denied permission can no longer be asked for from the app.
     */
    public void manualAcceptPermsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("\nIn order for the application to operate properly please permit the permissions through Settings screen.\n\nSelect Permissions -> Enable permissions -> Press back");
        builder.setTitle("");

        // Opens the app details screen with startActivity, not for a result, so awaitingResult
        // stays false; the next onStart then reruns start() and checks everything again.
        builder.setPositiveButton("PERMIT MANUALLY", (dialog, which)->{

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

        });

        // SKIP moves on to the overlay, usage and battery steps without rechecking runtime
        // permissions.
        builder.setNegativeButton("SKIP", (dialog, which)->{
            manualPermsSkip = true;
            if(continuePermissionChain()){
                initUIAsync();
            }
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();

        // Pins the dialog to the top of the screen, one pixel down, with no vertical margin; every
        // prompt below does the same.
        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = 1;
        lp.verticalMargin = 0;
        alert.getWindow().setAttributes(lp);
    }

    /**
     * First step of the settings chain; SKIP continues with usage access and then battery
     * optimization.
     */
    public void promptForDrawOverOtherApps(){
        AlertDialog.Builder builder = getBuilder();
        builder.setNegativeButton("SKIP", (dialog, which)->{
            displayoverotherAppsSkip = true;

            skippedDrawOverApps();

            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();

        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = 1;
        lp.verticalMargin = 0;
        alert.getWindow().setAttributes(lp);
    }

    /**
     * Shared message and PERMIT button for the overlay prompt; the caller adds the SKIP button.
     */
    private AlertDialog.Builder getBuilder(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("\nIn order for the application to operate properly please permit the permission for Display over other apps through Settings screen.\n\nEnable ProductMe -> Press back");
        builder.setTitle("");
        builder.setPositiveButton("PERMIT MANUALLY", (dialog, which)-> {
            // Set before launching Settings so that, while it is set, onStart does not rerun
            // start(); onActivityResult clears it and resumes the chain.
            awaitingResult = true;
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), canDrawOverlaysCode);
        });

        return builder;
    }


    /**
     * Second step of the chain; SKIP continues with battery optimization.
     */
    public void promptForUsageAccess(){
        AlertDialog.Builder builder =  getUsageAccessBuilder();
        builder.setNegativeButton("SKIP", (dialog, which) ->
        		{
        			usageAccessSkip = true;
    
        			skippedUsageAccess();
    
                	dialog.dismiss();
            	}
        		);

        AlertDialog alert = builder.create();
        alert.show();

        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = 1;
        lp.verticalMargin = 0;
        alert.getWindow().setAttributes(lp);
    }

    private AlertDialog.Builder getUsageAccessBuilder(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("\nIn order for the application to be able to block unwanted device uses please permit the permission for Usage Access.\n\nEnable ProductMe -> Press back");
        builder.setTitle("");

        builder.setPositiveButton("PERMIT MANUALLY", (dialog, which) ->
        		{
        			awaitingResult = true;
        			startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), hasUsageAccessCode);
            	dialog.dismiss();
        	}
        		);

        return builder;
    }

    /**
     * Last step before initUIAsync; SKIP goes straight to the UI path.
     */
    public void promptForBatteryOptimization(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("\nIn order for the application to be able to operate properly at all times please allow it to be ignored by battery otimizations .\n\nEnable ProductMe -> Press back");
        builder.setTitle("");

        builder.setPositiveButton("PERMIT MANUALLY", (dialog, which) ->
        		{
                     // Create intent to open battery optimization page for the app
                Intent packageNameIntent = new Intent();
                    // The package URI makes the system ask about this app only, instead of opening
                    // the general battery settings list.
                    packageNameIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    packageNameIntent.setData(Uri.parse("package:" + getPackageName()));

                    awaitingResult = true;
                    startActivityForResult(packageNameIntent, batteryOptCode);

                    dialog.dismiss();
        		}
        		);

        builder.setNegativeButton("SKIP", (dialog, which) ->
        		{
        			batteryOptSkip = true;
        			skippedBatteryOpt();
        			dialog.dismiss();
        		});

        AlertDialog alert = builder.create();
        alert.show();

        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = 1;
        lp.verticalMargin = 0;
        alert.getWindow().setAttributes(lp);
    }

    /**
     * Shown from initUIAsync; SKIP sets the flag first so that the initUIAsync call that follows
     * passes its check and proceeds.
     */
    public void promptForAccessibilityService(){
        AlertDialog.Builder builder = getAccessibilityBuilder();
        builder.setNegativeButton("SKIP", (dialog, which)->{
            accessibilityServiceSkip = true;
            initUIAsync();
        });

        AlertDialog alert = builder.create();
        alert.show();

        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = 1;
        lp.verticalMargin = 0;
        alert.getWindow().setAttributes(lp);
    }

    private AlertDialog.Builder getAccessibilityBuilder(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("\nPlease enable the ProductMe accessibility service by pressing the PERMIT MANUAL option .\n\nSelect pmeService -> Enable -> Press back");
        builder.setTitle("");

        builder.setPositiveButton("PERMIT MANUALLY", (dialog, which)-> {
            awaitingResult = true;
            // Returns through the accessibilityServiceCode branch of onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), accessibilityServiceCode);
            dialog.dismiss();
        });
        return builder;
    }

    /**
     * Battery optimization is the last step, so nothing else remains to check.
     */
    private void skippedBatteryOpt(){
        initUIAsync();
    }

    private void skippedUsageAccess(){
        if(isBatteryOptGranted() || batteryOptSkip){
            initUIAsync();
        }else{
            promptForBatteryOptimization();
        }
    }

    /**
     * Walks the rest of the chain after the overlay step: usage access first, then battery
     * optimization, prompting at the first step that is neither granted nor skipped.
     */
    private void skippedDrawOverApps(){
        if(isUsageAccessGranted() || usageAccessSkip){
            if(isBatteryOptGranted() || batteryOptSkip){
                initUIAsync();
            }else{
                promptForBatteryOptimization();
            }
        }else{
            promptForUsageAccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For any other request code, proceed stays true and no denial is inspected.
        boolean proceed = true;
        boolean dontAskAgain = false;
        if(requestCode == PERMISSIONS_CODE){
            // need to check if some have been rejected
            proceed = true;

            // parse No-Access Permissions
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                    if (!showRationale) {
                        dontAskAgain = true;
                    } else {
                        proceed = false;
                    }
                }
            }
        }

        // A "don't ask again" denial takes precedence over one that can still be asked, so the
        // manual dialog wins over re-requesting.
        if(dontAskAgain && !manualPermsSkip){
            manualAcceptPermsDialog();
        }else if( (proceed==true) || (manualPermsSkip==true) ){
            // After a manual skip, only the settings chain is checked; runtime permissions are not
            // requested again.
            if(manualPermsSkip==true){
                if(continuePermissionChain()){
                    initUIAsync();
                }

            }else if(continuePermissionChain()){

                if(this.perms2Check.length>0){
                    // Permissions still missing here are requested again, which loops back into
                    // this callback.
                    if(hasPermissions(this, perms2Check) && ( Settings.canDrawOverlays(this) || displayoverotherAppsSkip )){
                        if(isUsageAccessGranted() || usageAccessSkip){
                            initUIAsync();
                        }
                    }else{
                        // go for getting permissions
                        ActivityCompat.requestPermissions(this, perms2Check, PERMISSIONS_CODE);
                    }
                }else{
                    initUIAsync();
                }
            }
        }else{
            // else - try to get permissions again
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_CODE);
        }
    }

    /**
     * Each branch rechecks the step that opened Settings, re-prompts that same step if it is still
     * neither granted nor skipped, and otherwise continues down the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so that the next onStart runs start() again.
        awaitingResult = false;

        if (requestCode == canDrawOverlaysCode) {

            boolean canOverlay =Settings.canDrawOverlays(this);
            if(canOverlay || displayoverotherAppsSkip){
                if(isUsageAccessGranted() || usageAccessSkip){
                    if(isBatteryOptGranted() || batteryOptSkip){
                        // Final gate: runtime permissions are rechecked before the UI path, and
                        // any that are missing are requested again.
                        if(this.perms2Check.length>0){
                            boolean hasPerms = hasPermissions(this, perms2Check);
                            if(hasPerms && ( Settings.canDrawOverlays(this) || displayoverotherAppsSkip )){
                                initUIAsync();
                            }else{
                                // go for getting permissions
                                ActivityCompat.requestPermissions(this, perms2Check, PERMISSIONS_CODE);
                            }
                        }else{
                            initUIAsync();
                        }
                    }else{
                        promptForBatteryOptimization();
                    }
                }else{
                    promptForUsageAccess();
                }
            }else{
                promptForDrawOverOtherApps();
            }

        }

        if (requestCode == hasUsageAccessCode) {
            if(isUsageAccessGranted() || usageAccessSkip){
                if(isBatteryOptGranted() || batteryOptSkip){
                    if(this.perms2Check.length>0){
                        boolean hasPerms = hasPermissions(this, perms2Check);
                        if(hasPerms && ( Settings.canDrawOverlays(this) || displayoverotherAppsSkip )){
                            initUIAsync();
                        }else{
                            // go for getting permissions
                            ActivityCompat.requestPermissions(this, perms2Check, PERMISSIONS_CODE);
                        }
                    }else{
                        initUIAsync();
                    }
                }else{
                    promptForBatteryOptimization();
                }
            }else{
                promptForUsageAccess();
            }
        }

        // Battery is the last settings step, so this branch only rechecks runtime permissions and
        // overlay before continuing.
        if(requestCode == batteryOptCode) {
            if(isBatteryOptGranted() || batteryOptSkip){
                if(this.perms2Check.length>0){
                    boolean hasPerms = hasPermissions(this, perms2Check);
                    if(hasPerms && ( Settings.canDrawOverlays(this) || displayoverotherAppsSkip )){
                        initUIAsync();
                    }else{
                        // go for getting permissions
                        ActivityCompat.requestPermissions(this, perms2Check, PERMISSIONS_CODE);
                    }
                }else{
                    initUIAsync();
                }
            }else{
                promptForBatteryOptimization();
            }
        }

        // Retries the accessibility prompt until the service is enabled or skipped; once either
        // holds, the same runtime-permission gate as above applies.
        if(requestCode == accessibilityServiceCode) {
            if(PmHelper.checkAccessibilityPermission(getApplicationContext()) || accessibilityServiceSkip){
                if(this.perms2Check.length>0){
                    boolean hasPerms = hasPermissions(this, perms2Check);
                    if(hasPerms && ( Settings.canDrawOverlays(this) || displayoverotherAppsSkip )){
                        initUIAsync();
                    }else{
                        // go for getting permissions
                        ActivityCompat.requestPermissions(this, perms2Check, PERMISSIONS_CODE);
                    }
                }else{
                    initUIAsync();
                }
            }else{
                promptForAccessibilityService();
            }
        }

    }

    /*
     * Return true if the system ignores the app for battery optimizations, false otherwise.
     */
    private boolean isBatteryOptGranted(){
        PowerManager pwrm = (PowerManager) getSystemService(POWER_SERVICE);
        String name = getPackageName();
        if (pwrm.isIgnoringBatteryOptimizations(name)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for a null context, a null array or an empty array; otherwise returns false at
     * the first permission that is not granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {

            for (String permission : permissions) {
                ActivityCompat.checkSelfPermission(context, permission);
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Reads the usage-stats app op for this app's uid; a missing package counts as not granted.
     */
    private boolean isUsageAccessGranted(){
        boolean granted = false;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // mode stays 0, which equals MODE_ALLOWED, when the op is not queried, so KITKAT and
            // older report access as granted.
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            granted = (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return granted;
    }

    /**
     * The accessibility prompt shows only on API 23 and above, when not logged in, without overlay
     * permission, and with neither skip set. Holding the overlay permission alone suppresses it.
     */
    private void initUIAsync(){
        if(Build.VERSION.SDK_INT >= 23 && !alreadyLogedIn && !Settings.canDrawOverlays(this) && !PmHelper.checkAccessibilityPermission(getApplicationContext()) && !accessibilityServiceSkip && !manualPermsSkip){
            promptForAccessibilityService();
        }else{
            // The emitter calls UIAsync on an io thread and delivers its result and completion on
            // the main thread, where afterUiAsync starts activities and shows dialogs.
            uiAsyncObservable = Observable.create(subscriber ->{
                String result = this.UIAsync();
                subscriber.onNext(result);
                subscriber.onCompleted();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            callUIAsync();
        }
    }

    /**
     * onNext stores the route and onCompleted acts on it; errors are dropped, so a failure in
     * UIAsync leaves the screen as it is.
     */
    private void callUIAsync(){
        StartUpActivity _this = this;
        uiAsyncObservable.subscribe(result -> {asyncResult = (String)result;},
                error->{},
                ()-> {_this.afterUiAsync();});
    }

    /**
     * Runs off the main thread: starts the background service and returns one of the route names
     * that afterUiAsync switches on.
     */
    private String UIAsync(){

        Prefs.setPref(PDec.IN_ASKME, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the service is started with startForegroundService, as the platform
            // requires for a service started this way.
            startForegroundService(new Intent(getApplicationContext(), ProductMeService.class));
        }else{
            startService(new Intent(getApplicationContext(), ProductMeService.class));
        }

        Prefs.setPref(PDec.CLOSED_FROM_CRASH, false);
        String nextActivity = "LoginActivity";

        // The exception flag is read and cleared in one pass, so the error dialog is chosen once;
        // the next call falls through to the login-or-main test.
        if(Prefs.getBoolean(PDec.EXCEPTION_MSG, false)){
            Prefs.setPref(PDec.EXCEPTION_MSG, false);
            nextActivity = "showAlertDialog";
        }else{
            PmUser pmUser = MyApplication.getPmUser();		// is there a logged user
            Device _device = MyApplication.getDevice();		// is there a configured Device
            // Same test as start(): a missing user or device, or a logout launch, routes to login.
            if( (pmUser==null) || (_device==null) || logoutCalled ){
                nextActivity = "LoginActivity";
            }else{
                nextActivity = "MainActivity";
            }
        }

        return nextActivity;
    }

    private void afterUiAsync(){

        switch (asyncResult) {

            case "LoginActivity":
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case "showAlertDialog":
                // The lock is stopped through the static controller only when one exists, before
                // the error dialog is shown.
                if(ProductMeService.lockDeviceController !=null){
                    ProductMeService.lockDeviceController.stopLock();
                }
                showAlertDialog();
                break;
            case "MainActivity":
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs again on every start, on the thread pool, in parallel with the permission checks.
        new SetDeviceResolution().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        Intent iin = getIntent();
        logoutCalled = iin.getBooleanExtra("logout", false);

        // check if all critical permissions have been accepted
        if(!awaitingResult){
            start();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Not cancelable, so the user must choose; Continue reruns initUIAsync, whose exception flag
     * is now cleared, so it routes to login or main.
     */
    public void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Error");
        builder.setMessage("ProductMe has stopped.Press ok to continue.");
        builder.setPositiveButton("Continue", (dialog, which) -> {
            initUIAsync();
            dialog.dismiss();
        });
        builder.setNegativeButton("Exit", (dialog, which) -> {
            showExitDialog();
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The button labels are swapped in role: the positive button, "Cancel", returns to the error
     * dialog, while the negative button, "OK", checks the password.
     */
    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Exit");
        builder.setMessage("Enter your password below to close ProductMe");

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton("Cancel", (dialog, which) -> {
            showAlertDialog();
            dialog.dismiss();
        });
        builder.setNegativeButton("OK", (dialog, which) -> {
            String password = input.getText().toString();
            PmUser pmUser = MyApplication.getPmUser();
            String resp=null;
            try {
                // Any failure, including a null user or a failed decrypt, leaves resp null, so the
                // input is treated as a wrong password.
                resp = EncryptionUtility.decrypt(pmUser._Password, EncryptionUtility.key);

            } catch (Exception e) {
                resp = null;
            }
            if(resp != null && resp.equals(password.trim())){
                // Sets the crash-closed flag before the process exits; UIAsync clears it again on
                // the next run.
                Prefs.setPref(PDec.CLOSED_FROM_CRASH, true);
                System.exit(0);
                dialog.dismiss();
            }else{
                showWrongPassAlertDialog(StartUpActivity.this, "Exit", "Wrong Password. Please try again.");
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Its OK button reopens the exit dialog, so the user can try the password again.
     */
    public void showWrongPassAlertDialog(Context ctx, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, which) -> {
            showExitDialog();
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when overlay, usage access and battery optimization are each granted or
     * skipped; otherwise it shows the prompt for the first missing step and returns false, and
     * that prompt's buttons carry the chain on.
     */
    private boolean continuePermissionChain(){
        // check that draw over apps, usage access and battery optimization have been accepted or skipped
        boolean canOverlay =Settings.canDrawOverlays(this);
        if(canOverlay || displayoverotherAppsSkip){
            if(isUsageAccessGranted() || usageAccessSkip){
                if(isBatteryOptGranted() || batteryOptSkip){
                    return true;
                }else{
                    promptForBatteryOptimization();
                    return false;
                }
            }else{
                promptForUsageAccess();
                return false;
            }
        }else{
            promptForDrawOverOtherApps();
            return false;
        }
    }

}
