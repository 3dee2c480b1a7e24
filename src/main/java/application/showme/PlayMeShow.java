/*
 * Drives music playback for campaigns through one shared instance, using either a Bluetooth path
 * or a separate player path, chosen from the stored PLAYME_MODE preference. setUpPlayMe starts a
 * path only for a campaign with a PlayMe app, and stopPlayMe tears the same path down. The
 * Bluetooth path registers a receiver that records discovered devices for pairing and reports ACL
 * link changes to the campaign web view. A repeating handler launches KeepAliveTask, which plays
 * looping noise and reconnects A2DP for bonded devices listed in the stored binds. The volatile
 * flags and pauseLock coordinate setBTDeviceStatus with that task's thread.
 */
package application.showme;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import application.helpers.PDec;
import application.helpers.PlayMeBluetoothHelper;
import application.helpers.Prefs;
import application.helpers.StorageHelper;
import application.library.models.Campaign;
import application.library.models.PmApp;
import application.listeners.BluetoothA2DPRequester;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PlayMeShow {

    /**
     * Created by startPlayMeBluetooth and set to null by stopPlayMeBluetooth; playMusic loads
     * files into it in mode "b".
     */
    public MediaPlayer playMeBlueToothMediaPlayer;
    public MediaPlayer playMeBlackBoxMediaPlayer;
    public MediaPlayer whiteNoiseMediaPlayer;
    /**
     * Parallel to actualDeviceList: the name at index i belongs to the device at index i, and
     * pairWithBluetoothSpeaker relies on this to go from a name to a device.
     */
    ArrayList<String> btDiscoveredDevices = new ArrayList<>();
    ArrayList<BluetoothDevice> actualDeviceList = new ArrayList<>();

    static PlayMeShow inst;

    /**
     * Created lazily on first call; the nested task and the receiver reach all shared state
     * through this method.
     */
    public static PlayMeShow getInst() {
        if (inst == null)
            inst = new PlayMeShow();

        return inst;
    }

    ///
    /// PLAYME BLUETOOTH HELPERS
    ///

    PlayMeBluetoothHelper playMeBluetoothHelper;
    BluetoothA2DPRequester bluetoothA2DPRequester;
    /**
     * Set by connectToDevice to the name of the last device whose connect call did not throw.
     */
    public String LastBluetoothDevice = "";

    /**
     * Registered on CampaignActivity in startPlayMeBluetooth and unregistered in
     * stopPlayMeBluetooth.
     */
    private final BroadcastReceiver PlayMeBluetoothReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                device.getName();
                        device.getAddress();
                if (device.getName() != null) {
                    // Deduplicates by name so both lists grow together; a second device reporting
                    // an already seen name is dropped, and only the first is kept.
                    if (btDiscoveredDevices.isEmpty() || !btDiscoveredDevices.contains(device.getName())) {
                        btDiscoveredDevices.add(device.getName());
                        actualDeviceList.add(device);
                    }

                }
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String textToPrint = device.getName();
                Gson gson = new Gson();
                // Gson turns the name into a quoted, escaped JSON string literal that can go
                // straight into the script as an argument, e.g. Box "A" becomes "Box \"A\"", and a
                // null name becomes null.
                textToPrint = gson.toJson(textToPrint);
                final String scriptToCall = "pairedEvent(" + textToPrint + ")";
                CampaignActivity.getInst().postWebViewScript(scriptToCall);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // In mode "b", any ACL disconnect pauses the Bluetooth player; the check does not
                // look at which device dropped.
                if (playMeBlueToothMediaPlayer != null && playMeBlueToothMediaPlayer.isPlaying() && Prefs.getString(PDec.PLAYME_MODE, "j").equals("b"))
                    playMeBlueToothMediaPlayer.pause();

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                String textToPrint = device.getName();
                Gson gson = new Gson();
                textToPrint = gson.toJson(textToPrint);
                final String scriptToCall = "unPairedEvent(" + textToPrint + ")";
                CampaignActivity.getInst().postWebViewScript(scriptToCall);
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            }
        }
    };


    ///
    /// Play Me WhiteNoise
    ///
    final Handler keepAliveHandler = new Handler();
    /**
     * Holds the latest task so keepAliveRun can tell whether one is still running.
     */
    private KeepAliveTask keepAliveTask;
    /**
     * Reschedules itself every 100000 ms (100 s). It starts a new task only when music is not
     * playing and the previous task is absent or FINISHED, so at most one task runs at a time.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!isPlayingMusic && (keepAliveTask == null || keepAliveTask.getStatus() == AsyncTask.Status.FINISHED)) {
                keepAliveTask = new KeepAliveTask();
                keepAliveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            keepAliveHandler.postDelayed(this, 100000);
        }
    };


    /**
     * Sets up in order: link receiver, pause lock, A2DP requester, first keep-alive run after 1000
     * ms, then the music player and the noise player.
     */
    private void startPlayMeBluetooth() {

        final IntentFilter PlayMeBluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        PlayMeBluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        PlayMeBluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        PlayMeBluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        CampaignActivity.getInst().registerReceiver(PlayMeBluetoothReceiver, PlayMeBluetoothFilter);

        // Must exist before keepAliveRun first fires and before setBTDeviceStatus is called,
        // because both synchronize on it.
        pauseLock = new Object();
        bluetoothA2DPRequester = new BluetoothA2DPRequester(null);
        playMeBluetoothHelper = new PlayMeBluetoothHelper();


        new BluetoothA2DPRequester(playMeBluetoothHelper).request(MyApplication.getAppCntx(), BluetoothAdapter.getDefaultAdapter());


        keepAliveHandler.postDelayed(keepAliveRun, 1000);
        playMeBlueToothMediaPlayer = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        playMeBlueToothMediaPlayer.setAudioAttributes(audioAttributes);
        playMeBlueToothMediaPlayer.setLooping(false);

        // playMusic only prepares the player; this listener is what starts playback once
        // preparation completes.
        playMeBlueToothMediaPlayer.setOnPreparedListener(mp -> playMeBlueToothMediaPlayer.start());

        // Resource URI of the raw resource named wn inside the app's own package.
        String uri = "android.resource://" + MyApplication.getAppCntx().getPackageName() + "/raw/wn";

        whiteNoiseMediaPlayer = new MediaPlayer();
        audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        whiteNoiseMediaPlayer.setAudioAttributes(audioAttributes);
        // Loops, so once the keep-alive task starts it, it keeps playing until pauseWhiteNoise or
        // release.
        whiteNoiseMediaPlayer.setLooping(true);
        try {
            whiteNoiseMediaPlayer.setDataSource(MyApplication.getAppCntx(),
                    Uri.parse(uri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        whiteNoiseMediaPlayer.prepareAsync();
        // Returning false marks the error as unhandled, so MediaPlayer then calls an
        // OnCompletionListener; none is set here.
        whiteNoiseMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            return false;
        });

    }

    ///
    /// Black Box
    ///

    private void startPlayMeBlackBox() {

        // Sets up only a player: no receiver, no keep-alive and no noise player are used on this
        // path.
        playMeBlackBoxMediaPlayer = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        playMeBlackBoxMediaPlayer.setAudioAttributes(audioAttributes);
        playMeBlackBoxMediaPlayer.setLooping(false);

        playMeBlackBoxMediaPlayer.setOnPreparedListener(mp -> playMeBlackBoxMediaPlayer.start());


    }


    ///
    /// START PlayMe
    ///

    public void setUpPlayMe(Campaign campaign) {

        // Returns without starting anything when Apps is null or empty, or when no app reports
        // isPlayMe.
        boolean isPlayMe = false;
        if (campaign.Apps != null && !campaign.Apps.isEmpty()) {
            for (PmApp app : campaign.Apps) {
                if (app.isPlayMe()) {
                    isPlayMe = true;
                    break;
                }
            }


            if (!isPlayMe)
                return;


            // Mode "j", the default when unset, starts nothing; "x" starts the player-only path;
            // any other value starts the Bluetooth path.
            if (!Prefs.getString(PDec.PLAYME_MODE, "j").equals("j")) {
                if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("x")) {
                    startPlayMeBlackBox();
                } else
                    startPlayMeBluetooth();

            }

        }
    }


    /**
     * @return BluetoothDevice alias
     */
    public String getBluetoothDeviceAlias(BluetoothDevice device) {
        // Starts with getName, then reflectively tries getAliasName and falls back to getAlias
        // only when the first method does not exist. On any reflective failure it returns the name
        // gathered so far.
        String name = device.getName();
        Method method;

        try {
            method = device.getClass().getMethod("getAliasName");

            //check if method has been found
            if (null != method) {
                //Invoke to get the name
                name = (String) method.invoke(device);
            }
        } catch (NoSuchMethodException e) {
            try {
                method = device.getClass().getMethod("getAlias");
                //check if method has been found
                if (null != method) {
                    //Invoke to get the name
                    name = (String) method.invoke(device);
                }
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return name;
    }


    ///
    /// CONNECT Bluetooth Device
    ///


    /**
     * CONNECT to A2DP device
     *
     * @param device BluetoothDevice to get connected
     * @return true on success
     */
    private boolean connectToDevice(BluetoothDevice device) {
        // Returns false when the helper has no connect method or the device is null. true means
        // only that the reflective call did not throw, not that the link is up.
        Method method;

        method = PlayMeBluetoothHelper.getConnectMethod();
        if (null == method || null == device)
            return false;
        if (null != method) {
            boolean status = false;
            try {
                //Invoke to get the connect action
                method.setAccessible(true);
                // The connect method is invoked on the A2DP proxy held in the static
                // BluetoothA2DPRequester.a2dp.
                method.invoke(BluetoothA2DPRequester.a2dp, device);
                status = true;
                LastBluetoothDevice = device.getName();
                return status;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return status;
        }
        return false;
    }


    /**
     * DISCONNECT from A2DP device
     *
     * @param device BluetoothDevice to get disconnected
     * @return true on success
     */
    private boolean dissconnectFromDevice(BluetoothDevice device) {
        // Same pattern as connectToDevice, but any exception gives false, and LastBluetoothDevice
        // is left unchanged.
        Method method;

        method = PlayMeBluetoothHelper.getDisconnectmethod();

        if (null == method || null == device)
            return false;

        if (null != method) {
            boolean status = false;

            try {
                //Invoke to get the disconnect action
                method.setAccessible(true);
                method.invoke(BluetoothA2DPRequester.a2dp, device);
                status = true;
            } catch (Exception e) {
                return false;
            }
            return status;
        }
        return false;

    }


///
/// PAUSE PLAYME
///

    public void pauseWhiteNoise() {

        // Does nothing after stopPlayMeBluetooth has set the player to null or while it is idle;
        // called from the keep-alive thread, onPostExecute and playMusic.
        if (whiteNoiseMediaPlayer != null && whiteNoiseMediaPlayer.isPlaying()) {
            whiteNoiseMediaPlayer.pause();
        }

    }


    ///
    ///  STOP
    ///

    public void stopPlayMe() {
        // Uses the same mode dispatch as setUpPlayMe, so the mode must not change between setup
        // and stop, or the other path's teardown runs.
        if (!Prefs.getString(PDec.PLAYME_MODE, "j").equals("j")) {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("x")) {
                stopPlayMeBlackBox();
            } else
                stopPlayMeBluetooth();

        }
    }

    private void stopPlayMeBlackBox() {
        // Exceptions are ignored, e.g. the NullPointerException when the player-only path was
        // never started.
        try {
            playMeBlackBoxMediaPlayer.release();
        } catch (Exception e) {

        }

    }

    private void stopPlayMeBluetooth() {
        try {
            // unregisterReceiver throws when the receiver is not registered; ignoring that lets
            // stop run more than once.
            CampaignActivity.getInst().unregisterReceiver(PlayMeBluetoothReceiver);
        } catch (Exception e) {

        }
        if (playMeBlueToothMediaPlayer != null) {
            playMeBlueToothMediaPlayer.release();
            // Setting the fields to null makes the null checks in the other methods skip released
            // players.
            playMeBlueToothMediaPlayer = null;
        }

        if (whiteNoiseMediaPlayer != null) {
            whiteNoiseMediaPlayer.release();
            whiteNoiseMediaPlayer = null;
        }

        // Stops future keep-alive runs; a task that is already running is not cancelled here.
        keepAliveHandler.removeCallbacks(keepAliveRun);

    }


///
/// JS Interface
///

    public String getPairedDevices() {
        // Returns a JSON array of unique aliases of bonded devices; two bonded devices both called
        // "Car" give ["Car"]. Any exception, e.g. no default adapter, returns null.
        try {


            Gson gson = new Gson();
            ArrayList<String> listOfBlutoothNames = new ArrayList<>();
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                String alias = PlayMeShow.getInst().getBluetoothDeviceAlias(device);
                if (!listOfBlutoothNames.isEmpty() && listOfBlutoothNames.contains(alias))
                    continue;
                listOfBlutoothNames.add(alias);

            }
            return gson.toJson(listOfBlutoothNames);

        } catch (Exception ex) {
            return null;
        }
    }

    ///
    /// KEEP ALIVE PlayMeShow
    ///
    public Object getPauseLock() {
        // Returns null until startPlayMeBluetooth has run.
        return pauseLock;
    }

    private Object pauseLock;
    /**
     * Set and cleared by setBTDeviceStatus under pauseLock; while it is true, the keep-alive
     * thread waits.
     */
    volatile boolean paused;
    volatile boolean isPlayingMusic;
    /**
     * Becomes true after the first keep-alive connect; from then on, later rounds disconnect the
     * previous device before connecting the next one.
     */
    volatile boolean isConnected;

    /**
     * Static, so it reaches the outer state only through getInst. onPreExecute runs on the main
     * thread and builds pairedList; doInBackground walks the bonded devices.
     */
    private static class KeepAliveTask extends AsyncTask<Void, Void, Void> {
        BluetoothDevice deviceTokeepAlive;
        public Thread keepAliveThread;
        ArrayList<String> pairedList = new ArrayList<>();


        ///
        ///START
        ///

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Set<String> pairingSet = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppCntx())
                    .getStringSet("PLAYME_BLUETOOTH_BINDS_SET", null);
            if (pairingSet != null && !pairingSet.isEmpty()) {
                for (Object pair : pairingSet) {
                    // Entries are stored as "speaker,,device", and indexOf(",") + 2 skips both
                    // commas, so "A,,B" yields "B". An entry with nothing after the commas is
                    // skipped.
                    String item = pair.toString().substring(pair.toString().indexOf(",") + 2).trim();
                    if (item.equals(""))
                        continue;

                    pairedList.add(item);
                }
            }
        }


        ///
        /// BACKGROUND
        ///
        @Override
        protected Void doInBackground(Void... params) {
            // Runs the walk on its own thread and joins it, so doInBackground returns, and the
            // task's status leaves RUNNING, only after the whole walk ends.
            keepAliveThread = new Thread(() -> {
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {

                    synchronized (PlayMeShow.getInst().getPauseLock()) {

                        // The loop re-checks paused after each wake-up; setBTDeviceStatus(false)
                        // clears the flag and calls notifyAll. Noise is paused before each wait.
                        while (PlayMeShow.getInst().paused) {
                            try {
                                PlayMeShow.getInst().pauseWhiteNoise();
                                PlayMeShow.getInst().getPauseLock().wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only bonded devices whose alias appears as the device part of a stored bind
                    // are handled; all others are skipped without any delay.
                    if (pairedList != null && pairedList.contains(PlayMeShow.getInst().getBluetoothDeviceAlias(device))) {
                        playWhiteNoise();

                        // While music plays or the flag is set, noise is paused and the thread
                        // sleeps 10 s, then the further 6 s below.
                        if (PlayMeShow.getInst().isPlayingMusic || PlayMeShow.getInst().paused) {
                            try {
                                PlayMeShow.getInst().pauseWhiteNoise();
                                Thread.sleep(10000);
                            } catch (Exception ex) {
                            }
                        } else {
                            // Reconnect the bound device to keep the A2DP link alive
                            if (!PlayMeShow.getInst().isConnected) {
                                deviceTokeepAlive = device;
                                PlayMeShow.getInst().connectToDevice(deviceTokeepAlive);
                                PlayMeShow.getInst().isConnected = true;
                            } else {
                                // deviceTokeepAlive belongs to each task, so in a new task it
                                // starts null while isConnected may already be true; the
                                // disconnect then returns false before the connect.
                                PlayMeShow.getInst().dissconnectFromDevice(deviceTokeepAlive);

                                deviceTokeepAlive = device;
                                PlayMeShow.getInst().connectToDevice(deviceTokeepAlive);

                            }


                        }
                        try {

                            // Waits 6 s after each matched device before moving on to the next
                            // one.
                            Thread.sleep(6000);
                        } catch (Exception e) {
                        }

                    }
                }
                // Leaves the noise paused once every bonded device has been visited.
                PlayMeShow.getInst().pauseWhiteNoise();
            });
            try {
                keepAliveThread.start();
                keepAliveThread.join();
                keepAliveThread.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }


        ///
        /// END
        ///
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the joined walk ends and pauses the noise again.
            PlayMeShow.getInst().pauseWhiteNoise();
        }


        /**
         * Starts only when the player exists, is idle and no music is flagged; seekTo(0) restarts
         * the loop from its beginning each time.
         */
        public void playWhiteNoise() {

            if (PlayMeShow.getInst().whiteNoiseMediaPlayer != null && !PlayMeShow.getInst().whiteNoiseMediaPlayer.isPlaying() && !PlayMeShow.getInst().isPlayingMusic) {

                PlayMeShow.getInst().whiteNoiseMediaPlayer.seekTo(0);
                PlayMeShow.getInst().whiteNoiseMediaPlayer.start();
            }

        }

    }


    ///
    /// PAIR Bluetooth Device
    ///

    public void pairWithBluetoothSpeaker(String deviceName) {

        // The trimmed name must exactly match a discovered name, and no bonded device may already
        // have that alias. The matching index picks the device from the parallel list, and
        // exceptions are ignored.
        try {
            deviceName = deviceName.trim();
            if (btDiscoveredDevices == null || !btDiscoveredDevices.contains(deviceName))
                return;

            PlayMeBluetoothHelper playMeBluetoothHelper = new PlayMeBluetoothHelper();
            int index = btDiscoveredDevices.indexOf(deviceName);


            boolean isNotPaired = true;
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (PlayMeShow.getInst().getBluetoothDeviceAlias(device).equals(deviceName)) {
                    isNotPaired = false;
                }
            }


            if (isNotPaired)
                playMeBluetoothHelper.pairDevice(actualDeviceList.get(index));

        } catch (Exception ex) {
        }

    }


///
/// IS Paired
///

    public boolean isPairedWithSpeaker(String deviceName) {
        // Outside mode "b" it always reports true; in that mode it needs a bonded device whose
        // alias equals the trimmed name.
        try {
            if (!Prefs.getString(PDec.PLAYME_MODE, "j").equals("b"))
                return true;

            deviceName = deviceName.trim();

            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (PlayMeShow.getInst().getBluetoothDeviceAlias(device).equals(deviceName))
                    return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }


///
/// CONNECT WITH PAIRED SPEAKER
///

    public boolean connectWithPairedDevice(String deviceName) {
        // Connects every bonded device whose alias matches. It returns true even when nothing
        // matched or a connect failed, and false only when an exception escapes.
        try {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                deviceName = deviceName.trim();
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    if (PlayMeShow.getInst().getBluetoothDeviceAlias(device).equals(deviceName))
                        connectToDevice(device);
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Mirrors connectWithPairedDevice, calling disconnect for every matching bonded device.
     */
    public boolean disconnectFromPairedDevice(String deviceName) {
        try {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                deviceName = deviceName.trim();
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    if (PlayMeShow.getInst().getBluetoothDeviceAlias(device).equals(deviceName))
                        dissconnectFromDevice(device);
                }
            }
            return true;
        } catch (Exception ex) {

        }
        return false;
    }


    ///
    /// GET MODE
    ///

    public String getPlayMeMode() {
        // Reads the default shared preferences directly, and "x" is reported as "b".
        String mode = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppCntx())
                .getString(PDec.PLAYME_MODE, "j");
        if (mode.equals("x"))
            mode = "b";


        return mode;
    }

    /**
     * Returns a JSON list of "subfolder/file" entries found two levels below the app's
     * appPacketFiles folder, e.g. "album/t.mp3". The extension test uses contains, so "t.mp3.txt"
     * also matches.
     */
    public String getPlaylist(String appId) {
        try {
            ArrayList<String> names = new ArrayList<>();
            File appsFolder = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.root + StorageHelper.Apps);
            File musicFilesFolder = new File(MyApplication.getAppCntx().getFilesDir() + StorageHelper.root + StorageHelper.Apps + appId + "/appPacketFiles");
            // The canonical-path check returns "" when appId leads outside the Apps folder, e.g.
            // with "..". A missing folder makes listFiles return null, and the catch then returns
            // "".
            if (!isInsideFolder(appsFolder, musicFilesFolder))
                return "";
            for (File file : musicFilesFolder.listFiles()) {
                for (File musicFile : file.listFiles()) {
                    if (musicFile.getName().contains(".mp3") || musicFile.getName().contains(".flac") ||
                            musicFile.getName().contains(".FLAC") || musicFile.getName().contains(".MP3"))
                        names.add(file.getName() + "/" + musicFile.getName());
                }
            }


            Gson gson = new Gson();
            return gson.toJson(names);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Acts only in mode "b". true sets paused so the keep-alive thread waits. false swaps playing
     * music for noise when the noise player is idle, then clears paused; notifyAll wakes the
     * waiting thread inside the same lock.
     */
    public void setBTDeviceStatus(boolean status) {
        try {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                synchronized (pauseLock) {
                    if (status)
                        paused = true;
                    else {
                        if (playMeBlueToothMediaPlayer != null && (playMeBlueToothMediaPlayer.isPlaying() ||
                                isPlayingMusic)) {
                            if (whiteNoiseMediaPlayer != null && !whiteNoiseMediaPlayer.isPlaying()) {
                                playMeBlueToothMediaPlayer.pause();
                                whiteNoiseMediaPlayer.start();
                            }
                        }
                        paused = false;
                    }
                    pauseLock.notifyAll();
                }
            }
        } catch (Exception ex) {

        }


    }

    /**
     * Outside mode "b" it reports true; in that mode it needs both an alias match and an audio
     * sink with the device's address.
     */
    public boolean isConnectedWithDevice(String deviceName) {
        boolean connected = false;
        try {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                deviceName = deviceName.trim();
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    if (getBluetoothDeviceAlias(device).equals(deviceName) && isHeadphoneOn(device)) {
                        connected = true;
                        break;
                    }
                }
                return connected;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // True when an audio sink with the device's address is currently available
    public boolean isHeadphoneOn(BluetoothDevice device) {
        // GET_DEVICES_ALL lists both inputs and outputs; isSink keeps the outputs, and addresses
        // are compared as exact strings.
        AudioManager audioManager = (AudioManager) MyApplication.getAppCntx().getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            if (info.isSink() && info.getAddress().equals(device.getAddress()))
                return true;
        }
        return false;
    }


///
/// GET BINDS
///

    public String getDeviceBinds() {
        // Returns the stored "speaker,,device" strings as a JSON array in HashSet iteration order;
        // an empty or unset set gives [].
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppCntx());
            Set<String> pairingSet = sharedPrefs.getStringSet("PLAYME_BLUETOOTH_BINDS_SET", new HashSet<>());
            String[] items = new String[pairingSet.size()];
            int i = 0;
            for (String pair : pairingSet) {
                items[i] = pair;
                i++;
            }
            Gson gson = new Gson();
            return gson.toJson(items);
        } catch (Exception ex) {
            return "";
        }
    }


