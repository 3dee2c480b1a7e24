/*
 * Waits on TCP port 42000 for a RESET command that points the device at a stream server and starts
 * playback. Each loop pass binds a new ServerSocket, serves one connection and closes it. After
 * RESET, the next line holds the server ip, optionally followed by "@" and a stream URL. The ip
 * goes into the STREAM_SERVER_IP preference, and the current activity plays the stream. When
 * proof-of-play logging is on, the file name taken from the URL is recorded.
 */
package networking;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.ShowMeActivityFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpDiscovery {

    Thread TcpThread;
    private Boolean running = true;
    ServerSocket serverSocket = null;
    Socket clientSocket = null;
    BufferedReader inFromClient = null;

    private static TcpDiscovery mInstance;

    public static TcpDiscovery _getInstance() {
        if (mInstance == null) {
            mInstance = new TcpDiscovery();
        }
        return mInstance;
    }

    // private constructor for creating only 1 instance
    private TcpDiscovery() {}


    public void startListen() {
        this.stopListen();
        running = true;
        startListenFor();
    }

    public void stopListen() {
        running = false;

        try {if (inFromClient!=null) inFromClient.close();} catch (IOException ignore) {}
        try {if (clientSocket!=null) clientSocket.close();} catch (IOException ignore) {}
        try {if (serverSocket!=null) serverSocket.close();} catch (IOException ignore) {}
    }

    /**
     * Failures inside one connection are caught in listenAndWaitAndThrowIntent, so the loop keeps
     * serving. It stops only after stopListen clears running and its socket close breaks the
     * pending accept.
     */
    void startListenFor() {
        TcpThread = new Thread(() -> {
            try {
                while (running) {
                    listenAndWaitAndThrowIntent();
                }
            } catch (Exception ignore) {

            }
        });
        TcpThread.start();
    }

    private void listenAndWaitAndThrowIntent(){

        try {
            serverSocket = new ServerSocket(42000);
            clientSocket = serverSocket.accept();
            inFromClient = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            String action = inFromClient.readLine();
            // Any first line other than RESET is read and ignored.
            if (action.equals("RESET")) {
                action = inFromClient.readLine();
                // the line is either "<serverIp>" or "<serverIp>@<stream url>"
                if (action.contains("@")) {
                    String serverIp = action.split("@")[0];
                    action = action.replace(action.split("@")[0] + "@", "");
                    Prefs.setPref(PDec.STREAM_SERVER_IP, serverIp);
                }else{
                    Prefs.setPref(PDec.STREAM_SERVER_IP, action);
                    // An empty action means no URL was sent, which skips the proof-of-play step
                    // below.
                    action = "";
                }
                ShowMeActivityFactory.getActivity().playVideoStream();
                if (Prefs.getBoolean(PDec.LOG_PROOF_OF_PLAY, false) && !action.isEmpty()) {
                    String[] urlSplit = action.split("/");
                    // Uses the last path segment, with only "%20" turned into spaces. The example
                    // URL above yields "My Clip.mp4".
                    String name = urlSplit[urlSplit.length-1].replace("%20", " ");
                    ShowMeActivityFactory.getActivity().addVideoProofOfPlay(name);
                }
            }

            inFromClient.close();
            clientSocket.close();
            serverSocket.close();
        } catch (Exception ignore) {
            // Closes whatever was opened before the failure so the next pass can bind port 42000
            // again.
            try {if (inFromClient!=null) inFromClient.close();} catch (IOException ignor) {}
            try {if (clientSocket!=null) clientSocket.close();} catch (IOException ignor) {}
            try {if (serverSocket!=null) serverSocket.close();} catch (IOException ignor) {}
        }

    }

}
