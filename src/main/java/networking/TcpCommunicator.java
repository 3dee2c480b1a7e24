/*
 * Exchanges one-line text messages with other devices on TCP port 43000, carrying JSON
 * TvAdvisorMessage objects behind a server or client prefix. A single lazily created instance runs
 * a background listener that, while running is true, binds a server socket, serves one connection
 * and closes it again. stopListen clears the flag and closes the open sockets to end that loop.
 * send opens a short-lived connection on its own thread, writes one line and handles an ALIVE
 * reply the same way the listener handles server-prefixed messages.
 */
package networking;

import application.classlib.Apps.TvAdvisor.TvAdvisorCommand;
import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.helpers.PmHelper;
import application.productmedev.MyApplication;
import application.productmedev.ShowMeActivityFactory;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpCommunicator {

    /**
     * Thread running the accept loop; startListenFor replaces it each time.
     */
    Thread TcpThread;
    /**
     * Written by startListen and stopListen on the caller's thread and read by the listener
     * thread.
     */
    private Boolean running = true;
    /**
     * Used both for listening and as the remote port in send, so every peer must share the same
     * value.
     */
    public static int TCP_COMMUNICATOR_PORT = 43000;
    /**
     * The sockets and reader of the connection being served are kept as fields so stopListen can
     * close them from another thread.
     */
    ServerSocket serverSocket = null;
    Socket clientSocket = null;
    BufferedReader inFromClient = null;

    private static TcpCommunicator mInstance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static TcpCommunicator getInstance() {
        if (mInstance == null) {
            mInstance = new TcpCommunicator();
        }
        return mInstance;
    }

    // private constructor for creating only 1 instance
    private TcpCommunicator() {}


    /**
     * Stopping first closes any earlier listener's sockets, so its blocked accept fails and its
     * thread exits before the new loop starts.
     */
    public void startListen() {
        this.stopListen();
        running = true;
        startListenFor();
    }

    /**
     * Clearing running alone would leave accept waiting for one more client. Closing serverSocket
     * makes the blocked accept throw, and the outer catch then ends the thread.
     */
    public void stopListen() {
        running = false;

        try {if (inFromClient!=null) inFromClient.close();} catch (IOException ignore) {}
        try {if (clientSocket!=null) clientSocket.close();} catch (IOException ignore) {}
        try {if (serverSocket!=null) serverSocket.close();} catch (IOException ignore) {}
    }

    void startListenFor() {
        TcpThread = new Thread(() -> {
            try {
                while (running) {
                    // A new socket is bound for each connection and closed after it, so one client
                    // is served at a time. If binding fails, the exception reaches the outer catch
                    // and the listener stops for good.
                    serverSocket = new ServerSocket(TCP_COMMUNICATOR_PORT);
                    clientSocket = serverSocket.accept();
                    try {
                        inFromClient = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                        String clientData = inFromClient.readLine();
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
                        // Stays empty unless a matching PING sets it, so most messages get an
                        // empty reply. Lines with neither prefix get no write at all.
                        String response = "";
                        // Server-prefixed lines are replies from another device's listener. Only
                        // an ALIVE reply updates the current activity's status; other types are
                        // ignored.
                        if (clientData.startsWith("@TV_ADVISOR_MESSAGE_SERVER@_")) {
                            String msg = clientData.replace("@TV_ADVISOR_MESSAGE_SERVER@_", "");
                            TvAdvisorMessage inObj = new Gson().fromJson(msg, TvAdvisorMessage.class);
                            switch (inObj.TYPE) {
                                case TvAdvisorMessage.ALIVE:
                                    ShowMeActivityFactory.getActivity().updateTvAdvLocalStatus(inObj);
                                    break;
                            }
                            out.write(response);
                        }

                        else if (clientData.startsWith("@TV_ADVISOR_MESSAGE_CLIENT@_")) {
                            String msg = clientData.replace("@TV_ADVISOR_MESSAGE_CLIENT@_", "");
                            TvAdvisorMessage inObj = new Gson().fromJson(msg, TvAdvisorMessage.class);
                            switch (inObj.TYPE) {
                                case TvAdvisorMessage.PING:
                                    // Only a PING whose msg equals this device's ID is answered
                                    // with ALIVE, carrying this device's IP address in ServerIp;
                                    // any other ID gets the empty reply.
                                    if (inObj.msg.equals(MyApplication.getDevice()._ID)) {
                                        TvAdvisorMessage outObj = new TvAdvisorMessage();
                                        outObj.TYPE = TvAdvisorMessage.ALIVE;
                                        outObj.msg = inObj.msg;
                                        outObj.ServerIp = PmHelper.getIPAddress(true);
                                        final String json = new Gson().toJson(outObj);
                                        response = "@TV_ADVISOR_MESSAGE_SERVER@_" + json;
                                    }
                                    out.write(response);
                                    break;

                                case TvAdvisorMessage.TV_ADV_COMMAND:
                                    // Commands are passed to TvAdvisorCommand with true, and the
                                    // sender gets an empty reply.
                                    TvAdvisorCommand.HandleCommand(inObj.msg, true);
                                    out.write(response);
                                    break;

                                default:
                                    out.write(response);
                                    break;
                            }
                        }

                        // The reply has no line terminator. Closing out flushes it and ends the
                        // stream, which lets the sender's readLine return it.
                        out.close();
                        inFromClient.close();
                    } catch (RuntimeException | IOException badConnection) {
                        // A client that sends no line, or a message that does not parse, is
                        // dropped, and the next connection is served.
                    }
                    // Reached both after success and after a caught bad connection, so the sockets
                    // are released before the next iteration binds again.
                    clientSocket.close();
                    serverSocket.close();
                }
            } catch (Exception anError) {
            }
        });
        TcpThread.start();
    }

    /**
     * Returns at once. The connect, write and reply handling run on a new thread, and any failure
     * there is dropped silently.
     */
    public void send(String serverIp, String message) {
        final class OneShotTask implements Runnable {
            final String serverIp;
            final String message;

            OneShotTask(String serverIp, String message) {
                this.serverIp = serverIp;
                this.message = message;
            }
            public void run() {
                try {

                    // Connects to the peer's listener on the shared port. The auto-flushing
                    // println ends the message with the line break that the listener's readLine
                    // needs.
                    Socket echoSocket = new Socket(serverIp, TCP_COMMUNICATOR_PORT);
                    OutputStream out = echoSocket.getOutputStream();
                    PrintWriter writer = new PrintWriter(out, true);
                    writer.println(message);
                    InputStream input = echoSocket.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String responseLine  = reader.readLine();
                    // An empty reply makes readLine return null, and the resulting exception ends
                    // the task without any status update.
                    if (responseLine.startsWith("@TV_ADVISOR_MESSAGE_SERVER@_")) {
                        String msg = responseLine.replace("@TV_ADVISOR_MESSAGE_SERVER@_", "");
                        TvAdvisorMessage inObj = new Gson().fromJson(msg, TvAdvisorMessage.class);
                        switch (inObj.TYPE) {
                            case TvAdvisorMessage.ALIVE:
                                ShowMeActivityFactory.getActivity().updateTvAdvLocalStatus(inObj);
                                break;
                        }
                    }
                    echoSocket.close();

                } catch (Exception anError) {
                }
            }
        }
        Thread t = new Thread(new OneShotTask(serverIp, message));
        t.start();
    }


}