///
/// SET BINDS
///

    public void setDeviceBinds(String binds) {
        // Parses a JSON-like array of pairs into "speaker,,device" entries and replaces the stored
        // set. Malformed input throws, the exception is ignored and nothing is saved.
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppCntx());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            int firstCommaIndex = binds.indexOf(",");
            int firstAckIndex = binds.indexOf("[");
            int firstAckClIndex = binds.indexOf("]");
            Set<String> bindsSet = new HashSet<>();
            binds = binds.substring(0, binds.length() - 1);
            // After both trims and the quote replacement, [["A","B"],["C","D"]] becomes [ A , B
            // ],[ C , D with the trailing space kept.
            binds = binds.substring(1, Math.max(1, binds.length() - 1));
            binds = binds.replace('"', ' ');
            while (firstCommaIndex > 0) {
                if (firstCommaIndex >= 0) {
                    int bindIndex = binds.indexOf("[");
                    int bindEnd = binds.indexOf(",") - 1;

                    String speakerName = binds.substring(bindIndex + 1, bindEnd).trim();
                    // Keeps the comma at the front, so deviceStart finds it. For the example, the
                    // rest is " , B ],[ C , D " and the device is "B".
                    binds = binds.substring(bindEnd, binds.length());
                    int deviceStart = binds.indexOf(",") + 1;
                    firstAckClIndex = binds.indexOf("]") - 1;
                    // The last pair has no "]" left, so its device runs to the string's end minus
                    // one character.
                    String deviceName = firstAckClIndex < 0
                            ? binds.substring(deviceStart, binds.length() - 1).trim()
                            : binds.substring(deviceStart, firstAckClIndex).trim();

                    bindsSet.add(speakerName + ",," + deviceName);
                }
                // Jumps from the space before "]" past " ]," to the next "[". When no "]" remains,
                // it lands on the final comma, which ends the loop; the example stores {"A,,B",
                // "C,,D"}.
                binds = binds.substring(firstAckClIndex + 3);
                binds.trim();

                firstCommaIndex = binds.indexOf(",");
            }

            editor.putStringSet("PLAYME_BLUETOOTH_BINDS_SET", bindsSet);
            editor.apply();
            editor.commit();
        } catch (Exception ex) {

        }
    }


