/*
 * A single shared instance finds the TV advisor app in the active campaign, keeps a link to the
 * selected TV advisor device alive and applies that device's remote commands to the player and
 * audio. checkForActiveTvAdvisor parses the app's JSON into tvadv and sets hasActiveTvAdvisor,
 * which the polling runnables and the discovery receiver check before acting, then calls initTvAdv
 * to take the first group as the reference device. The TVADVISOR_MODE preference picks the
 * transport: "w" polls Wi-Fi state, "b" uses Bluetooth discovery and RxBus messages, and any other
 * value polls by UDP broadcast and TCP replies. Progress goes to the campaign web view as
 * connectionChange(2) while searching and connectionChange(3) once connected. setTvAdvisorId
 * restarts polling for a newly chosen group, and stopTvAdvisor cancels both loops and clears their
 * state.
 */
package application.showme;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import application.classlib.Apps.TvAdvisor.BltMsg;
import application.classlib.Apps.TvAdvisor.TvAdvisor;
import application.classlib.Apps.TvAdvisor.TvAdvisorCommand;
import application.classlib.Apps.TvAdvisor.TvAdvisorGroup;
import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.classlib.Apps.TvAdvisor.Video;
import application.classlib.Apps.TvAdvisor.VideoCategory;
import application.helpers.AppsHelper;
import application.helpers.MyExceptionHandler;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.RxBus;
import application.library.models.Campaign;
import application.library.models.CntOverlay;
import application.library.models.PmApp;
import application.library.repositories.CntOverlayRepository;
import application.overlay.OverlayController;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;
import application.services.ProductMeService;
import application.tvadvisor.TvAdvApHandler;
import application.tvadvisor.TvAdvProcessCommand;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mqtt.MqttHelper;
import mqtt.MqttTopicsHelper;

import networking.TcpCommunicator;
import networking.UdpDiscovery;

public class TvAdvisorShowMe {
    /**
     * Created lazily by getInst and kept for the life of the process, so every field below is
     * shared by all callers.
     */
    static TvAdvisorShowMe inst;

    /**
     * Null when the current campaign has no TV advisor app; otherwise its TvGroups list is
     * searched for the selected group on every poll.
     */
    public TvAdvisor tvadv;
    PmApp tvAdvApp;
    /**
     * Set together with tvadv in checkForActiveTvAdvisor; the loops and the receiver do nothing
     * while it is false.
     */
    public boolean hasActiveTvAdvisor;

    /********************  !!!!!!! BLUETOOTH / WIFI CONNECT !!!!!!! ********************/

