/*
 * Turns device motion and button presses into pick-up events for a running campaign, in one of two
 * roles taken from the campaign's active PickUp. As a client it listens to the gyroscope or
 * accelerometer, and each qualifying movement runs the campaign's first-touch action and
 * broadcasts a pick-up or is-up message over UDP. As a player it subscribes to bus messages and
 * either passes each command to the web view or, in video-only mode, plays the video belonging to
 * the device the command names. When button mode is on, it probes USB serial ports, reads
 * 8-character button codes and also lets the web view write commands back to that port. initPickUp
 * must run before setUpPickUp, because the role flags it sets decide which parts start.
 */
package application.showme;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import application.classlib.Apps.General.AppMessages;
import application.classlib.Apps.General.MessageForApp;
import application.classlib.Apps.PickUp.PickUp;
import application.classlib.Apps.PickUp.PickUpDevice;
import application.classlib.Apps.PickUp.PickUpDeviceItem;
import application.classlib.Apps.PickUp.PickUpHelper;
import application.helpers.AppsHelper;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.RxBus;
import application.library.models.Campaign;
import application.library.models.PmApp;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import networking.UdpDiscovery;

import rx.Subscription;

public class PickUpShowMe {
    /**
     * Lazily created shared instance; the USB probing callback reaches the object through
     * getInst().
     */
    static PickUpShowMe inst;

    public boolean isPickUpClient;
    /**
     * Static so the bus handler always reads the PickUp stored by the latest initPickUp call, not
     * the one captured when it subscribed.
     */
    private static AtomicReference<PickUp> pickUpRef = new AtomicReference<>();

    public static PickUpShowMe getInst(){
        if (inst == null) inst = new PickUpShowMe();
        return inst;
    }

    /**
     * Smoothed acceleration change used by the accelerometer branch; it decays by 0.9 on each
     * reading and adds the newest change in magnitude.
     */
    double mAccel;
    double mAccelLast;
    double mAccelCurrent;
    /**
     * Derived from the stored level: the default 3 gives 0.15, which is compared with mAccel
     * directly and scales the gyroscope threshold.
     */
    double pickUpSensitivity;
    int pickUpSensitivityInt;
    /**
     * Minimum gap in milliseconds between two pick-up actions; the default "5" gives 5000.
     */
    float pickUpReturnTime;
    int pickUpReturnTimeInt;

    /**
     * When no PickUp is active both role flags keep their earlier values, but pickUp and pickUpRef
     * are still cleared.
     */
    public void initPickUp(Campaign campaign) {
        pickUp = PickUpHelper.getActivePickUp(null, campaign);
        pickUpRef.set(pickUp);

        if (pickUp != null) {
            this.isPickUpClient = !pickUp.IsPlayer;
            this.isPickUpPlayer = pickUp.IsPlayer;
        }
    }

    /**
     * lastMillis throttles pick-up actions by pickUpReturnTime, and keepLastMillis throttles is-up
     * messages to one per 300 ms; both start at 0, so the first qualifying reading always passes.
     */
    long lastMillis;
    long nowMillis;
    long keepLastMillis = 0;
    public PickUp pickUp = null;
    public Sensor sensor;
    public SensorManager sensorService;
    public Sensor gyroscopeSensor;
    public boolean isPickUpPlayer = false;
    private Subscription msgSubscription;

    //region set Default conditions
    public PickUpShowMe(){
        // Return time is stored as text in seconds and turned into milliseconds here.
        pickUpReturnTimeInt = Integer.parseInt(Prefs.getString(PDec.PICKUP_RETURN_TIME, "5"));
        pickUpReturnTime = pickUpReturnTimeInt * 1000f;

        pickUpSensitivityInt = Prefs.getInt(PDec.PICKUP_SENSITIVITY, 3);
        pickUpSensitivity = pickUpSensitivityInt * .05;
    }
    //endregion

