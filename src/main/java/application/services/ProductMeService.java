package application.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import application.classlib.Apps.TvAdvisor.BltMsg;
import application.controllers.LockDeviceController;
import application.helpers.DeviceStateLogHelper;
import application.helpers.HandleMessages;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.RxBus;
import application.helpers.SyncWithServerHelper;
import application.productme.R;
import application.productmedev.ShowMeActivityFactory;
import application.receivers.ChargerReceiver;
import application.receivers.NetworkStateReceiver;
import application.receivers.SimStateReceiver;
import application.servicehandlers.IntervalDataAsync;
import application.servicehandlers.IntervalStatusAsync;
import elraRa.PhilipsEPDHelper;
import elraRa.PhilipsHelper;
import hikVision.HikVisionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import networking.ServerStatusResponse;
import networking.SynchronizeActionAsync;
import networking.UdpDiscovery;
import weldetra.SendWeldeTraLog;

/**
 * The background hub, started by StartUpActivity and kept alive by MainActivity's watchdog. It
 * runs the interval-status and interval-data loops on the main looper (interval from the server's
 * _dInterval, in milliseconds), the UDP discovery, the device-state log, CEC polling on players,
 * the impression upload, the display-hardware checks (Philips, e-paper, Hikvision),
 * the charger/SIM/network receivers, the service messages of MAIN_ACTIVITY_NOTIFICATION and the
 * Bluetooth link to a TV-Advisor box.
 */
public class ProductMeService extends Service {

    public static ProductMeService pmservice;
    /**
     * Created with the class, because activities use it before the service's onCreate.
     */
    public static LockDeviceController lockDeviceController = new LockDeviceController();
    public static ServerStatusResponse bestServerAddress;
    public static SynchronizeActionAsync synchronizeActionAsync;
    public static BltCommandService mCommandService;

    public static final long DEFAULT_INTERVAL = 60000L;
    public static final String PM_SERVICE_MSG = "PmServiceMsg";
    static final int NOTIFICATION_ID = 1001;
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static boolean bltSubscribed = false;

    final Handler handler = new Handler(Looper.getMainLooper());
    IntervalStatusAsync statusTask;
    IntervalDataAsync dataTask;
    final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();

    final Runnable statusRunnable = this::runIntervalStatus;
    final Runnable dataRunnable = this::runIntervalData;