    public final BroadcastReceiver bltFoundReceiver = new BroadcastReceiver() {
        // Pairs a discovered Bluetooth device only when its advertised name equals the Description
        // of the selected group. checkForActiveTvAdvisor registers this receiver in mode "b", and
        // stopTvAdvisor unregisters it.
        @Override
        public void onReceive(Context cntx, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Any exception while reading the found device is swallowed, so one bad discovery
                // result does not affect later ones.
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    String deviceName = device.getName();

                    if (deviceName != null && hasActiveTvAdvisor && PDec.TvAdvisorPrefs.hasSelected()) {
                        TvAdvisorGroup selectedGroup = PDec.TvAdvisorPrefs.findById(tvadv.TvGroups, PDec.TvAdvisorPrefs.getSelectedId());
                        if (selectedGroup != null) {
                            if (deviceName.equals(selectedGroup.Description)) {
                                ProductMeService.pairDevice(device);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Created without an explicit Looper, so it posts to the Looper of the thread that first calls
     * getInst.
     */
    public final Handler tvAdvConnectionHandler = new Handler();
    /**
     * Self-rescheduling Wi-Fi poll. It runs again after 10 s when the link looks steady, or after
     * 5 s when it has just started a TvAdvApHandler connect attempt for the selected group's
     * DeviceID.
     */
    public final Runnable tvAdvConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Stays true unless this run launched a connect attempt, which selects the shorter 5 s
            // retry.
            boolean updatePreStatus = true;

            if (PDec.TvAdvisorPrefs.hasSelected() && hasActiveTvAdvisor) {
                TvAdvisorGroup selectedGroup = PDec.TvAdvisorPrefs.findById(tvadv.TvGroups, PDec.TvAdvisorPrefs.getSelectedId());
                if (selectedGroup != null) {
                    WifiManager wifiManager = (WifiManager) MyApplication.getAppCntx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The -100 default differs from the -10 "no network recorded" value, so a
                    // missing WifiInfo can never match tvAdvApMustConnectedId.
                    int networkId = -100;
                    SupplicantState supstate = null;
                    if (wifiInfo != null) {
                        networkId = wifiInfo.getNetworkId();
                        supstate = wifiInfo.getSupplicantState();
                    }
                    // On API levels above 28, the network id is not compared. While
                    // tvAdvApMustConnectedId is still -10, each run relaunches the connect
                    // attempt. After a caller records another id through
                    // tvAdvApMustConnectedId(int), a completed supplicant plus the device's IP
                    // prefix decide the status.
                    if (Build.VERSION.SDK_INT > 28) {
                        if (tvAdvApMustConnectedId == -10) {
                            CampaignActivity.getInst().postWebViewScript("connectionChange(2)");
                            TvAdvApHandler advHandler = new TvAdvApHandler();
                            advHandler.execute(selectedGroup.DeviceID);
                            updatePreStatus = false;
                        } else {
                            String ip = PmHelper.getIPAddress(true);
                            if (supstate == SupplicantState.COMPLETED) {
                                // connected to the TV advisor access point when inside its subnet
                                if (ip.startsWith("10.255.255.")) {
                                    CampaignActivity.getInst().postWebViewScript("connectionChange(3)");
                                } else {
                                    // Going back to -10 makes the following runs keep relaunching
                                    // until a new id is recorded.
                                    tvAdvApMustConnectedId = -10;
                                    CampaignActivity.getInst().postWebViewScript("connectionChange(2)");
                                    TvAdvApHandler advHandler = new TvAdvApHandler();
                                    advHandler.execute(selectedGroup.DeviceID);
                                    updatePreStatus = false;
                                }
                            } else {
                                tvAdvApMustConnectedId = -10;
                                CampaignActivity.getInst().postWebViewScript("connectionChange(2)");
                                TvAdvApHandler advHandler = new TvAdvApHandler();
                                advHandler.execute(selectedGroup.DeviceID);
                                updatePreStatus = false;
                            }
                        }
                    } else {
                        // On API 28 and below, the link counts only when the supplicant is
                        // COMPLETED and the current network id equals the recorded one. For
                        // example, with a recorded id of 7 and a current id of 7, status 3 is
                        // posted and the next check is in 10 s. With a current id of 3, the id is
                        // reset, a new attempt starts and the next check is in 5 s.
                        if (supstate == SupplicantState.COMPLETED && networkId == tvAdvApMustConnectedId) {
                            CampaignActivity.getInst().postWebViewScript("connectionChange(3)");
                        } else {
                            tvAdvApMustConnectedId = -10;
                            CampaignActivity.getInst().postWebViewScript("connectionChange(2)");
                            TvAdvApHandler advHandler = new TvAdvApHandler();
                            advHandler.execute(selectedGroup.DeviceID);
                            updatePreStatus = false;
                        }
                    }
                }
            }
            if (updatePreStatus) {
                tvAdvConnectionHandler.postDelayed(this, 10000);
            } else {
                tvAdvConnectionHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * -10 means no access-point network id is recorded yet; stopTvAdvisor and setTvAdvisorId put
     * it back to -10.
     */
    public int tvAdvApMustConnectedId = -10;
    /**
     * Setter sharing the field's name, the route by which another component records the joined
     * network id.
     */
    public void tvAdvApMustConnectedId (int Id) { tvAdvApMustConnectedId = Id;}

    /**
     * Never reset, so the RxBus handler for BltMsg is registered at most once per process, even
     * across campaigns and stopTvAdvisor calls.
     */
    boolean bltBusRegistered = false;
    /**
     * Non-null exactly while bltFoundReceiver is registered. It keeps the context used for
     * registering, because unregistering must go through that same context.
     */
    Context bltReceiverCntx = null;

    /**
     * Only in mode "w" and when PmHelper.isJalroLia() is false. It posts connectionChange(3) when
     * the reported SSID equals the one derived from the selected group. A mismatch posts nothing,
     * which leaves status 2 to the polling loop.
     */
    public void wifiConnectionUpdateTvAdvisor(String ssidString) {
        if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("w") && !PmHelper.isJalroLia()) {
            if (ssidString != null) {
                if (!ssidString.isEmpty()) {

                    String selectedSsid = null;
                    if (PDec.TvAdvisorPrefs.hasSelected()) {
                        if (tvadv != null && hasActiveTvAdvisor) {
                            TvAdvisorGroup selectedGroup = PDec.TvAdvisorPrefs.findById(tvadv.TvGroups, PDec.TvAdvisorPrefs.getSelectedId());
                            if (selectedGroup != null) {
                                if (selectedGroup.Description != null) {
                                    if (!selectedGroup.Description.isEmpty()) {
                                        // The expected SSID is quoted like the SSID WifiInfo
                                        // reports. For example, DeviceID
                                        // "0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d" becomes
                                        // "\"TVADV-0A1B2C3D4E5F6A7B8C9D0E\"", the first 22
                                        // characters after removing hyphens and upper-casing.
                                        // DeviceID must have at least 22 non-hyphen characters, or
                                        // substring throws. Description is only checked for being
                                        // non-empty; its value is not used here.
                                        selectedSsid = "\"" + "TVADV-" + selectedGroup.DeviceID.toUpperCase().replace("-", "").substring(0, 22) + "\"";
                                    }
                                }
                            }
                        }
                    }

                    if (selectedSsid != null) {
                        if (ssidString.equals(selectedSsid)) {
                            CampaignActivity.getInst().postWebViewScript("connectionChange(3)");
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the previous advisor state first. The first app with isTvAdvisor wins because of the
     * break. It ends by calling initTvAdv even when nothing matched, which also clears tvAdvDad.
     * The campaign must be non-null.
     */
    public void checkForActiveTvAdvisor(Campaign campaign) {
        tvadv = null;
        hasActiveTvAdvisor = false;
        PmApp activeTvAdvApp = null;

        if (campaign.Apps != null && !campaign.Apps.isEmpty()) {
            boolean hasTvAdvisorApp = false;
            for (PmApp app : campaign.Apps) {
                if (app.isTvAdvisor()) {
                    // Gson fills a TvAdvisor from the app's raw JSON.
                    tvadv = new Gson().fromJson(app.getRawJson(), TvAdvisor.class);
                    hasActiveTvAdvisor = true;
                    activeTvAdvApp = app;
                    hasTvAdvisorApp = true;
                    break;
                }
            }

            // Posted only when the campaign has apps at all. It carries hasActiveTvAdvisor false
            // and a null tvadvisor when none of them is a TV advisor.
            if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("b") && !PmHelper.isJalroLia()) {
                BltMsg loginMsg = new BltMsg();
                loginMsg.hasActiveTvAdvisor = hasTvAdvisorApp;
                loginMsg.tvadvisor = tvadv;
                RxBus.getInstance().post(loginMsg);
            }
        }

        // Mode "l" starts the TCP listener only when an advisor was parsed.
        if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("l") ) {
            if (hasActiveTvAdvisor && tvadv != null) {
                TcpCommunicator.getInstance().startListen();
            }
        }

        // In mode "b", the RxBus handler is registered once, and the discovery receiver is
        // registered when it is not already registered.
        if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("b")) {
            if (!bltBusRegistered) {
                bltBusRegistered = true;
                // Turns each BltMsg connection event into a web view status update; messages whose
                // connectionEvent is -1 are ignored.
                RxBus.getInstance().register(BltMsg.class, message -> {
                    if (message.connectionEvent != -1) CampaignActivity.getInst().postWebViewScript("connectionChange(" + message.connectionEvent + ")");
                });
            }
            if (bltReceiverCntx == null) {
                IntentFilter finterb = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                // The receiver is bound to the current CampaignActivity, and that instance is
                // remembered for unregistering.
                bltReceiverCntx = CampaignActivity.getInst();
                bltReceiverCntx.registerReceiver(bltFoundReceiver, finterb);
            }
        }

        // The TVADVISOR MQTT category is subscribed only for a player whose advisor has an overlay
        // QR; stopTvAdvisor(true) unsubscribes it.
        if (hasActiveTvAdvisor) {
            if (tvadv != null) {
                if (tvadv.isPlayer) {
                    if (tvadv.hasOverlayQr) {
                        MqttHelper.inst().subscribeToCategory(MqttTopicsHelper.TVADVISOR);
                    }

                }
            }
        }

        initTvAdv(activeTvAdvApp, tvadv);
    }

    /********************  !!!!!!! LOCAL NETWORK CONNECT !!!!!!! ********************/

    public String tvAdvLocalMustConnectID = null;
    /**
     * Set by updateTvAdvLocalStatus when a reply names the device being sought; bltCommand sends
     * only while this is non-null.
     */
    public String tvAdvLocalConnectedID = null;
    /**
     * Address of the replying server, used as the TCP target for pings and commands.
     */
    public String tvAdvLocalServerIp = null;

    public final Handler tvAdvConnectionLocalHandler = new Handler();
    /**
     * Self-rescheduling local-network poll. A confirmed reply leads to a TCP ping and a check
     * again in 10 s; otherwise it sends a UDP broadcast and retries after 3 s.
     */
    public final Runnable tvAdvConnectionLocalRunnable = new Runnable() {
        @Override
        public void run() {

            boolean updatePreStatus = true;

            if (PDec.TvAdvisorPrefs.hasSelected() && hasActiveTvAdvisor) {
                TvAdvisorGroup selectedGroup = PDec.TvAdvisorPrefs.findById(tvadv.TvGroups, PDec.TvAdvisorPrefs.getSelectedId());
                if (selectedGroup != null) {
                    // Refreshed on every run, so a changed selection is the id that
                    // updateTvAdvLocalStatus accepts next.
                    tvAdvLocalMustConnectID = selectedGroup.DeviceID;
                    // A reply must have arrived since the last run for this branch to be taken.
                    if (tvAdvLocalConnectedID != null && tvAdvLocalConnectedID.equals(tvAdvLocalMustConnectID)) {
                        CampaignActivity.getInst().postWebViewScript("connectionChange(3)");

                        // !!! CONNECTION ESTABLISHED !!!

                        String tmpServerIp = tvAdvLocalServerIp;
                        TvAdvisorMessage broadcastMsg = new TvAdvisorMessage();
                        broadcastMsg.TYPE = TvAdvisorMessage.PING;
                        broadcastMsg.msg = selectedGroup.DeviceID;
                        // Both values are cleared after the IP is copied, so each run needs a
                        // fresh reply. If none arrives within the next 10 s, the loop falls back
                        // to status 2 and broadcasting.
                        tvAdvLocalConnectedID = null;
                        tvAdvLocalServerIp = null;

                        // The fixed prefix before the JSON marks the payload as a client TV
                        // advisor message.
                        TcpCommunicator.getInstance().send(tmpServerIp, "@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(broadcastMsg));
                    } else {
                        CampaignActivity.getInst().postWebViewScript("connectionChange(2)");

                        // !!! BROADCAST REQUEST !!!

                        TvAdvisorMessage broadcastMsg = new TvAdvisorMessage();
                        broadcastMsg.TYPE = TvAdvisorMessage.PING;
                        broadcastMsg.msg = selectedGroup.DeviceID;
                        // Carries this device's own IP address so the receiving side knows where
                        // to answer.
                        broadcastMsg.ServerIp = PmHelper.getIPAddress(true);

                        updatePreStatus = false;
                        UdpDiscovery.broadcastUdpMessage("@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(broadcastMsg));
                    }
                }
            }

            if (updatePreStatus) {
                tvAdvConnectionLocalHandler.postDelayed(this, 10000);
            } else {
                tvAdvConnectionLocalHandler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Cancels both polling loops and resets their connection state. It also runs TvAdvApHandler,
     * stops the Bluetooth service side and unregisters the discovery receiver. MQTT is left
     * subscribed unless unsubMqtt is true.
     */
    public void stopTvAdvisor(boolean unsubMqtt) {
        tvAdvConnectionLocalHandler.removeCallbacks(tvAdvConnectionLocalRunnable);
        tvAdvLocalMustConnectID = null;
        tvAdvLocalConnectedID = null;
        tvAdvLocalServerIp = null;
        tvAdvConnectionHandler.removeCallbacks(tvAdvConnectionRunnable);
        tvAdvApMustConnectedId = -10;
        TvAdvApHandler advHandler = new TvAdvApHandler();
        advHandler.execute("");
        ProductMeService.stopTvAdvBlt();
        if (bltReceiverCntx != null) {
            try {
                // IllegalArgumentException, which Android throws for a receiver that is not
                // registered, is ignored so stopping twice does not fail.
                bltReceiverCntx.unregisterReceiver(bltFoundReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            bltReceiverCntx = null;
        }
        if (unsubMqtt) MqttHelper.inst().unsubscribeFromCategory(MqttTopicsHelper.TVADVISOR);
    }

    public void updateTvAdvLocalStatus(TvAdvisorMessage tvAdvLocalMsg) {
        // Accepts only a reply whose msg equals the device id the local loop is seeking.
        // tvAdvLocalMustConnectID must already be set by that loop.
        if (tvAdvLocalMustConnectID.equals(tvAdvLocalMsg.msg)) {
            tvAdvLocalConnectedID = tvAdvLocalMsg.msg;
            tvAdvLocalServerIp= tvAdvLocalMsg.ServerIp;
        }
    }

    /********************  !!!!!!! MANAGE OVERLAY AND VIDEOS !!!!!!! ********************/

    public TvAdvisorGroup tvAdvDad;
    /**
     * Read from preferences in initTvAdv; when false, tvAdvChangeVideoSize places the video window
     * in the lower right corner.
     */
    boolean tvAdvWindowUL = false;
    /**
     * Resets the usage flags and the current device id, then takes the first TvGroups entry as the
     * reference device. The guard checks the field tvadv but reads the parameter;
     * checkForActiveTvAdvisor passes the field, so the two agree.
     */
    public void initTvAdv(PmApp activeTvAdvApp, TvAdvisor tvadvisor) {

        tvAdvisorVideoSizeUsed = false;
        tvAdvVideoChangedUsed = false;

        tvAdvDeviceId = "";
        tvAdvApp = activeTvAdvApp;

        tvAdvWindowUL = false;
        tvAdvDad = null;
        tvAdvWindowUL = Prefs.getBoolean(PDec.TVADVISOR_WINDOW_UL, false);

        if (tvAdvApp != null && tvadv != null ) {
            tvAdvDad = tvadvisor.TvGroups.get(0);
        }

        // tvAdvDeviceId starts as the reference device, so a resize request for that same device
        // right after init is skipped.
        if (tvAdvDad != null) tvAdvDeviceId = tvAdvDad.DeviceID;

    }

    /**
     * Device whose layout is currently applied; tvAdvChangeVideoSize acts only when a request
     * names a different device.
     */
    public String tvAdvDeviceId = "";

    /**
     * Set to true on first use and reset by initTvAdv; they record whether the size or category
     * commands have been used since the advisor was set up.
     */
    public boolean tvAdvisorVideoSizeUsed = false;
    public boolean tvAdvVideoChangedUsed = false;

    public final long TV_ADV_TIMEOUT = 60000L;
    /**
     * While true, the video size, category, volume and audio source handlers ignore requests;
     * setTvAdvisorId and bltCommand do not check it.
     */
    public boolean timeoutFromTvAdv = false;



    /**
     * Runs on the UI thread and applies a layout only when deviceId changes. It stops the overlay,
     * sizes the player and texture views, and shows a grey border only for non-reference devices.
     * The overlay restarts from the campaign overlay for the reference device, or from that
     * device's overlay.png when the file exists.
     */
    public void tvAdvChangeVideoSize(int width, int height, String deviceId) {
        try {
            CampaignActivity.getInst().runOnUiThread(() -> {
                if (!timeoutFromTvAdv) {
                    if (tvadv != null) {
                        if (!tvAdvDeviceId.equals(deviceId)){

                        if (!tvAdvisorVideoSizeUsed) tvAdvisorVideoSizeUsed = true;

                        tvAdvDeviceId = deviceId;

                        // video window sits in the lower right corner unless the upper left one is configured
                        int leftMargin=0;
                        int topMargin=0;
                        if (!tvAdvWindowUL) {
                            // For example, a 1920x1080 reference screen with a 640x360 window
                            // gives margins 1280 and 720, so the window ends at the bottom right
                            // corner.
                            leftMargin = tvAdvDad.ScreenWidth - width;
                            topMargin = tvAdvDad.ScreenHeight - height;
                        }

                        // The old overlay is removed before resizing, because a new one may only
                        // start later for the new device.
                        OverlayController.inst().stopOverlay();

                        FrameLayout.LayoutParams lp_pV = new FrameLayout.LayoutParams(width, height);

                        lp_pV.leftMargin = leftMargin;
                        lp_pV.topMargin = topMargin;
                        CampaignActivity.getInst().playerView.setLayoutParams(lp_pV);
                        CampaignActivity.getInst().playerView.setRotation(0);

                        CampaignActivity.getInst().textureView.setLayoutParams(lp_pV);
                        CampaignActivity.getInst().textureView.setRotation(0);

                        CampaignActivity.getInst().videoSizeSetupDone = true;

                        if (tvAdvDad.DeviceID.equals(deviceId)) CampaignActivity.getInst().tvAdvBorder.setVisibility(View.GONE);
                        else {
                            // The border is 10 px larger and shifted 10 px up and left. With the
                            // example above it is 650x370 at (1270, 710), so it shows only on the
                            // top and left edges.
                            FrameLayout.LayoutParams lp_fV = new FrameLayout.LayoutParams(width + 10, height + 10);

                            lp_fV.leftMargin = leftMargin - 10;
                            lp_fV.topMargin = topMargin - 10;
                            CampaignActivity.getInst().tvAdvBorder.setLayoutParams(lp_fV);
                            CampaignActivity.getInst().tvAdvBorder.setBackgroundColor(Color.rgb(169,169,169));
                            CampaignActivity.getInst().tvAdvBorder.setVisibility(View.VISIBLE);
                        }

                        if (tvAdvDad.DeviceID.equals(deviceId)) {
                            CntOverlay cntOverlay = CntOverlayRepository.getByCampaign(CampaignActivity.getInst().activeCampaign.getID());
                            if (cntOverlay != null) {
                                application.overlay.CntOverlay overlay = new application.overlay.CntOverlay(cntOverlay);
                                OverlayController.inst().startOverlay(CampaignActivity.getInst().activeCampaign.getID(), null, overlay.filePath, width, height, tvAdvDad.ScreenWidth, tvAdvDad.ScreenHeight);
                            }
                        } else {
                            if (new File(AppsHelper.getMyDataAppPacketPath(tvAdvApp) + "overlays/" + deviceId + "/overlay.png").exists()) {
                                OverlayController.inst().startOverlay(CampaignActivity.getInst().activeCampaign.getID(), null, AppsHelper.getMyDataAppPacketPath(tvAdvApp) + "overlays/" + deviceId + "/overlay.png", width, height, tvAdvDad.ScreenWidth, tvAdvDad.ScreenHeight);
                            }
                        }

                        CampaignActivity.getInst().UserInteraction(true);
                    }
                    }
                }
            });
        } catch (Exception exception) {
            // runOnUiThread runs the lambda immediately when called on the UI thread, so its
            // exceptions reach this catch only in that case.
            MyExceptionHandler.SaveCrash(exception, "tvAdvChangeVideoSize");
        }
    }


    /**
     * Replaces the current playback with the videos of the category whose ID matches. It destroys
     * the playlist controller, stops the current video and plays the collected files. An unknown
     * category passes an empty map.
     */
    public void changeVideoCategory(String categoryID) {
        try {
            CampaignActivity.getInst().runOnUiThread(() -> {
                if (!timeoutFromTvAdv) {

                    if (tvadv != null) {

                        if (!tvAdvVideoChangedUsed) tvAdvVideoChangedUsed = true;

                        HashMap<String, String> categoryVideos = new HashMap<String, String>();

                        if (tvadv.VideoCategories != null) {
                            if (!tvadv.VideoCategories.isEmpty()) {
                                for (VideoCategory videoCategory : tvadv.VideoCategories) {
                                    if (videoCategory.ID.equals(categoryID)) {
                                        for (Video video : videoCategory.Videos) {
                                            // Keyed by video name, so duplicate names keep the
                                            // last path. A HashMap gives no playback order. For
                                            // example, category "c1" and video "a.mp4" map to the
                                            // packet files path + "c1/a.mp4".
                                            categoryVideos.put(video.Name, AppsHelper.getMyDataAppPacketFilesPath(tvAdvApp) + categoryID + "/" + video.Name);
                                        }
                                    }
                                }
                            }
                        }

                        CampaignActivity.getInst().playlistController.destroy();
                        CampaignActivity.getInst().stopVideo(false);
                        CampaignActivity.getInst().playStandaloneVideos(categoryVideos);
                        CampaignActivity.getInst().UserInteraction(true);
                    }
                }
            });
        } catch (Exception exception) {
            MyExceptionHandler.SaveCrash(exception, "changeVideoCategory");
        }
    }

    public boolean tvAdvisorAudioVolUsed = false;
    public void changeAudioVol(int volPercent) {
        try {
            CampaignActivity.getInst().runOnUiThread(() -> {
                if (!timeoutFromTvAdv) {

                    tvAdvisorAudioVolUsed = true;

                    AudioManager mAudioManager = (AudioManager) MyApplication.getAppCntx().getSystemService(Context.AUDIO_SERVICE);
                    // map the percentage to a music stream volume step (0..15)
                    int toBeSetVol = 15;
                    // Only exact multiples of 10 from 0 to 100 are listed. Any other value, such
                    // as 55, keeps the default 15, while 50 gives 8.
                    switch (volPercent) {
                        case 0:
                            toBeSetVol = 0;
                            break;
                        case 10:
                            toBeSetVol = 2;
                            break;
                        case 20:
                            toBeSetVol = 3;
                            break;
                        case 30:
                            toBeSetVol = 5;
                            break;
                        case 40:
                            toBeSetVol = 7;
                            break;
                        case 50:
                            toBeSetVol = 8;
                            break;
                        case 60:
                            toBeSetVol = 9;
                            break;
                        case 70:
                            toBeSetVol = 11;
                            break;
                        case 80:
                            toBeSetVol = 12;
                            break;
                        case 90:
                            toBeSetVol = 14;
                            break;
                        case 100:
                            toBeSetVol = 15;
                            break;
                    }
                    // Flags 0 set the volume without showing the system volume UI or playing a
                    // sound.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toBeSetVol, 0);
                    CampaignActivity.getInst().UserInteraction(true);
                }
            });
        } catch (Exception exception) {
            MyExceptionHandler.SaveCrash(exception, "changeAudioVol");
        }
    }


    public boolean tvAdvisorAudioSrcUsed = false;
    public int tvAdvSelectedAudioSource = -1;
    /**
     * Source 0 routes audio to the speakerphone with Bluetooth SCO and A2DP off. Any other value
     * turns the speakerphone off and starts Bluetooth SCO. The mode is reset to NORMAL first, and
     * only source 0 then switches to IN_COMMUNICATION.
     */
    public void changeAudioSrc(int source) {

        try {
            CampaignActivity.getInst().runOnUiThread(() -> {
                if (!timeoutFromTvAdv) {
                AudioManager audioManager = (AudioManager) MyApplication.getAppCntx().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (source == 0 && audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothA2dpOn(false);
                    audioManager.setBluetoothScoOn(false);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                }
                }
            });
        } catch (Exception ignored) {

        }

    }

    /**
     * Posted to the web view's thread. It stores the new selection and clears every recorded
     * connection so no earlier link counts for the new group. In mode "b" it posts a reset BltMsg;
     * otherwise it restarts the Wi-Fi loop in mode "w" or the local loop in any other mode.
     */
    public void setTvAdvisorId(String tvAdvisorId) {
        try {
            CampaignActivity.getInst().webView.post(() -> {

                PDec.TvAdvisorPrefs.setSelectedId(tvAdvisorId);

                tvAdvApMustConnectedId = -10;
                tvAdvLocalMustConnectID = null;
                tvAdvLocalConnectedID = null;
                tvAdvLocalServerIp = null;

                if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("b")) {
                    BltMsg restartMsg = new BltMsg();
                    restartMsg.reset = true;
                    RxBus.getInstance().post(restartMsg);
                } else {
                    if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("w")) {
                        if (PDec.TvAdvisorPrefs.hasSelected() && hasActiveTvAdvisor) {
                            TvAdvisorGroup selectedGroup = PDec.TvAdvisorPrefs.findById(tvadv.TvGroups, PDec.TvAdvisorPrefs.getSelectedId());
                            if (selectedGroup != null) {
                                // Removing pending runs before posting keeps a single chain of the
                                // self-rescheduling runnable instead of two parallel ones.
                                tvAdvConnectionHandler.removeCallbacks(tvAdvConnectionRunnable);
                                tvAdvConnectionHandler.postDelayed(tvAdvConnectionRunnable, 100);
                            }
                        }
                    } else {
                        if (PDec.TvAdvisorPrefs.hasSelected() && hasActiveTvAdvisor) {
                            TvAdvisorGroup selectedGroup = PDec.TvAdvisorPrefs.findById(tvadv.TvGroups, PDec.TvAdvisorPrefs.getSelectedId());
                            if (selectedGroup != null) {
                                tvAdvConnectionLocalHandler.removeCallbacks(tvAdvConnectionLocalRunnable);
                                tvAdvConnectionLocalHandler.postDelayed(tvAdvConnectionLocalRunnable, 100);
                            }
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Routes a command string by mode. In mode "b" its UTF-8 bytes go to the Bluetooth command
     * service; in mode "w" TvAdvProcessCommand handles it. In any other mode it is parsed as
     * TvAdvisorCommand JSON, stamped with the connected device id, wrapped as a TV_ADV_COMMAND
     * message and sent by TCP. It is dropped when no reply is current. Exceptions are swallowed.
     */
    public void bltCommand(String commandStr) {
        try {
            CampaignActivity.getInst().webView.post(() -> {
                if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("b")) {
                    byte[] send = commandStr.getBytes(StandardCharsets.UTF_8);
                    ProductMeService.mCommandService.write(send);
                } else {
                    if (Prefs.getString(PDec.TVADVISOR_MODE, "w").equals("w")) {
                        TvAdvProcessCommand advHandler = new TvAdvProcessCommand();
                        advHandler.execute(commandStr);
                    } else {
                        if (tvAdvLocalConnectedID != null) {
                            TvAdvisorCommand tvAdvisorCommand = new Gson().fromJson(commandStr, TvAdvisorCommand.class);
                            tvAdvisorCommand.deviceId = tvAdvLocalConnectedID;
                            TvAdvisorMessage broadcastMsg = new TvAdvisorMessage();
                            broadcastMsg.TYPE = TvAdvisorMessage.TV_ADV_COMMAND;
                            broadcastMsg.msg = new Gson().toJson(tvAdvisorCommand);
                            TcpCommunicator.getInstance().send(tvAdvLocalServerIp, "@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(broadcastMsg));
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Lazily creates the one instance; later calls return the same object and so share its
     * handlers and state.
     */
    public static TvAdvisorShowMe getInst(){
        if(TvAdvisorShowMe.inst==null){
            inst = new TvAdvisorShowMe();
        }
        return TvAdvisorShowMe.inst;
    }
}
