/*
 * Listens on a UDP port for text broadcasts that begin with a fixed prefix, and acts on each kind
 * of message. Server and butler addresses learned this way go into two shared lists, operation
 * messages are executed on this device, and TV advisor pings are answered over TCP. Two timers
 * refresh those lists in the background by pinging each server and posting this device's status to
 * each butler, and drop any that do not answer Online. The singleton's constructor starts both the
 * listener thread and the timers, stopListen tears them down, and startListen must run again to
 * resume. Each list is guarded by synchronizing on the list itself, and two volatile flags keep at
 * most one refresh of each list running at a time.
 */
package networking;

import android.content.Context;
import android.util.Log;

import application.butler.Status;
import application.classlib.AllPmBos;
import application.classlib.Apps.General.AppMessages;
import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.classlib.BoMessage;
import application.classlib.Device;
import application.classlib.PmButlerOperation;
import application.classlib.Request;
import application.helpers.OperationsComparator;
import application.helpers.PmHelper;
import application.helpers.Session;
import application.helpers.SyncWithServerHelper;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UdpDiscovery {
    /**
     * Created lazily by getInstance, and creating it starts listening, so the first call anywhere,
     * including from broadcastUdpMessage, starts the socket and timers.
     */
    private static UdpDiscovery mInstance;
    /**
     * Loop condition for the listener thread; stopListen clears it so the loop ends once the
     * blocked receive returns or fails.
     */
    private Boolean shouldRestartSocketListen = true;
    public ArrayList<String> serverAddresses = new ArrayList<>();
    public ArrayList<String> butlerAddresses = new ArrayList<>();
    /**
     * Server refresh period, 1000 * 60 = 60 000 ms; the butler period below is 30 000 ms.
     */
    public static long INTERVAL = 1000 * 60; // milliseconds
    public static long BUTLER_INTERVAL = 1000 * 30; // milliseconds
    Thread UDPBroadcastThread;
    DatagramSocket socket;
    TimerTask discoveryTask;
    Timer discoveryTimer;
    TimerTask discoveryButlerTask;
    Timer discoveryButlerTimer;
    /**
     * Set true by a timer task just before it spawns a refresh thread and reset in that thread's
     * finally block, so a tick that fires while a refresh is still running is skipped.
     */
    volatile boolean updatingServerAddresses = false;
    volatile boolean updatingButlerAddresses = false;

    public static UdpDiscovery getInstance() {
        if (mInstance == null) {
            mInstance = new UdpDiscovery();
        }
        return mInstance;
    }

    private UdpDiscovery() {
        this.startListen();
    }

    /**
     * Builds new Timer and TimerTask objects on every call because a cancelled Timer cannot be
     * scheduled again; both tasks run at once (delay 0) and then periodically.
     */
    public void startListen() {
        shouldRestartSocketListen = true;
        startListenForUDPBroadcast();
        setTimerTask();
        discoveryTimer.schedule(discoveryTask, 0, INTERVAL);
        setButlerTimerTask();
        discoveryButlerTimer.schedule(discoveryButlerTask, 0, BUTLER_INTERVAL);
    }

    void startListenForUDPBroadcast() {

        // Resolves the bind address once, then handles one datagram per call; only a failure here
        // ends the thread early, since the per-packet method catches its own exceptions.
        UDPBroadcastThread = new Thread(() -> {
            try {
                InetAddress host = InetAddress.getByName(NetworkConfig.any_address);

                while (shouldRestartSocketListen) {
                    listenAndWaitAndThrowIntent(host, NetworkConfig.udpPort);
                }
            } catch (Exception ex) {
                Log.i("UDP", "no longer listening for UDP broadcasts cause of error " + ex.getMessage());
            }
        });

        UDPBroadcastThread.start();
    }

    /**
     * Reuses the socket across calls and creates it only when it is null or closed, so after an
     * error closes it the next call binds it again.
     */
    private void listenAndWaitAndThrowIntent(InetAddress broadcastIP, Integer port) {
        // A fresh zero-filled buffer per packet matters because getData returns the whole 15000
        // bytes, not just the received length; trim then strips the trailing NUL characters.
        byte[] recvBuf = new byte[15000];
        String strBroadcast = "";
        try {
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket(port, broadcastIP);
                socket.setBroadcast(true);
            }

            DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length); // receive UDP packet

            socket.receive(packet);
            strBroadcast = new String(packet.getData()).trim();
 

            if (strBroadcast.startsWith("@PmServerAddress_")) { // update server ips list
                String ip = strBroadcast.replace("@PmServerAddress_", "");
                synchronized (serverAddresses) {
                    if (!serverAddresses.contains(ip))
                        serverAddresses.add(ip);
                }
            }
            else if (strBroadcast.startsWith("@PmButlerAddress")) { // update butler ips list
                String ip = strBroadcast.replace("@PmButlerAddress", "");
                synchronized (butlerAddresses) {
                    // For a newly seen butler the operation request runs synchronously on this
                    // listener thread while the butlerAddresses lock is held, so the butler
                    // refresh waits for it.
                    if (!butlerAddresses.contains(ip)){
                        butlerAddresses.add(ip);
                        requestAllPmBos(ip);
                    }
                }
            }
            else if (strBroadcast.startsWith("@BoMessage")) { // BO message
                String boMessageJson = strBroadcast.replace("@BoMessage", "");
                BoMessage bo_msg = new Gson().fromJson(boMessageJson, BoMessage.class);

                // Applied only when the branch matches the current user and this device's ID is
                // among the selected devices; each match becomes a one-element operation list.
                if (bo_msg._branchID.equals(MyApplication.getPmUser()._BranchID)) { // same branch

                    for (String deviceId : bo_msg._SelectedDevices)
                        if (MyApplication.getDevice()._ID.equals(deviceId)){
                            PmButlerOperation operation = new PmButlerOperation(bo_msg._Message,  bo_msg._Timestamp);
                            ArrayList<PmButlerOperation> ops = new ArrayList<>();

                            ops.add(operation);

                            PmHelper.ExecuteOps(ops);
                        }

                }

            } else if (strBroadcast.startsWith("@AllPmBos")) {
                // Carries the same JSON as the HTTP reply handled in requestAllPmBos, so both go
                // through executeAllPmBos.
                String responseJson = strBroadcast.replace("@AllPmBos", "");
                executeAllPmBos(responseJson);
            }
            else if (strBroadcast.startsWith("@PICK_UP_MESSAGE@_")){
                // Passed on with its prefix still attached.
                AppMessages.sendMessage(strBroadcast);
            }
            else if(strBroadcast.startsWith("@TV_ADVISOR_MESSAGE_CLIENT@_")){
                String tvAdvisorJson = strBroadcast.replace("@TV_ADVISOR_MESSAGE_CLIENT@_", "");
                TvAdvisorMessage msg = new Gson().fromJson(tvAdvisorJson, TvAdvisorMessage.class);

                // A PING is answered only when its msg equals this device's ID; the ALIVE reply
                // carries this device's IP and goes over TCP to the ServerIp named in the ping.
                if(msg.TYPE.equals(TvAdvisorMessage.PING)){
                    Device device = Session.getDevice();
                    if (device != null && msg.msg.equals(device._ID)){
                        TvAdvisorMessage server_msg = new TvAdvisorMessage();
                        server_msg.TYPE = TvAdvisorMessage.ALIVE;
                        server_msg.msg = msg.msg;
                        server_msg.ServerIp = PmHelper.getIPAddress(true);

                        TcpCommunicator.getInstance().send(msg.ServerIp, "@TV_ADVISOR_MESSAGE_SERVER@_" + new Gson().toJson(server_msg));
                    }
                }
            }


            // Closing here after a stop request lets the while loop exit without opening another
            // socket.
            if (!shouldRestartSocketListen)
                socket.close();

        } catch (Exception e) {
            // Any failure in receiving, parsing or dispatching lands here, including the receive
            // that throws when stopListen closes the socket. With a socket, it is closed so the
            // next call rebinds; without one, for example when binding failed, the one-second
            // sleep keeps the loop from spinning.
            if (socket != null)
                socket.close();
            else
                try { Thread.sleep(1000); } catch (InterruptedException ignored) { }
        }
    }

    /**
     * Nulls the timers and tasks after cancelling them so startListen can build fresh ones.
     * Closing the socket unblocks a pending receive so the listener thread can see the cleared
     * flag.
     */
    public void stopListen() {
        if (discoveryTimer != null) {
            discoveryTimer.cancel();
            discoveryTimer = null;
        }

        if (discoveryTask != null) {
            discoveryTask.cancel();
            discoveryTask = null;
        }

        if (discoveryButlerTimer != null) {
            discoveryButlerTimer.cancel();
            discoveryButlerTimer = null;
        }

        if (discoveryButlerTask != null) {
            discoveryButlerTask.cancel();
            discoveryButlerTask = null;
        }

        shouldRestartSocketListen = false;
        if (socket != null)
            socket.close();
    }

    /**
     * Fire-and-forget: one new thread per message, and nothing reports whether it was sent.
     */
    private void send(String _address, String _message, int _port) {
        Runnable r = new SenderRunnable(_address, _message, _port);
        new Thread(r).start();
    }


    /**
     * Encodes the message as UTF-8 and sends it from a fresh ephemeral-port socket that is closed
     * in finally; every error is discarded.
     */
    static class SenderRunnable implements Runnable {
        final String message;
        final String senderIP;
        final int port;

        SenderRunnable(String _address, String _message, int _port) {
            senderIP = _address;
            message = _message;
            port = _port;
        }

        @Override
        public void run() {
            try {
                InetAddress targetIP = InetAddress.getByName(senderIP);

                byte[] bytesToSend = message.getBytes("UTF-8");
                DatagramSocket replyTo = new DatagramSocket();
                try {
                    DatagramPacket packet = new DatagramPacket(bytesToSend, bytesToSend.length, targetIP, port);
                    replyTo.send(packet);
                } finally {
                    replyTo.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public void UpdateServerAddresses() {
        Runnable r = new UpdateServerAddresses_Runnable();
        new Thread(r).start();
    }

    /**
     * Works on a snapshot so the slow network pings run without holding the lock, letting the
     * listener add addresses meanwhile. Any state other than Online, Offline or Error alike,
     * removes the address.
     */
    class UpdateServerAddresses_Runnable implements Runnable {
        @Override
        public void run() {
            try {
                ArrayList<String> serverAddresses2;
                synchronized (serverAddresses) {
                    serverAddresses2 = new ArrayList<>(serverAddresses);
                }

                for (String add : serverAddresses2) {
                    NetworkConfig.ServerState state = pingServer(add);
                    if (!state.equals(NetworkConfig.ServerState.Online)){
                        synchronized (serverAddresses) { serverAddresses.remove(add); }
                        Log.d("Server Offline", add);
                    }
                    else
                        Log.d("Server Online", add);

                }
            } catch (Exception ex) {
            } finally {
                updatingServerAddresses = false;
            }
        }
    }

    /**
     * The address is used as the URL prefix with /ping appended. An empty reply maps to Error,
     * "IamAlive" to Online and any other text to Offline; any exception, including a null result,
     * maps to Error.
     */
    public NetworkConfig.ServerState pingServer(String ip) {
        try {
            String webService = ip + "/ping";
            HashMap<String, String> params = new HashMap<>();

            String result = ServerLib.callWebService(webService, params, false);
            NetworkConfig.ServerState state = NetworkConfig.ServerState.Error;

            if (!result.isEmpty()) {
                if (result.equals("IamAlive"))
                    state = NetworkConfig.ServerState.Online;
                else
                    state = NetworkConfig.ServerState.Offline;
            }

            return state;
        }
        catch (Exception ex){
            return NetworkConfig.ServerState.Error;
        }
    }

    /**
     * Queries each known server and returns the one with the fewest connected clients, skipping
     * servers whose status is null. Ties keep the earliest in list order because the comparison is
     * strict: counts 3, 1, 1 pick the second. Returns null when the list is empty or no server
     * responds.
     */
    public ServerStatusResponse getBestServerAddress(){
        ServerStatusResponse serverStatus ;
        ArrayList<String> serverAddresses2;
        synchronized (serverAddresses) {
            serverAddresses2 = new ArrayList<>(serverAddresses);
        }

        ArrayList<ServerStatusResponse> arrayList = new ArrayList<>();

        for (String add : serverAddresses2){
            serverStatus = SyncWithServerHelper.getServerStatus(add);
            if (serverStatus != null)
                arrayList.add(serverStatus);
        }

        if (!arrayList.isEmpty()){
            ServerStatusResponse bestServer = arrayList.get(0);

            for (ServerStatusResponse s : arrayList){
                if (s.numOfConnectedClients < bestServer.numOfConnectedClients)
                    bestServer = s;
            }

            return bestServer;
        }

        return null;
    }

    private void setTimerTask() {

        // The timer thread only launches a refresh thread and does no network work itself.
        discoveryTask = new TimerTask() {
            public void run() {
                if (!updatingServerAddresses) {
                    updatingServerAddresses = true;
                    UpdateServerAddresses();
                }


            }
        };

        discoveryTimer = new Timer(); // thread for Timer and TimerTask
    }

    private void setButlerTimerTask() {

        discoveryButlerTask = new TimerTask() {
            public void run() {
                if (!updatingButlerAddresses) {
                    updatingButlerAddresses =true;
                    UpdateButlerAddresses();
                }
            }
        };

        discoveryButlerTimer = new Timer(); // thread for Timer and TimerTask
    }

    public void UpdateButlerAddresses() {
        Runnable r = new UpdateButlerAddresses_Runnable();
        new Thread(r).start();
    }

    /**
     * A butler that is dropped here is added again on its next broadcast, which also requests its
     * operations again.
     */
    class UpdateButlerAddresses_Runnable implements Runnable {
        @Override
        public void run() {
            try {
                ArrayList<String> butlerAddresses2;
                synchronized (butlerAddresses) {
                    butlerAddresses2 = new ArrayList<>(butlerAddresses);
                }

                for (String add : butlerAddresses2) {
                    NetworkConfig.ServerState state = sendStatus2Butler(add, MyApplication.getAppCntx());
                    if (!state.equals(NetworkConfig.ServerState.Online))
                        synchronized (butlerAddresses) { butlerAddresses.remove(add); }

                }
            } catch (Exception ex) {
            } finally {
                updatingButlerAddresses = false;
            }
        }
    }

    private static NetworkConfig.ServerState sendStatus2Butler(String butlerIp, Context context) {
        try {
            Status status = PmHelper.GetStatus(context, MyApplication.getDevice()._ID);
            String json = new Gson().toJson(status);

            String packet = "@Status" + json;

            String webService = butlerIp + "/sendStatus";
            HashMap<String, String> params = new HashMap<>();
            params.put("data", packet);

            String result = ServerLib.callWebService(webService, params, true);
            NetworkConfig.ServerState state = NetworkConfig.ServerState.Error;

            if (!result.isEmpty()) {
                if (result.equals("true"))
                    state = NetworkConfig.ServerState.Online;
                else
                    state = NetworkConfig.ServerState.Offline;
            }

            return state;
        }
        catch (Exception ex){
            return NetworkConfig.ServerState.Error;
        }

    }

    /**
     * Posts a GetOperations request carrying this device's ID and hands the reply to
     * executeAllPmBos; any failure is silently ignored.
     */
    private void requestAllPmBos(String ip){
        try {
            String webService = ip + "/requestAllPmBos";
            Request request = new Request();
            request._Message = "GetOperations";
            request._deviceID = MyApplication.getDevice()._ID;

            String json = new Gson().toJson(request);

            HashMap<String, String> params = new HashMap<>();
            params.put("data",  json);

            String response = ServerLib.callWebService(webService, params, true);
            executeAllPmBos(response);
        }
        catch (Exception ignored){}
    }

    /**
     * Executes only when the reply has an operation list and names both this device and the
     * current user's branch; the operations are sorted with OperationsComparator first. Bad JSON
     * or a null field ends in the ignored catch.
     */
    private void executeAllPmBos(String responseJson) {
        try {
            AllPmBos response = new Gson().fromJson(responseJson, AllPmBos.class);
            if (response._MyOperations != null) {
                if (response._deviceID.equals(MyApplication.getDevice()._ID) && response._branchID.equals(MyApplication.getPmUser()._BranchID)) {
                    Collections.sort(response._MyOperations, new OperationsComparator());
                    PmHelper.ExecuteOps(response._MyOperations);
                }
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Sends the packet to the broadcast address of every address on each interface that is up and
     * not loopback; addresses with no broadcast address return null and are skipped. A failure in
     * one send is skipped, but an error while enumerating interfaces ends the whole broadcast
     * silently.
     */
    public static void broadcastUdpMessage(String packet) {

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || !networkInterface.isUp())
                    continue;

                for (InterfaceAddress ia : networkInterface.getInterfaceAddresses()) {

                    InetAddress broadcast = ia.getBroadcast();
                    if (broadcast == null)
                        continue;
                    try {
                        UdpDiscovery.getInstance().send(broadcast.getHostAddress(), packet, NetworkConfig.udpPort);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception bigEx) {
            return;
        }

    }

}
