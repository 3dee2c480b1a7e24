/*
 * Sends a TV advisor command to the Wi-Fi gateway in the background. It turns the DHCP gateway
 * address into dotted text, parses the JSON command passed first, stamps it with the selected
 * device id, wraps it as a TV_ADV_COMMAND message and sends it over TCP. Any exception ends the
 * task silently.
 */
package application.tvadvisor;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import application.classlib.Apps.TvAdvisor.TvAdvisorCommand;
import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.helpers.PDec;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import networking.TcpCommunicator;

/**
 * Wi-Fi mode: sends a TV advisor command to the player that hosts the TV advisor access point
 * (the network's gateway), over TCP as a TV_ADV_COMMAND addressed to the selected player.
 */
public class TvAdvProcessCommand extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... commands) {
        try {
            WifiManager wifiManager = (WifiManager) MyApplication.getAppCntx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int gateway = wifiManager.getDhcpInfo().gateway;
            // A gateway of 0 means DHCP gives no gateway address, so nothing is sent.
            if (gateway == 0) return null;
            String playerIp = (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);

            TvAdvisorCommand command = new Gson().fromJson(commands[0], TvAdvisorCommand.class);
            command.deviceId = PDec.TvAdvisorPrefs.getSelectedId();
            TvAdvisorMessage message = new TvAdvisorMessage();
            message.TYPE = TvAdvisorMessage.TV_ADV_COMMAND;
            // The command goes in as JSON text inside a message that is itself serialized again at
            // the send.
            message.msg = new Gson().toJson(command);
            TcpCommunicator.getInstance().send(playerIp, "@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(message));
        } catch (Exception ignored) {
        }
        return null;
    }
}