///
/// MUSIC CONTROLS
///


    public void pauseMusic() {
        // Mode "b" uses the Bluetooth player, and every other mode uses the other player.
        try {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                if (playMeBlueToothMediaPlayer != null && playMeBlueToothMediaPlayer.isPlaying()) {
                    playMeBlueToothMediaPlayer.pause();
                }
            } else {
                if (playMeBlackBoxMediaPlayer != null && playMeBlackBoxMediaPlayer.isPlaying()) {
                    playMeBlackBoxMediaPlayer.pause();
                }
            }
        } catch (Exception exception) {

        }
    }

    public void resumeMusic() {
        try {
            if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                if (playMeBlueToothMediaPlayer != null && !playMeBlueToothMediaPlayer.isPlaying()) {
                    // Resets the music stream to 70 % of its maximum each time playback resumes.
                    playerVolume(70);
                    playMeBlueToothMediaPlayer.start();
                }
            } else {
                if (playMeBlackBoxMediaPlayer != null && !playMeBlackBoxMediaPlayer.isPlaying()) {
                    playerVolume(70);
                    playMeBlackBoxMediaPlayer.start();
                }
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Treats volume as a percentage and uses integer math: a maximum of 15 at 70 gives 15 * 70 /
     * 100 = 10. Flag 0 shows no system volume UI.
     */
    public void playerVolume(int volume) {
        try {
            AudioManager audioManager = (AudioManager) MyApplication.getAppCntx().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int mVolume = maxVolume * volume / 100;
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    mVolume,
                    0);
        } catch (Exception exception) {

        }
    }


    /**
     * Drops the first two characters of path, e.g. "./album/t.mp3" becomes "album/t.mp3", and
     * resolves it under the first entry that listFiles returns for the Apps folder. Exceptions are
     * ignored.
     */
    public void playMusic(String path) {
        try {
            File f = new File(Environment.getDataDirectory() + "/data/" + MyApplication.getAppCntx().getPackageName() + "/files/" + StorageHelper.root + StorageHelper.Apps);
            File appFolder = f.listFiles()[0];
            String folderName = appFolder.getPath() + "/" + path.substring(2);
            // Refuses any path whose canonical form leaves that app folder.
            if (!isInsideFolder(appFolder, new File(folderName)))
                return;
            try {
                if (Prefs.getString(PDec.PLAYME_MODE, "j").equals("b")) {
                    pauseWhiteNoise();
                    // reset puts the player back into the Idle state, the only state where
                    // setDataSource is allowed. The synchronous prepare then triggers the prepared
                    // listener, which starts playback.
                    playMeBlueToothMediaPlayer.reset();
                    playMeBlueToothMediaPlayer.setDataSource(MyApplication.getAppCntx(), Uri.fromFile(new File(folderName)));
                    playMeBlueToothMediaPlayer.prepare();
                } else {
                    playMeBlackBoxMediaPlayer.reset();
                    playMeBlackBoxMediaPlayer.setDataSource(MyApplication.getAppCntx(), Uri.fromFile(new File(folderName)));
                    playMeBlackBoxMediaPlayer.prepare();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        } catch (Exception ex) {

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps base "/x/a"
     * from accepting "/x/ab".
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

}
