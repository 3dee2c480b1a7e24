/*
 * Lets the user pick the device this app instance will act as, from the branch's device list, and
 * then opens MainActivity. onCreate builds the list, search box and scanner buttons and starts
 * GetDevices for the user's branch. initListView takes the response, keeps cloned originals,
 * builds display names that include any paired record, then sorts and filters the list. A device
 * is chosen by tapping a row and pressing start, by a QR or NFC scanned code, or automatically
 * when the launching intent carries qrLoginDeviceId. The choice, and for paired devices a linked
 * PairedDevice, is stored in Session and MyApplication, and StartMainActivity clears the QR login
 * state before opening MainActivity.
 */
package application.productmedev;

import RalvoNor.GetDevicesWithDetailsResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import application.adapters.SelectDeviceAdapter;
import application.asynctasks.CommandReportHelper;
import application.classlib.Device;
import application.classlib.PairedDevice;
import application.classlib.PmUser;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.Session;
import application.servicehandlers.GetDevices;
import application.services.ProductMeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mqtt.MqttHelper;
import mqtt.MqttTopicsHelper;

public class SelectDeviceActivity extends Activity {

    public ImageButton StartBtn;
    public ProgressBar progbar;
    private ListView list;
    SelectDeviceAdapter adapter;
    EditText inputSearch;
    ImageButton qrCodeSelectDeviceBtn,nfcSelectDeviceBtn;
    /**
     * List the list view shows after initListView: cloned devices with _DisplayName filled in,
     * sorted by _Name; Start treats it being empty as no devices, and onActivityResult searches it
     * for scanned codes.
     */
    ArrayList<Device> Devices = new ArrayList<Device>();
    /**
     * Cloned devices from the response, unsorted and without display names, searched by
     * executeQrSelectDevice; initListView appends with addAll, so each call adds its entries
     * again.
     */
    ArrayList<Device> OriginalDevices = new ArrayList<Device>();
    /**
     * Cloned paired records from the response; findById links them to devices through _PairedID,
     * and scan results are matched against their _Code.
     */
    ArrayList<PairedDevice> OriginalPairedDevices = new ArrayList<PairedDevice>();
    PmUser pmUser;
    /**
     * Set by a row tap or a scan result; while null, Start shows SelectDeviceDialog.
     */
    public Device SelectedDevice;
    /**
     * Both come from the launching intent. A non-null qrLoginDeviceId makes initListView pick the
     * device automatically, and a non-null commandId makes setDevice and the not-found paths send
     * a CommandReportHelper report; StartMainActivity clears both.
     */
    private String qrLoginDeviceId;
    private String commandId;
    /**
     * Shared by the QR and NFC scanner launches, so onActivityResult handles both results the same
     * way.
     */
    public static final int SCAN_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PmHelper's attributes are applied only when it returns non-null; otherwise the default
        // window size stays.
        WindowManager.LayoutParams attr = PmHelper.getWindowSizeForStrip(this);
        if(attr!=null){
            getWindow().setAttributes(attr);
        }
        // requestWindowFeature has to run before setContentView, so the title and fullscreen
        // settings come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        qrLoginDeviceId = getIntent().getStringExtra("qrLoginDeviceId");
        commandId = getIntent().getStringExtra("commandId");
        setContentView(R.layout.activity_select_device);

        progbar = (ProgressBar) findViewById(R.id.selectDeviceProgBar);
        StartBtn = (ImageButton) findViewById(R.id.StartBtn);
        StartBtn.setOnClickListener(view -> Start());

        ImageView minimize = (ImageView) findViewById(R.id.minimizeBtn);
        // Sends the home intent, putting the launcher in front without finishing this activity.
        minimize.setOnClickListener(view -> {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        });
        pmUser = MyApplication.getPmUser();