    @Override
    public void onCreate() {
        super.onCreate();
        pmservice = this;
        goForeground();

        register(new ChargerReceiver(), new IntentFilter(Intent.ACTION_POWER_DISCONNECTED), false);
        register(new SimStateReceiver(), new IntentFilter("android.intent.action.SIM_STATE_CHANGED"), false);
        // NetworkStateReceiver reports to the show screen, so it only runs while one exists.
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ShowMeActivityFactory.getActivity() != null) new NetworkStateReceiver().onReceive(context, intent);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), false);
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra(PM_SERVICE_MSG);
                if (msg != null) HandleMessages.ExecuteMsg(msg);
            }
        }, new IntentFilter("MAIN_ACTIVITY_NOTIFICATION"), true);

        UdpDiscovery.getInstance();
        // Built here so its handler runs on the main looper; resumes the stored state logging.
        DeviceStateLogHelper.getInstance().start(DeviceStateLogHelper.getInstance().getPrefs());
        if (PmHelper.isJalroLia()) CecService.getInstance().start();
        subscribeTvAdvBlt();
        // The display hardware: each check looks once for its vendor's service and sets its flag.
        PhilipsHelper.setIsPhilips();
        PhilipsEPDHelper.setIsEPD();
        HikVisionHelper.setIsHikVision();

        handler.post(statusRunnable);
        handler.postDelayed(dataRunnable, getInterval());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        goForeground();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        for (BroadcastReceiver r : receivers) {
            try {
                unregisterReceiver(r);
            } catch (Exception ignored) {
            }
        }
        receivers.clear();
        DeviceStateLogHelper.getInstance().stop();
        if (PmHelper.isJalroLia()) CecService.getInstance().stop();
        stopTvAdvBlt();
        if (pmservice == this) pmservice = null;
        stopForeground(true);
        super.onDestroy();
    }

    private void goForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("pmService", "ProductMe service", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "pmService");
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.productme_icon).setContentTitle("ProductMe").setContentText("Running").build());
    }

    private void register(BroadcastReceiver r, IntentFilter filter, boolean own) {
        if (own && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(r, filter, own ? PmHelper.OWN_BROADCAST_PERMISSION : null, null);
        receivers.add(r);
    }

    /**
     * The last interval the server gave, in milliseconds.
     */
    static long getInterval() {
        try {
            long interval = Long.parseLong(Prefs.getString(PDec.DEVICE_SERVER_INTERVAL, String.valueOf(DEFAULT_INTERVAL)));
            return interval > 0 ? interval : DEFAULT_INTERVAL;
        } catch (Exception e) {
            return DEFAULT_INTERVAL;
        }
    }

    private static boolean busy(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Sends a status now. The next one is queued at the stored interval in case this one gets no
     * reply; a reply reschedules it through onIntervalStatusCompleted.
     */
    void runIntervalStatus() {
        handler.removeCallbacks(statusRunnable);
        if (!busy(statusTask)) {
            statusTask = new IntervalStatusAsync();
            statusTask.execute();
        }
        handler.postDelayed(statusRunnable, getInterval());
    }

    void runIntervalData() {
        handler.removeCallbacks(dataRunnable);
        if (!busy(dataTask)) {
            dataTask = new IntervalDataAsync();
            dataTask.execute();
            new SendWeldeTraLog().execute();
        } else {
            handler.postDelayed(dataRunnable, getInterval());
        }
    }

    public void onIntervalStatusCompleted(long interval) {
        handler.removeCallbacks(statusRunnable);
        handler.postDelayed(statusRunnable, interval > 0 ? interval : DEFAULT_INTERVAL);
    }

    public void onIntervalDataCompleted() {
        handler.removeCallbacks(dataRunnable);
        handler.postDelayed(dataRunnable, getInterval());
    }

    /**
     * A device was just chosen after login: report its status and data at once.
     */
    public static void userDeviceInitialized() {
        executeIntervalStatus();
        ProductMeService s = pmservice;
        if (s != null) s.handler.post(s.dataRunnable);
    }

    public static void executeIntervalStatus() {
        ProductMeService s = pmservice;
        if (s != null) s.handler.post(s.statusRunnable);
        else new Handler(Looper.getMainLooper()).post(() -> new IntervalStatusAsync().execute());
    }

    /**
     * Called from the status task's thread: asks the local server whether to sync from it.
     */
    public void ExecuteSynchronizeAction(ArrayList<String> mediaPaths) {
        handler.post(() -> {
            if (!busy(synchronizeActionAsync)) {
                synchronizeActionAsync = new SynchronizeActionAsync(this, null, mediaPaths);
                synchronizeActionAsync.execute();
            }
        });
    }

    /**
     * Same policy as the main screen's sync; the media download starts on START, otherwise the
     * next interval tries again.
     */
    public void handleNextAction(SyncWithServerHelper.SyncNextAction action) {
        if (new SynchronizeActionAsync(this, null, null).handleNextAction(action) == SyncWithServerHelper.SyncActionMsg.START) {
            HandleMessages.ExecuteMsg(HandleMessages.TAG_GET_MEDIA);
        }
    }

    /**
     * Puts the device to sleep when the battery is hotter than the server's maximum (degrees C).
     * While asleep for heat, five cool intervals in a row wake it before the 30 min alarm.
     */
    public void checkBatteryTemp(String batteryTempMax) {
        try {
            Prefs.setPref(PDec.BATTERY_TEMP_MAX, batteryTempMax);
            if (batteryTempMax == null || batteryTempMax.isEmpty()) return;
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) return;
            int temp = battery.getIntExtra("temperature", 0) / 10;
            boolean hot = temp > Double.parseDouble(batteryTempMax);
            if (!Prefs.getBoolean(PDec.SLEEP_FROM_BATTERY_LIMIT, false)) {
                if (hot) HandleMessages.ExecuteMsg(HandleMessages.TAG_BATTERY_OVERHEAT_SLEEP);
            } else if (hot) {
                Prefs.setPref(PDec.INTERVALS_TO_WAKE_FROM_BATTERY_SLEPP, 5);
            } else {
                int left = Prefs.getInt(PDec.INTERVALS_TO_WAKE_FROM_BATTERY_SLEPP, 5) - 1;
                Prefs.setPref(PDec.INTERVALS_TO_WAKE_FROM_BATTERY_SLEPP, left);
                if (left <= 0) handler.post(() -> HandleMessages.ExecuteMsg(HandleMessages.TAG_BATTERY_OVERHEAT_WAKE));
            }
        } catch (Exception ignored) {
        }
    }

    //region TV-Advisor Bluetooth

    /**
     * The show posts a login (with or without an active TV-Advisor) or a reset; either starts
     * discovery, and the show's ACTION_FOUND receiver then calls pairDevice for the group's box.
     */
    private static void subscribeTvAdvBlt() {
        if (bltSubscribed) return;
        bltSubscribed = true;
        RxBus.getInstance().register(BltMsg.class, msg -> {
            if (msg.connectionEvent != -1) return;
            stopTvAdvBlt();
            if (msg.reset || msg.hasActiveTvAdvisor) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) return;
                if (!adapter.isEnabled()) {
                    ProductMeService s = pmservice;
                    if (s != null) s.startDiscoveryWhenOn(adapter);
                    adapter.enable();
                } else adapter.startDiscovery();
            }
        });
    }

    private void startDiscoveryWhenOn(BluetoothAdapter adapter) {
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) != BluetoothAdapter.STATE_ON) return;
                try {
                    unregisterReceiver(this);
                } catch (Exception ignored) {
                }
                receivers.remove(this);
                adapter.startDiscovery();
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), false);
    }

    public static void pairDevice(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) device.createBond();
        if (mCommandService != null) mCommandService.close();
        mCommandService = new BltCommandService(device);
        mCommandService.start();
    }

    public static void stopTvAdvBlt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) adapter.cancelDiscovery();
        if (mCommandService != null) {
            mCommandService.close();
            mCommandService = null;
        }
    }

    static void postConnectionEvent(int event) {
        BltMsg msg = new BltMsg();
        msg.connectionEvent = event;
        new Handler(Looper.getMainLooper()).post(() -> RxBus.getInstance().post(msg));
    }

    /**
     * Serial (RFCOMM) link to the TV-Advisor box. Connection changes go to the show as BltMsg
     * connectionEvent 1 (connected) or 0 (lost).
     */
    public static class BltCommandService extends Thread {
        final BluetoothDevice device;
        volatile BluetoothSocket socket;
        volatile OutputStream out;
        volatile boolean closed;

        BltCommandService(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                out = socket.getOutputStream();
                postConnectionEvent(1);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[256];
                while (!closed && in.read(buffer) >= 0) {
                }
            } catch (Exception ignored) {
            }
            if (!closed) postConnectionEvent(0);
            close();
        }

        public void write(byte[] bytes) {
            try {
                if (out != null) out.write(bytes);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closed = true;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }
    //endregion
}