    //region set up sensor settings
    public void setUpPickUp(Campaign runningCmp) {
        // The gyroscope is preferred; the accelerometer is registered only when no gyroscope
        // exists, so one listener serves both branches.
        if (this.isPickUpClient ) {
            try{
                sensorService = (SensorManager) MyApplication.getAppCntx().getSystemService(Context.SENSOR_SERVICE);
                gyroscopeSensor = sensorService.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                sensor = sensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (gyroscopeSensor != null) {
                    sensorService.registerListener(mySensorEventListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else if (sensor != null) {
                    sensorService.registerListener(mySensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            catch (Exception e){

            }

        }
        if (this.isPickUpPlayer) {
            // One handler at a time: each new campaign replaces the previous campaign's handler.
            if (msgSubscription != null) msgSubscription.unsubscribe();
            // Bus messages are handled only when they carry a command and a PickUp is stored; in
            // video mode only "window._pushItem" commands have any effect.
            msgSubscription = RxBus.getInstance().register(MessageForApp.class, newMsg -> {
                if (newMsg.command != null) {
                    PickUp pickUpPlayer = pickUpRef.get();
                    if (pickUpPlayer != null) {
                        if (!pickUpPlayer.VideoOnlyMode) {
                            CampaignActivity.getInst().postWebViewScript(newMsg.command);
                        } else {
                            String command = newMsg.command;
                            try {
                                if (command.startsWith("window._pushItem")) {
                                    String name = "";
                                    // Takes the text after the first quote and drops the last
                                    // three characters, so window._pushItem("btn1"); gives btn1.
                                    name = command.substring(command.indexOf("\"") + 1, command.length() - 3);
                                    PickUpDevice matchingDevice = null;
                                    for (PickUpDevice device : pickUpPlayer.getDevices()) {
                                        // A device matches on its ID or its button code, and the
                                        // first match wins.
                                        if (device.ID.equals(name) || (device.BtnCode != null && device.BtnCode.equals(name))) {
                                            matchingDevice = device;
                                            break;
                                        }
                                    }
                                    if (matchingDevice != null && matchingDevice.Items != null && !matchingDevice.Items.isEmpty()) {
                                        PmApp videoApp = null;
                                        // The video comes from the campaign's first app that
                                        // reports itself as a pick-up app; the loop requires
                                        // runningCmp.Apps to be non-null.
                                        for (PmApp app : runningCmp.Apps) {
                                            if (app.isPickUp()) {
                                                videoApp = app;
                                                break;
                                            }
                                        }
                                        if (videoApp != null) {
                                            // Files are looked up under a folder named after the
                                            // pushed name, and the first item of the matching
                                            // device is the one played.
                                            String folderPath = AppsHelper.getMyDataAppPacketPath(videoApp) + "appObjectDataFiles/" + name + "/";
                                            PickUpDeviceItem item = matchingDevice.Items.get(0);
                                            final Uri uri = Uri.parse(folderPath + item.Name);
                                            // Only button-coded devices stop the HTML content
                                            // before the video switches.
                                            if (matchingDevice.BtnCode != null) {
                                                CampaignActivity.getInst().stopHtml();
                                            }
                                            CampaignActivity.getInst().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Uri playerUri = CampaignActivity.getInst().getExoPlayerCurrentlyPlayingUri();
                                                    // Nothing changes when no URI is loaded in the
                                                    // player, or when the same URI is already playing;
                                                    // otherwise the playlist, current video and other
                                                    // views are torn down before the new video starts.
                                                    if (playerUri == null || (playerUri.equals(uri) && ExoPlayerManager.getInst().isPlaying())) {
                                                        return;
                                                    }
                                                    CampaignActivity.getInst().playlistController.destroy();
                                                    CampaignActivity.getInst().stopVideo(false);
                                                    CampaignActivity.getInst().imageView.setVisibility(View.GONE);
                                                    CampaignActivity.getInst().textureView.setVisibility(View.GONE);
                                                    CampaignActivity.getInst().playerView.setVisibility(View.VISIBLE);
                                                    CampaignActivity.getInst().playVideoWithExoPlayer(uri.toString(), item.Name);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            catch (Exception e){
                                Log.e("TAG", "setUpPickUp: ", e);
                            }
                        }
                    }
                }
            });
            // Serial button input is started only for players whose PickUp has button mode.
            if (PickUpHelper.hasButtonMode(pickUp)){
                initPairme();
            }
        }
    }

    /**
     * Shared by both sensor types; isPickUpClient is checked again here, so readings are ignored
     * while this object is not a client.
     */
    public SensorEventListener mySensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent se) {
            try{

                if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER && isPickUpClient) {
                    float[] input = se.values.clone();
                    float x = input[0];
                    float y = input[1];
                    float z = input[2];
                    float absY = Math.abs(input[1]);

                    // Magnitude of the acceleration vector, so the result does not depend on how
                    // the device is held.
                    double moved = Math.sqrt(x * x + y * y + z * z);

                    // The first reading only seeds the history, because no earlier magnitude
                    // exists to subtract.
                    if(mAccelLast == 0){
                        mAccelCurrent = moved;
                        mAccelLast = mAccelCurrent;
                    } else {
                        mAccelLast = mAccelCurrent;
                        mAccelCurrent = moved;
                        double delta = mAccelCurrent - mAccelLast;
                        mAccel = mAccel * 0.9f + delta;

                        boolean action = false;
                        boolean isUp = false;

                        nowMillis = PmHelper.GetTimeInMillisNowLong();

                        // An action needs either a y reading strictly between 2 and 4 or enough
                        // smoothed motion, and in both cases the return time must have passed
                        // since the last action.
                        if (absY > 2 && absY < 4 || mAccel > pickUpSensitivity) {
                            long elapsedMillis = nowMillis - lastMillis;
                            if (elapsedMillis == 0 | elapsedMillis > pickUpReturnTime) {
                                action = true;
                                lastMillis = nowMillis;
                            }
                        }

                        // is-up uses only the smoothed motion and its own 300 ms throttle,
                        // independent of the pick-up throttle.
                        if (mAccel > pickUpSensitivity) {
                            if (nowMillis - keepLastMillis > 300) {
                                keepLastMillis = nowMillis;
                                isUp = true;
                            }
                        }

                        // When both flags are set, only the pick-up message goes out, though
                        // keepLastMillis has still moved forward.
                        if (action) {
                            CampaignActivity.getInst().executeFirstTouch();
                            String message = PickUpHelper.pickUpActionMessage(MyApplication.getDevice()._ID);
                            UdpDiscovery.broadcastUdpMessage(message);
                        } else if (isUp) {
                            String message = PickUpHelper.isUpActionMessage(MyApplication.getDevice()._ID);
                            UdpDiscovery.broadcastUdpMessage(message);
                        }
                    }
                }
                else if (se.sensor.getType() == Sensor.TYPE_GYROSCOPE && isPickUpClient) {
                    float x = se.values[0];
                    float y = se.values[1];

                    float default_sensitivity = 15.01f;
                    // Higher sensitivity lowers the rotation threshold; with the default 0.15 the
                    // threshold is 15.01 - 3 = 12.01.
                    double standart_sensitivity = default_sensitivity - (pickUpSensitivity * 20);
                    float sensivity = (float) standart_sensitivity;
                    // only rotation around the x and y axes is weighted
                    int result = 0;
                    // x contributes 4 and y 3, so result > 3 holds for x alone (4) or both (7) but
                    // never for y alone (3).
                    if (Math.abs(x) > sensivity) {
                        result += 4;
                    }
                    if (Math.abs(y) > sensivity) {
                        result += 3;
                    }

                    boolean action = false;
                    boolean isUp = false;

                    nowMillis = PmHelper.GetTimeInMillisNowLong();

                    if (result > 3) {
                        long elapsedMillis = nowMillis - lastMillis;
                        if (elapsedMillis == 0 | elapsedMillis > pickUpReturnTime) {
                            action = true;
                            lastMillis = nowMillis;
                        }
                    }

                    if (result > 3) {
                        if (nowMillis - keepLastMillis > 300) {
                            keepLastMillis = nowMillis;
                            isUp = true;
                        }
                    }

                    if (action) {
                        CampaignActivity.getInst().executeFirstTouch();
                        String message = PickUpHelper.pickUpActionMessage(MyApplication.getDevice()._ID);
                        UdpDiscovery.broadcastUdpMessage(message);
                    } else if (isUp) {
                        String message = PickUpHelper.isUpActionMessage(MyApplication.getDevice()._ID);
                        UdpDiscovery.broadcastUdpMessage(message);
                    }
                }

            }catch (Exception e){

            }

        }

        @Override
        public void onAccuracyChanged(Sensor se, int i) {

        }
    };
    //endregion

    //region set up pairme
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private SerialInputOutputManager mSerialIoManager;

    private static UsbSerialPort sPort = null;

    /**
     * Serial errors are ignored; incoming bytes arrive on the I/O thread and are moved to the UI
     * thread before they are added to pairMeMsg.
     */
    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {
                @Override
                public void onRunError(Exception e) {
                }
                @Override
                public void onNewData(final byte[] data) {
                    CampaignActivity.getInst().runOnUiThread(() -> updateReceivedData(data));
                }
            };

    /**
     * Creates the main-thread handler that sendToSerialPort needs, then starts port probing in the
     * background; the port opens later, in onPostExecute.
     */
    public void initPairme() {
        assistMeCommandHandler = new Handler(Looper.getMainLooper());
        startPairMeAsync.context = new WeakReference<>(MyApplication.getAppCntx());

        startPairMeAsync.run();
    }

    /**
     * Stops reading before the port closes; a failed close is ignored and the port is cleared in
     * either case.
     */
    public void stopPairMe(){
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
     * Any earlier reader is stopped first so that two managers never read the same port; a null
     * port only leaves reading stopped.
     */
    private void startPairMe(UsbSerialPort port) {
        stopIoManager();

        sPort = port;

        if (sPort != null) {
            UsbManager usbManager = (UsbManager) MyApplication.getAppCntx().getSystemService(Context.USB_SERVICE);

            // The permission request does not wait for the user's answer, so openDevice below can
            // still return null, and that ends the method without starting a reader.
            requestUserPermission();

            UsbDeviceConnection connection = usbManager.openDevice(sPort.getDriver().getDevice());
            if (connection == null) {
                return;
            }

            try {
                sPort.open(connection);
                // 9600 baud, 8 data bits, 1 stop bit, no parity; DTR is raised after the settings
                // are applied.
                sPort.setParameters(9600, 8, 1, UsbSerialPort.PARITY_NONE);
                sPort.setDTR(true);
            } catch (IOException e) {
                try {
                    sPort.close();
                } catch (IOException e2) {
                    // Ignore.
                }
                sPort = null;
                return;
            }
        }

        // Reached with sPort null when no port was found, in which case startIoManager does
        // nothing.
        startIoManager();
    }

    private void startIoManager() {
        if (sPort != null) {
            // The manager runs on the single-thread executor and calls mListener on each read.
            mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    /**
     * Holds partial serial text across reads, because one button code can arrive in several
     * chunks.
     */
    private String pairMeMsg = "";
    Handler assistMeCommandHandler;
    private void updateReceivedData(byte[] data) {
        final String message;
        try {
            message = new String(data, "UTF-8");
            pairMeMsg += message;
            // Codes are exactly 8 characters: "ABCD" then "EFGH" sends ABCDEFGH, while "ABCDE"
            // then "FGHIJ" gives 10 characters and is dropped.
            if (pairMeMsg.length() == 8) {
                final String btnCode = pairMeMsg;
                pairMeMsg = "";
                sendPairMeBtnMsg(btnCode);
            } else if (pairMeMsg.length() > 8) {
                pairMeMsg = "";
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void requestUserPermission() {
        UsbManager usbManager = (UsbManager) MyApplication.getAppCntx().getSystemService(Context.USB_SERVICE);
        // Asks only when permission is missing; the result comes back as a broadcast with the
        // action "ACTION_USB_PERMISSION".
        if (!usbManager.hasPermission(sPort.getDriver().getDevice())) {
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(MyApplication.getAppCntx(), 0, new Intent("ACTION_USB_PERMISSION"), 0);
            usbManager.requestPermission(sPort.getDriver().getDevice(), mPermissionIntent);
        }
    }

    private void sendPairMeBtnMsg(String btnCode) {
        if (btnCode != null) {
            PickUpDevice matchingDevice = null;
            if (pickUp != null && pickUp.Devices != null) {
                // No break here, so if several devices share a button code the last one is used.
                for (PickUpDevice device : pickUp.Devices) {
                    if (device.BtnCode != null && device.BtnCode.equals(btnCode)) {
                        matchingDevice = device;
                    }
                }
            }
            if (matchingDevice != null) {
                String message = PickUpHelper.pickUpActionMessage(matchingDevice.ID);
                AppMessages.sendMessage(message);
            }
        }
    }

    /**
     * Static holder for the probing task; the context is held weakly and must be set before run()
     * is called.
     */
    private static class startPairMeAsync {
        private static WeakReference<Context> context;

        public static void run() {
            new AsyncTask<Void, Void, UsbSerialPort>() {
                @Override
                protected UsbSerialPort doInBackground(Void... voids) {
                    // Find all available drivers from attached devices.
                    UsbManager manager = (UsbManager) context.get().getSystemService(Context.USB_SERVICE);

                    // The default prober comes first; the custom table, which maps product 9025/88
                    // to the CDC ACM driver, is tried only when that prober finds nothing.
                    List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
                    if (drivers.isEmpty()) {
                        ProbeTable customTable = new ProbeTable();
                        customTable.addProduct(9025, 88, CdcAcmSerialDriver.class);
                        UsbSerialProber prober = new UsbSerialProber(customTable);
                        drivers = prober.findAllDrivers(manager);
                    }

                    UsbSerialPort foundPort = null;

                    // break leaves only the inner loop, so a vendor-9025 port on a later driver
                    // replaces one found earlier; null means none matched.
                    for (final UsbSerialDriver driver : drivers) {
                        for (UsbSerialPort port :driver.getPorts()){
                            if (port.getDriver().getDevice().getVendorId() == 9025) {
                                foundPort = port;
                                break;
                            }
                        }
                    }

                    return foundPort;
                }

                @Override
                protected void onPostExecute(UsbSerialPort usbSerialPort) {
                    // Runs on the main thread and opens the port on the shared instance.
                    getInst().startPairMe(usbSerialPort);
                }
            }.execute((Void) null);
        }
    }

    /**
     * True once a port has been assigned, which does not prove that opening it succeeded.
     */
    public boolean checkPairmePortStatus(){
        if (sPort != null)
            return true;
        else
            return false;
    }

    /**
     * Posts to the handler created by initPairme, so initPairme must run first; with no port the
     * task does nothing and no callback is sent.
     */
    public void sendToSerialPort(String value, String callbackMsg){
        Runnable task = () -> {
            if (sPort != null){
                String outText = value + "\n";
                // A newline ends each command, and the bytes come from the platform default
                // charset.
                final byte[] buffer = outText.getBytes();

                int bytesWritten = 0;
                try {
                    bytesWritten = sPort.write(buffer, 500);
                    // Success is reported only when the whole buffer was written within the 500 ms
                    // timeout; a short write or an IOException reports false with the same
                    // callback text.
                    if (bytesWritten == buffer.length) {
                        String script = "writeCmdCallback(true, '"+ callbackMsg +"' )";
                        CampaignActivity.getInst().postWebViewScript(script);
                    } else {
                        String script = "writeCmdCallback(false, '"+ callbackMsg +"' )";
                        CampaignActivity.getInst().postWebViewScript(script);
                    }

                } catch (IOException e) {
                    String script = "writeCmdCallback(false, '"+ callbackMsg +"' )";
                    CampaignActivity.getInst().postWebViewScript(script);
                }
            }
        };

        assistMeCommandHandler.post(task);
    }
    //endregion
}