        list = (ListView) findViewById(R.id.list_view);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        // The adapter starts on the still-empty Devices list; initListView later replaces both the
        // list and the adapter.
        adapter = new SelectDeviceAdapter(this, Devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener((adapterView, view, i, l) -> {

            // change background color of previous selected list item
            for (int j = 0; j < adapterView.getChildCount(); j++)
                adapterView.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);

            // Only the rows now on screen are children of the list view, so the loop above resets
            // those before the tapped row is highlighted.
            view.setBackgroundColor(getResources().getColor(R.color.light_blue));

            // The item is read through the adapter, so the position is resolved against the
            // adapter's contents rather than Devices.
            SelectedDevice = adapter.getItem(i);

            hideKeyboard();

        });

        inputSearch.requestFocus();
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Lowercases with the default locale before filtering; initListView applies the
                // same text again after loading, so a query typed while loading still takes
                // effect.
                String text = inputSearch.getText().toString()
                        .toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });

         // Loading starts here, so the list stays empty and Start reports no devices until
         // initListView runs.
         LoadSpinners();
        setupQrCodeScanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_device, menu);
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: onBackPressed only restores the start button and hides the
        // progress bar, and finish then closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            this.finish();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Does not call super, so this only resets the start button and progress bar; closing the
     * activity happens in onKeyDown.
     */
    @Override
    public void onBackPressed() {

        StartBtn.setVisibility(View.VISIBLE);
        progbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the start button and shows progress while GetDevices runs for the branch ID of the
     * pmUser read in onCreate.
     */
    private void LoadSpinners() {
        StartBtn.setVisibility(View.INVISIBLE);
        progbar.setVisibility(View.VISIBLE);
        new GetDevices(this).execute(pmUser._BranchID);
    }

    /**
     * One set of clones is kept as the originals and a second, separate set is used for display,
     * so writing _DisplayName leaves OriginalDevices unchanged.
     */
    public void initListView(GetDevicesWithDetailsResponse res){

        OriginalDevices.addAll(Device.cloneList(res._Devices));
        OriginalPairedDevices.addAll(PairedDevice.cloneListPaired(res._PairedDevices));
        ArrayList<Device> dClones = new ArrayList<Device>(Device.cloneList( res._Devices));
        ArrayList<PairedDevice> pdClones = new ArrayList<PairedDevice>(PairedDevice.cloneListPaired( res._PairedDevices));
        ArrayList<Device> tempDevices = new ArrayList<Device>();

        for(Device d : dClones){
            String name = getStringName(d,pdClones);
            d._DisplayName = name;
            tempDevices.add(d);
        }

        // Devices now refers to tempDevices, so the sort below orders the list the new adapter
        // shows.
        Devices = tempDevices;

        // Sorting is by _Name, not by the built _DisplayName, so a code prefix does not change the
        // order.
        Collections.sort(tempDevices, (lhs, rhs) -> {
            // here you should use some kind of collator probably
            return lhs._Name.compareToIgnoreCase(rhs._Name);
        });

        // A new adapter is needed because Devices is a new list object; the one made in onCreate
        // still holds the old empty list.
        adapter = new SelectDeviceAdapter(this, Devices);
        list.setAdapter(adapter);

        String text = inputSearch.getText().toString()
                .toLowerCase(Locale.getDefault());
        adapter.filter(text);

        // Must run after the lists are filled, since it searches OriginalDevices and
        // OriginalPairedDevices.
        executeQrSelectDevice();
    }

    /**
     * Builds the label from the device code and name and, when a paired record points at this
     * device, appends that record in brackets. For code A1, name Scale and a paired record with
     * code B2 and name Tag the result is (A1) - Scale - [ (B2) - Tag ]; with no code and no pair
     * it is just Scale.
     */
    private String getStringName(Device d, ArrayList<PairedDevice> pd){
        String name=d._Name;
        if(d._Code!=null)
            name = "("+d._Code+") - "+d._Name;
        PairedDevice pdev = findById(pd,d._ID);
        if(pdev!=null){
            if(pdev._Code!=null){
                name = name + " - [ ("+pdev._Code+") - "+pdev._Name+" ]";
            }else {
                name = name + " - [ "+pdev._Name+" ]";
            }

        }
        return name;
    }

    /**
     * Does nothing unless qrLoginDeviceId came with the intent; the ID is compared
     * case-insensitively with device IDs, then with paired record IDs.
     */
    private void executeQrSelectDevice(){

        if(qrLoginDeviceId != null){
            Device tobechecked = null;
            PairedDevice pdTobeChecked = null;
            for(Device d : OriginalDevices){
                if(d._ID.equalsIgnoreCase(qrLoginDeviceId)){
                    tobechecked=d;
                    break;
                }
            }

            for(PairedDevice pd : OriginalPairedDevices){
                if(pd._ID.equalsIgnoreCase(qrLoginDeviceId)){
                    pdTobeChecked=pd;
                    break;
                }
            }

            // With no match, a failed report with reason notFound is sent only when a commandId
            // exists, and the user goes back to login.
            if(tobechecked==null && pdTobeChecked==null) {
                if(commandId!=null){
                    CommandReportHelper crh = new CommandReportHelper();
                    crh.execute(commandId,false,"notFound",qrLoginDeviceId,false);
                }
                returnToLogin();
            }else{
                // A direct device match takes priority over a paired match.
                if(tobechecked!=null){
                    setDevice(tobechecked);
                    StartMainActivity();
                }else{
                    // For a paired match, the device it points at through _PairedID must also
                    // exist; otherwise this is handled like not found.
                    Device pairedDevice = null;
                    for(Device d : OriginalDevices){
                        if(d._ID.equalsIgnoreCase(pdTobeChecked._PairedID)){
                            pairedDevice=d;
                            break;
                        }
                    }

                    if(pairedDevice!=null){
                        startWithPairedSelected(pairedDevice, pdTobeChecked);
                    }else{
                        if(commandId!=null) {
                            CommandReportHelper crh = new CommandReportHelper();
                            crh.execute(commandId, false, "notFound", qrLoginDeviceId, false);
                        }
                        returnToLogin();
                    }

                }


            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing LoginActivity in the task to the front instead of
     * creating another; this activity is not finished.
     */
    private void returnToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Compares id with each record's _PairedID, not its _ID, ignoring case and skipping null
     * _PairedID values; returns the first record pointing at that device, or null.
     */
    private PairedDevice findById(ArrayList<PairedDevice> list, String id){
        for(PairedDevice device : list){
            if(device._PairedID!=null && device._PairedID.equalsIgnoreCase(id)){
                return device;
            }

        }
        return null;
    }




    /**
     * Checks in order: an empty Devices list, a selected device, then nothing selected. Only the
     * selected case hides the start button, and the dialogs it opens restore it on cancel.
     */
    private void Start(){

        if(Devices.isEmpty()){
            CreateNoDeviceDialog();
        }else if(SelectedDevice!=null){
            StartBtn.setVisibility(View.INVISIBLE);
            progbar.setVisibility(View.VISIBLE);

            // A paired record pointing at the selection routes it through the paired dialog;
            // otherwise the plain dialog is used.
            PairedDevice pDev = findById(OriginalPairedDevices,SelectedDevice._ID);
            if(pDev!=null){
                CreateDialogSelectPairOrProduct(SelectedDevice);
            }else{
                CreateDialog(SelectedDevice);
            }



        }else{
            SelectDeviceDialog();
        }
    }

    private void hideKeyboard(){
        // The keyboard is hidden through the window token of whichever view has focus; with no
        // focused view nothing happens.
        View view = SelectDeviceActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks the user to place the device at its spot and position; OK stores the device and opens
     * MainActivity, while Cancel or back restores the start button.
     */
    public void CreateDialog(Device dev){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        String message = "Place the device in Spot: "+dev._SpotName+", at position: "+dev._PositionNo;

        alertDialog.setMessage(message);
        alertDialog.setTitle("Info");

        alertDialog.setPositiveButton("OK", (dialog, which) -> {

            setDevice(dev);
            StartMainActivity();

        });

        alertDialog.setOnCancelListener(dialog -> {
            StartBtn.setVisibility(View.VISIBLE);
            progbar.setVisibility(View.INVISIBLE);
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> {
            StartBtn.setVisibility(View.VISIBLE);
            progbar.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        });



        AlertDialog dialog = alertDialog.create();

        // Returns without showing the dialog when it has no window.
        if (dialog.getWindow() == null ) {
            return;
        }

        dialog.getWindow().getAttributes().gravity = Gravity.TOP;

        dialog.show();

        // Attributes are set again after show, pinning the dialog to the top edge with a y offset
        // of 1 and no vertical margin.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        wmlp.y = 1;   //y position
        wmlp.verticalMargin= 0.0f;
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Same prompt as CreateDialog, but OK goes through startWithPairedSelected with the device and
     * its paired record; here the dialog is shown before the window check.
     */
    public void CreateDialogForProduct(Device prod, PairedDevice pDev){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        String message = "Place the device in Spot: "+prod._SpotName+", at position: "+prod._PositionNo;

        alertDialog.setMessage(message);
        alertDialog.setTitle("Info");

        alertDialog.setPositiveButton("OK", (dialog, which) -> {

            startWithPairedSelected(prod, pDev);


        });

        alertDialog.setOnCancelListener(dialog -> {
            StartBtn.setVisibility(View.VISIBLE);
            progbar.setVisibility(View.INVISIBLE);
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> {
            StartBtn.setVisibility(View.VISIBLE);
            progbar.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        });


        AlertDialog dialog = alertDialog.create();
        dialog.show();

        if (dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        wmlp.y = 1;   //y position
        wmlp.verticalMargin= 0.0f;
        dialog.getWindow().setAttributes(wmlp);

    }

    /**
     * Both callers pass the list device first and its paired record second. The first argument's
     * fields are copied into a new PairedDevice whose _PairedID is the second argument's ID, and
     * that copy becomes the session paired device, while setDevice makes the second argument the
     * session device.
     */
    private void startWithPairedSelected(Device selectedPaired,Device prod){
        Prefs.setPref(PDec.PRODUCT_SELECTED,true);
        // insert product
        PairedDevice pdev = new PairedDevice();
        pdev._ID = selectedPaired._ID;
        pdev._Name = selectedPaired._Name;
        pdev._OsID = selectedPaired._OsID;
        // _BrandID is copied only when present, so a null source leaves the new object's default
        // value.
        if(selectedPaired._BrandID!=null)
            pdev._BrandID = selectedPaired._BrandID;
        pdev._Code = selectedPaired._Code;
        pdev._Description = selectedPaired._Description;
        pdev._Price = selectedPaired._Price;
        pdev._SpotName = selectedPaired._SpotName;
        pdev._PositionNo = selectedPaired._PositionNo;
        pdev.isNew = false;
        pdev._PairedID = prod._ID;

        Session.setPairedDevice(pdev);
        setDevice(prod);
        // start main activity with the selected Paired
        StartMainActivity();
    }

    /**
     * Stores the device in both Session and MyApplication and, when a commandId exists, reports
     * success with no reason; once StartMainActivity clears commandId, later calls send no report.
     */
    private void setDevice(Device dev){
        Session.setDevice(dev);
        // also set the Application Devices
        MyApplication.setDevice(dev);
        if(commandId!=null){
            CommandReportHelper crh = new CommandReportHelper();
            crh.execute(commandId,true,null,qrLoginDeviceId,false);
        }
    }

    /**
     * Looks the paired record up again by the device ID, so pDev is the first record whose
     * _PairedID matches.
     */
    public void CreateDialogSelectPairOrProduct(Device prod){

        PairedDevice pDev = findById(OriginalPairedDevices,prod._ID);
        CreateDialogForProduct(prod,pDev);

    }

    /**
     * Shown by Start when nothing is selected; it leaves the start button alone, which Start kept
     * visible in that case.
     */
    public void SelectDeviceDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        alertDialog.setMessage("Please select a device first in order to continue.");
        alertDialog.setTitle("Info");

        alertDialog.setPositiveButton("OK", (dialog, which) -> {

            dialog.dismiss();

        });




        AlertDialog dialog = alertDialog.create();
        dialog.show();

        if (dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        wmlp.y = 1;   //y position
        wmlp.verticalMargin= 0.0f;
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Shown by Start when Devices is empty, which includes the time before initListView has run.
     */
    public void CreateNoDeviceDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        alertDialog.setMessage("No device selected.");

        alertDialog.setPositiveButton("OK", (dialog, which) -> {

            dialog.dismiss();

        });




        AlertDialog dialog = alertDialog.create();
        dialog.show();

        if (dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        wmlp.y = 1;   //y position
        wmlp.verticalMargin= 0.0f;
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Leaves the QR login state before opening MainActivity: unsubscribes from the QR login MQTT
     * category, clears the secret and login token, and nulls qrLoginDeviceId and commandId, so
     * later setDevice and CreateErrorDialog calls behave as in a manual selection.
     */
    private void StartMainActivity (){

        // first unsubscribe from QrLogin Category
        MqttHelper.inst().unsubscribeFromCategory(MqttTopicsHelper.QRLOGIN);

        MyApplication.setSecret(null);
        MyApplication.setLoginToken(null);
        qrLoginDeviceId=null;
        commandId = null;
        ProductMeService.userDeviceInitialized();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, closing the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }



    /**
     * In the QR login case it drops commandId and returns to login without sending a report;
     * otherwise it shows a server-not-responding dialog.
     */
    public void CreateErrorDialog(){
        if(this.qrLoginDeviceId!=null){
            // server does not respond - we have an error
            commandId = null;
            returnToLogin();
        }else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(true);

            alertDialog.setMessage("Server not responding. Try later.");
            alertDialog.setTitle("Info");

            alertDialog.setPositiveButton("OK", (dialog, which) -> {

                dialog.dismiss();

            });


            AlertDialog dialog = alertDialog.create();
            dialog.show();

            if (dialog.getWindow() == null) {
                return;
            }

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            wmlp.gravity = Gravity.TOP;
            wmlp.y = 1;   //y position
            wmlp.verticalMargin = 0.0f;
            dialog.getWindow().setAttributes(wmlp);
        }
    }

    // ##############################   QR Code Scanner   ###############################


    private void setupQrCodeScanner(){
        // Both scanner buttons start their scanner for a result with the same request code.
        qrCodeSelectDeviceBtn = findViewById(R.id.qrCodeSelectDeviceBtn);

        qrCodeSelectDeviceBtn.setOnClickListener(view -> {
            startActivityForResult(new Intent(getApplicationContext(),QrCodeScanner.class),SCAN_REQUEST_CODE);
        });

        nfcSelectDeviceBtn = findViewById(R.id.nfcSelectDeviceBtn);

        nfcSelectDeviceBtn.setOnClickListener(view -> {
            startActivityForResult(new Intent(getApplicationContext(),NfcScanner.class),SCAN_REQUEST_CODE);

        });

        // The QR button is hidden below API level 19, while the NFC button stays available.
        if (Build.VERSION.SDK_INT < 19) {
            qrCodeSelectDeviceBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a scanned code to a list position: a paired record with that _Code takes priority and
     * leads to the device it points at, otherwise a device with that _Code is used. Any exception,
     * such as a null data intent, is caught and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SCAN_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    String commandResult = data.getStringExtra("scannerResult");
                    int pos=-1;
                    if(commandResult != null && !commandResult.isEmpty()){
                        PairedDevice pairedInst=null;
                        // There is no break, so when several paired records share the code the
                        // last one wins.
                        for(PairedDevice pd : OriginalPairedDevices){
                            if(pd._Code!=null && pd._Code.equals(commandResult)){
                                pairedInst=pd;
                            }
                        }

                        if(pairedInst!=null){
                            // find the device in the list
                            for(Device d : Devices){
                                if(d._ID.equals(pairedInst._PairedID)){
                                    pos = Devices.indexOf(d);
                                    break;
                                }
                            }

                        }else {

                            for (Device dev : Devices) {
                                if (dev._Code != null && dev._Code.equals(commandResult)) {
                                    pos = Devices.indexOf(dev);
                                    break;
                                }
                            }
                        }
                        // pos is an index found in Devices but is read back through the adapter;
                        // Start then runs as if the start button had been pressed, opening the
                        // placement dialog.
                        if(pos>-1){
                            SelectedDevice = adapter.getItem(pos);
                            Start();
                        }
                    }
                }
            }
        }catch(Exception ex){

        }
    }


}
