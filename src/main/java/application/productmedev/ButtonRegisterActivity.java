/*
 * Lets the user reassign the physical buttons of the device's pick-up app to its positions and
 * send that layout to a server. On each start, a background load takes the first pick-up app that
 * has devices, from the repository or from a content JSON file depending on a preference. It then
 * builds one row per device and searches USB for a serial port by vendor id. Once the port is
 * open, a reader passes eight-character codes to the UI thread, where each is checked by
 * CheckPairMeBtnForRegister and written into the next button slot. Save posts every slot through
 * RegisterPairMeButtons; pausing closes the port, and a USB permission broadcast restarts the
 * search.
 */
package application.productmedev;

import RalvoNor.CheckPairMeBtnForRegisterResponse;
import RalvoNor.RegisterPairMeButtonsPosition;
import RalvoNor.RegisterPairMeButtonsRequest;
import RalvoNor.RegisterPairMeButtonsResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.classlib.Apps.AppsJson;
import application.classlib.Apps.PickUp.PickUp;
import application.classlib.Apps.PickUp.PickUpDevice;
import application.helpers.AlertDialogManager;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.library.models.PmApp;
import application.library.repositories.PmAppRepository;
import application.servicehandlers.CheckPairMeBtnForRegister;
import application.servicehandlers.RegisterPairMeButtons;

import com.google.gson.Gson;
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ButtonRegisterActivity extends Activity {
    public LinearLayout btn_reg_activity_bgd;
    public ProgressBar btn_reg_activity_loader;
    /**
     * Static, so the open port is shared by every instance of this screen; stopRegister closes and
     * clears it, and startRegisterButtons replaces it.
     */
    private static  UsbSerialPort sPort;
    /**
     * Reader for sPort; stopIoManager stops it before a new one is made.
     */
    private  SerialInputOutputManager mSerialIoManager;
    /**
     * Collects decoded serial chunks until they make up a full code; see updateReceivedData.
     */
    private String pairMeMsg="";
    LinearLayout reg_btns_positionsLayout;
    /**
     * Single thread, so a newly submitted reader only runs after the stopped one has left its run
     * loop.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Result of the last background load; null when the load failed or has not finished yet.
     * Reset, save and the row code all read it.
     */
    uiAsyncResult asyncResult;
    /**
     * Built once in onCreate; each subscription in onStart reruns UIAsync.
     */
    Observable<Object> uiAsyncObservable = null;
    /**
     * One row per device of the loaded pick-up app, in device order, so a device index is also an
     * index into this list.
     */
    ArrayList<TextView> positions = new ArrayList<>();
    /**
     * Index into buttonIndexes of the next slot to fill. It only grows until a reset or a new
     * start.
     */
    int positionToEdit = 0;
    /**
     * Indexes of the devices that had a BtnCode, in ascending order; these are the only rows that
     * can receive a new code, and they are filled in this order.
     */
    ArrayList<Integer> buttonIndexes = new ArrayList<>();

    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {

                @Override
                public void onRunError(Exception e) {
                }

                @Override
                public void onNewData(final byte[] data) {
                    // The reader calls onNewData on its executor thread; posting to the UI thread
                    // keeps pairMeMsg and the rows on the same thread as the clicks and dialogs
                    // that also change them.
                    ButtonRegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateReceivedData(data);
                        }
                    });
                }
            };

    /**
     * The answer to requestUserPermission. Once access is granted the port is searched for and
     * opened again, since the first open failed without it.
     */
    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action of the PendingIntent built in requestUserPermission; a denial
            // leaves the screen with no reader.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                findArduinoAsync.mActivity = new WeakReference<ButtonRegisterActivity>(ButtonRegisterActivity.this);
                findArduinoAsync.run();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_register);
        btn_reg_activity_loader = (ProgressBar) findViewById(R.id.btn_reg_activity_loader);
        btn_reg_activity_bgd = (LinearLayout) findViewById(R.id.btn_reg_activity_bgd);

        reg_btns_positionsLayout = (LinearLayout)findViewById(R.id.reg_btns_positionsLayout);

        ImageView pmLogoBack = (ImageView) findViewById(R.id.reg_btn_pm_logo_back);
        // The logo returns to MainActivity as a new task rather than finishing this screen.
        pmLogoBack.setOnClickListener(view -> {
            Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i2);
        });

        Button reg_btn_reset = (Button) findViewById(R.id.reg_btn_reset);
        reg_btn_reset.setOnClickListener(view -> resetPositions());

        Button reg_btn_save = (Button) findViewById(R.id.reg_btn_save);
        reg_btn_save.setOnClickListener(view -> callRegisterBtns());

        // Only prepares the load; onStart subscribes to it.
        initUIAsync();

        // The action string must equal the one in requestUserPermission's intent. On API 33 and
        // above the receiver is registered as not exported.
        IntentFilter filter = new IntentFilter("ACTION_USB_PERMISSION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(usbPermissionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the screen.
        unregisterReceiver(usbPermissionReceiver);
        super.onDestroy();
    }

    private void resetPositions()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Are you sure you would like to reset position buttons?");
        builder.setTitle("Register Buttons");
        builder.setPositiveButton("YES", (dialog, which) ->
        {
            // Reset only rebuilds the rows from the loaded devices and drops unsaved
            // reassignments; with nothing loaded, YES does nothing.
            if(asyncResult!=null && asyncResult.pickUpApp != null)
            {
                InitPositions();
            }
        });
        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();

        // Moves the dialog to the top edge of the window, one pixel down; the other dialogs on
        // this screen use the same placement.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = 1;
        lp.verticalMargin = 0.0f;
        dialog.getWindow().setAttributes(lp);
    }

    public void callRegisterBtns() {
        // Nothing is sent until a pick-up app with at least one device is loaded.
        if(asyncResult!=null && asyncResult.pickUpApp != null && asyncResult.devices != null && !asyncResult.devices.isEmpty())
        {
            RegisterPairMeButtonsRequest model = new RegisterPairMeButtonsRequest();
            model.CompanyID = MyApplication.getPmUser()._CompanyID;
            model.BranchID = MyApplication.getPmUser()._BranchID;
            model.DeviceID = MyApplication.getDevice()._ID;
            // String.format with no arguments passes the resource text through, provided it holds
            // no % specifier.
            model.Environment = String.format(getApplicationContext().getResources().getString(R.string.Environment));
            model.PairMeID = asyncResult.pickUpApp.PairMeID;
            model.Positions = new ArrayList<>();

            // One entry per editable slot, in slot order. No is the zero-based device index, not
            // the shown number: the row labelled 3 sends No 2. String.valueOf turns a tag cleared
            // by addButtonForRegister into the text null.
            for (Integer i : buttonIndexes) {
                TextView btnTextView = positions.get(i);
                RegisterPairMeButtonsPosition pos = new RegisterPairMeButtonsPosition();
                pos.No = i;
                pos.ButtonID = String.valueOf(btnTextView.getTag());
                model.Positions.add(pos);
            }

            RegisterPairMeButtons registerPairMeButtons = new RegisterPairMeButtons(model, this);
            registerPairMeButtons.executeOnExecutor(RegisterPairMeButtons.THREAD_POOL_EXECUTOR);
        }
    }

    public void registerBtnsFinished(RegisterPairMeButtonsResponse result)
    {
        // Only a Result of exactly OK counts as saved; any other text shows the failure message.
        if(result.Result.equals("OK"))
            AlertDialogManager.showAlertDialog(this, "Register Buttons", "Your changes have been saved. Please synchronize device");
        else
            AlertDialogManager.showAlertDialog(this, "Register Buttons", "Register buttons failed. Try again");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The loader and background cover stay visible until afterUiAsync hides them.
        SyncUiEnableDisable(false);
        // Runs on every start. Returning to the screen therefore reloads the app, rebuilds the
        // rows (dropping unsaved changes) and searches for the port again.
        callUIAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the serial port whenever the screen leaves the foreground. A search still
        // running then finds no screen, so it opens no port.
        stopRegister();
        if (findArduinoAsync.mActivity != null)
            findArduinoAsync.mActivity.clear();
    }

    /**
     * subscribeOn moves the load off the main thread; observeOn brings the result and completion
     * back to it, where the views are changed.
     */
    private void initUIAsync() {
        uiAsyncObservable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Runs on an IO thread; a null result is passed on as it is.
                Object result = UIAsync();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each call subscribes again. Both the completion callback and the error callback (after it
     * clears the result) call afterUiAsync.
     */
    private void callUIAsync() {

        final ButtonRegisterActivity act = this;

        uiAsyncObservable
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object obj) {
                                   // onNext stores the result. afterUiAsync runs on completion,
                                   // so it always sees this value.
                                   asyncResult = (uiAsyncResult) obj;
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed load is shown as no PairMe app, as a null result is.
                                asyncResult = null;
                                act.afterUiAsync();
                            }
                        },
                        //Complete
                        () -> act.afterUiAsync());
    }

    /**
     * Returns a result with a null pickUpApp when no usable pick-up app is found, and null when an
     * IllegalArgumentException is thrown; afterUiAsync handles both the same way.
     */
    private uiAsyncResult UIAsync()
    {
        uiAsyncResult res = new uiAsyncResult();
        res.pickUpApp = null;

        try
        {
            // The preference picks the source: the app repository when set, otherwise the Content_
            // apps JSON file if it exists. When neither applies, the empty result is returned.
            if (Prefs.getBoolean(PDec.HAS_NEW_SCHEMA_CAMPAIGN, false))
            {
                ArrayList<PmApp> apps = PmAppRepository.getAll();

                for (PmApp a : apps)
                {
                    if (a.isPickUp())
                    {
                        Gson gson = new Gson();
                        PickUp pickUp = gson.fromJson(a.getRawJson(), PickUp.class);

                        // A pick-up app whose JSON parses to nothing or to no devices is skipped,
                        // so the first one that has devices wins.
                        if(pickUp==null || pickUp.Devices == null || pickUp.Devices.isEmpty()) {
                            continue;
                        }

                        res.pickUpApp = pickUp;
                        // devices comes from getDevices, not from the Devices field checked above;
                        // InitPositions and the save both iterate it.
                        res.devices = res.pickUpApp.getDevices();
                        return res;
                    }
                }
            }
            else if(PmHelper.FileExist("Content_"+AppsJson.AppsJsonFilename, getApplicationContext()))
            {
                AppsJson json = AppsJson.ReadJson(getApplicationContext(), "Content_");

                // A missing or empty apps list ends the search with no app.
                if(json==null || json.Apps == null || json.Apps.isEmpty())
                    return res;

                for(application.classlib.Apps.PmApp app : json.Apps)
                {
                    if(app.isPickUp())
                    {
                        Gson gson = new Gson();
                        PickUp pickUp = gson.fromJson(app.getRawJson(), PickUp.class);

                        if(pickUp==null || pickUp.Devices == null || pickUp.Devices.isEmpty())
                            continue;

                        res.pickUpApp = pickUp;
                        res.devices = res.pickUpApp.getDevices();
                        return res;
                    }
                }
            }
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
        return res;
    }

    private void afterUiAsync()
    {
        // Hides the loader in every case, including a failed load.
        SyncUiEnableDisable(true);
        if(asyncResult!=null && asyncResult.pickUpApp != null)
        {
            // Rows are built before the port search starts, so codes read later find their slots
            // in place.
            InitPositions();

            // The weak reference lets the search drop its result if the screen is paused or gone
            // first.
            findArduinoAsync.mActivity = new WeakReference<ButtonRegisterActivity>(this);
            findArduinoAsync.run();
        }
        else
        {
            // Without a pick-up app, a blocking dialog is shown whose only button returns to
            // MainActivity.
            AlertDialog dialog = getAlertDialog();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.TOP;
            lp.y = 1;
            lp.verticalMargin = 0.0f;
            dialog.getWindow().setAttributes(lp);
        }
    }

    private AlertDialog getAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog can only be left through OK.
        builder.setCancelable(false);
        builder.setMessage("Device has not PairMe app. Please synchronize or contact headquarters.");
        builder.setTitle("Register Buttons");
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i2);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private void InitPositions() {
        // Those of a reset or an earlier start are dropped first.
        positions = new ArrayList<>();
        // Filling restarts at the first editable slot; the existing codes stay shown until they
        // are overwritten.
        positionToEdit = 0;
        buttonIndexes = new ArrayList<>();
        reg_btns_positionsLayout.removeAllViews();

        // Example: device A with BtnCode X, B with none and C with Y give the rows 1 - X, 2 - PICK
        // UP POSITION (disabled) and 3 - Y, and buttonIndexes [0, 2].
        for(PickUpDevice dev : asyncResult.devices)
        {
            final TextView textView = new TextView(this);

            String content = "";
            if(dev.BtnCode!=null)
            {
                // indexOf returns the first entry equal to dev; the slot and the label both use
                // that index.
                buttonIndexes.add(asyncResult.devices.indexOf(dev));
                content = asyncResult.devices.indexOf(dev)+1 + " - "+dev.BtnCode;
                // The tag holds the code that the save and the duplicate checks compare against.
                textView.setTag(dev.BtnCode);
            }
            else
            {
                content = asyncResult.devices.indexOf(dev)+1 + " - PICK UP POSITION";
                textView.setEnabled(false);
            }

            textView.setText(content);

            final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 20, 0, 0);

            textView.setLayoutParams(lparams);
            positions.add(textView);
            reg_btns_positionsLayout.addView(textView);
        }
    }

    /**
     * false shows the loader and a covering background during loading; true hides both.
     */
    public void SyncUiEnableDisable(boolean enable) {
        if (enable) {
            btn_reg_activity_loader.setVisibility(View.GONE);
            btn_reg_activity_bgd.setVisibility(View.GONE);
        } else {
            btn_reg_activity_loader.setVisibility(View.VISIBLE);
            btn_reg_activity_bgd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static holder for the USB search. mActivity is set before each run, and run copies it, so a
     * later reassignment does not affect a search already started.
     */
    private static class findArduinoAsync{
        private static WeakReference<ButtonRegisterActivity> mActivity;
        public static void run ()
        {
            final WeakReference<ButtonRegisterActivity> activityRef = mActivity;
            AsyncTask<Void, Void, UsbSerialPort> temp = new AsyncTask<Void, Void, UsbSerialPort>() {
                @Override
                protected UsbSerialPort doInBackground(Void... params) {

                    ButtonRegisterActivity activity = activityRef.get();
                    if (activity == null)
                        return null;
                    // The activity is read through the weak reference only at the start of the
                    // background work.
                    Context context = activity.getApplicationContext();
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    // Find all available drivers from attached devices.
                    List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
                    // When the default prober matches no attached device, a second probe uses a
                    // table that maps one vendor and product pair to the CDC ACM driver.
                    if (availableDrivers.isEmpty()) {
                        // add UsbSerialDriver to list
                        ProbeTable customTable = new ProbeTable();
                        customTable.addProduct(0x2341, 0x0058, CdcAcmSerialDriver.class);

                        UsbSerialProber prober = new UsbSerialProber(customTable);
                        availableDrivers = prober.findAllDrivers(usbManager);
                    }

                    // from the drivers retrieved from above, find one (if any) that is an arduino
                    return getUsbSerialPort(availableDrivers);
                }

                @Override
                protected void onPostExecute(UsbSerialPort port) {
                    // Handle the result, unless the screen has paused or gone meanwhile
                    ButtonRegisterActivity activity = activityRef.get();
                    // A null port also reaches startRegisterButtons, which then leaves sPort null
                    // and starts no reader.
                    if (activity != null)
                        activity.startRegisterButtons(port);
                }
            };
            temp.execute((Void) null);
        }

        /**
         * Returns a port whose device vendor id equals either constant, or null. The break ends
         * only the inner loop, so a match in a later driver replaces one found in an earlier
         * driver.
         */
        private static UsbSerialPort getUsbSerialPort(List<UsbSerialDriver> availableDrivers) {
            final int arduinoId = 9025;//0x2341;
            final int kitronikId = 6790;//6790 = 1a86;
            UsbSerialPort usbSerialPort = null;
            for (UsbSerialDriver usbSerialDriver : availableDrivers) {
                List<UsbSerialPort> ports = usbSerialDriver.getPorts();
                for (UsbSerialPort port : ports) {
                    if (port.getDriver().getDevice().getVendorId() == arduinoId || port.getDriver().getDevice().getVendorId() == kitronikId) {
                        usbSerialPort = port;
                        break;
                    }
                }
            }
            return usbSerialPort;
        }
    }

    /**
     * Stops the reader before closing the port; an error on close is ignored, and sPort is cleared
     * either way.
     */
    private void stopRegister() {
        stopIoManager();
        if (sPort != null) {
            try {
                sPort.close();
            } catch (IOException e) {
                // Ignore.
            }
            sPort = null;
        }
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    /**
     * Any running reader is stopped first; a null port then just clears sPort.
     */
    private void startRegisterButtons(UsbSerialPort usbSerialPort) {
        stopIoManager();
        sPort = usbSerialPort;
        if (sPort != null) {

            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // The permission request is asynchronous. When permission is not yet granted,
            // openDevice returns null and the method leaves with no reader running, until
            // usbPermissionReceiver hears that it was granted.
            requestUserPermission();
            UsbDeviceConnection connection = usbManager.openDevice(sPort.getDriver().getDevice());
            if (connection == null) {
                return;
            }

            try {
                sPort.open(connection);
                // The sender must use the same 9600 baud, 8 data bits, 1 stop bit, no parity
                // settings for its bytes to decode as codes.
                sPort.setParameters(9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                sPort.setDTR(true);
            } catch (IOException e) {

                // If opening or configuring the port fails, the port is closed and dropped, and no
                // reader starts.
                try {
                    sPort.close();
                } catch (IOException e2) {
                    // Ignore.
                }
                sPort = null;
                return;
            }
        }
        // Also reached with a null sPort, in which case startIoManager does nothing.
        startIoManager();
    }

    private void startIoManager() {

        if (sPort != null) {
            // The listener receives every chunk this reader reads.
            mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
                    mExecutor.submit(mSerialIoManager);
        }
    }

    /**
     * Codes are eight characters long but may arrive in pieces. Chunks of 3 and 5 are joined and
     * handled at 8; chunks of 5 and 5 give 10 and are dropped together. Length counts decoded
     * UTF-8 characters, not bytes.
     */
    private void updateReceivedData(byte[] data) {
        try {
                //got PairMeId
                String msgStr = new String(data, "UTF-8");
                pairMeMsg += msgStr;
                if(pairMeMsg.length()==8)
                {
                    String btnMsg = pairMeMsg;
                    pairMeMsg = "";
                    boolean found = false;

                    //check if position is already occuppied
                    if(positionToEdit < buttonIndexes.size())
                    {
                        // Walks the slots filled so far, buttonIndexes 0 to positionToEdit-1. A
                        // code whose tag is already there is not registered again.
                        for(int i=0;i<positionToEdit;i++)
                        {
                            TextView tag = positions.get(buttonIndexes.get(i));
                            if(tag.getTag()==null)
                                continue;

                            if(tag.getTag().equals(btnMsg))
                            {
                                found = true;
                                break;
                            }
                        }

                        // Looks from row positionToEdit onward for a row that already holds the
                        // code. Its index, or -1, goes along with the server check so that
                        // addButtonForRegister can empty that row.
                        int positionIndex = -1;
                        for(int i=positionToEdit;i<positions.size();i++)
                        {
                            TextView tag = positions.get(i);
                            if(tag.getTag()==null)
                                continue;

                            if(tag.getTag().equals(btnMsg))
                            {
                                positionIndex = i;
                                break;
                            }
                        }

                        // A code already placed during this session is ignored without a server
                        // check.
                        if(!found)
                            registerButton(btnMsg, positionIndex);
                    }
                }
                else if (pairMeMsg.length()>8)
                {
                    // Anything longer than a code is discarded whole, and the next chunk starts a
                    // new code.
                    pairMeMsg = "";
                }
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void requestUserPermission() {
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Asks only when access is missing; the answer arrives later as the ACTION_USB_PERMISSION
        // broadcast.
        if (!mUsbManager.hasPermission(sPort.getDriver().getDevice())) {

            PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_USB_PERMISSION"), 0);
            mUsbManager.requestPermission(sPort.getDriver().getDevice(), mPendingIntent);
        }
    }

    private void registerButton(String btnMsg, int positionIndex) {
        // The task is given the code together with the row found for it, or -1.
        CheckPairMeBtnForRegister  checkBtn = new CheckPairMeBtnForRegister(this, positionIndex);
        checkBtn.executeOnExecutor(CheckPairMeBtnForRegister.THREAD_POOL_EXECUTOR, btnMsg);
    }

    public void checkBtnFinished(CheckPairMeBtnForRegisterResponse result, int positionIndex)
    {
        // Result 0 rejects the code, 1 asks before moving it from another position, and 2 adds it
        // at once. Any other value does nothing, and a null response reports a failed check.
        if(result != null)
        {
            if (result.Result == 0) {
                AlertDialogManager.showAlertDialog(this, "Register Button", "Button is not licensed by ProductMe");
            } else if (result.Result == 1) {
                AlertDialog dialog = getAlertDialog(result, positionIndex);

                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = Gravity.TOP;
                lp.y = 1;
                lp.verticalMargin = 0.0f;
                dialog.getWindow().setAttributes(lp);
            } else if (result.Result == 2) {
                addButtonForRegister(result.ButtonID, positionIndex);
            }
        }
        else
            AlertDialogManager.showAlertDialog(this, "Register Button", "Check button failed. Try again");
    }

    private AlertDialog getAlertDialog(CheckPairMeBtnForRegisterResponse result, int positionIndex)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Button is used in another PairMe position. Would you like to remove and add to new position?");
        builder.setTitle("Register Buttons");
        // YES places the code as Result 2 would; NO leaves the rows unchanged.
        builder.setPositiveButton("YES", (dialog, which) -> addButtonForRegister(result.ButtonID, positionIndex));
        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private void addButtonForRegister(String buttonID, int positionIndex)
    {
        // A code checked after the last slot was filled has no slot left.
        if(positionToEdit >= buttonIndexes.size())
            return;
        // Example: with buttonIndexes [0, 2], positionToEdit 0 and the code found on row 2, row 2
        // shows 3 - EMPTY with no tag, row 0 shows 1 - and the returned ButtonID, and
        // positionToEdit becomes 1.
        if(positionIndex > -1)
            //  already exist
        {
            TextView existingBtn = positions.get(positionIndex);
            existingBtn.setTag(null);
            existingBtn.setText(positionIndex+1 + " - EMPTY");
        }
        TextView nextPosition = positions.get(buttonIndexes.get(positionToEdit));
        // The shown number comes from the row's place in positions, which is the device index plus
        // one.
        nextPosition.setText(positions.indexOf(nextPosition)+1 + " - "+buttonID);
        nextPosition.setTag(buttonID);
        positionToEdit ++;
    }

    /**
     * What UIAsync hands to the UI thread: the chosen pick-up app and its device list.
     */
    private static class uiAsyncResult
    {
        public PickUp pickUpApp;
        ArrayList<PickUpDevice> devices;
    }
}
