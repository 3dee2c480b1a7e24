package application.showme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import application.classlib.Apps.TvAdvisor.TvAdvisorCommand;
import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;
import application.classlib.Device;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;
import networking.TcpCommunicator;

@RunWith(RobolectricTestRunner.class)
public class TvAdvisorShowMeTest {

    @Test
    public void sizeCommandOverTcpResizesThePlayersVideo() throws Exception {
        Device player = new Device();
        player._ID = "player-1";
        MyApplication.setDevice(player);
        Prefs.setPref(PDec.HAS_NEW_SCHEMA_CAMPAIGN, true);
        Prefs.setPref(PDec.TVADVISOR_MODE, "l");
        CampaignActivity activity = ShowMeTestCampaign.campaignActivity();
        TvAdvisorShowMe.getInst().checkForActiveTvAdvisor(ShowMeTestCampaign.withApp(4,
                "{\"isPlayer\":true,\"TvGroups\":[{\"DeviceID\":\"player-1\",\"ScreenWidth\":1920,\"ScreenHeight\":1080}]}"));

        TvAdvisorCommand size = new TvAdvisorCommand();
        size.commId = TvAdvisorCommand.Type.Size;
        size.width = 640;
        size.height = 360;
        size.deviceId = "player-1";
        size.deviceID = "tv-2";
        TvAdvisorMessage message = new TvAdvisorMessage();
        message.TYPE = TvAdvisorMessage.TV_ADV_COMMAND;
        message.msg = new Gson().toJson(size);
        String line = "@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(message);

        assertTrue(ShowMeTestCampaign.await(() -> {
            if (activity.playerView.getLayoutParams().width == 640) return true;
            TcpCommunicator.getInstance().send("127.0.0.1", line);
            return false;
        }));
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) activity.playerView.getLayoutParams();
        assertEquals(360, video.height);
        assertEquals(1920 - 640, video.leftMargin);
        assertEquals(1080 - 360, video.topMargin);
        assertEquals(View.VISIBLE, activity.tvAdvBorder.getVisibility());
    }

    @Test
    public void aClientThatClosesWithoutALineLeavesTheListenerAnsweringPings() throws Exception {
        Device player = new Device();
        player._ID = "player-1";
        MyApplication.setDevice(player);
        Prefs.setPref(PDec.TVADVISOR_MODE, "l");
        TvAdvisorShowMe.getInst().checkForActiveTvAdvisor(ShowMeTestCampaign.withApp(4,
                "{\"isPlayer\":true,\"TvGroups\":[{\"DeviceID\":\"player-1\",\"ScreenWidth\":1920,\"ScreenHeight\":1080}]}"));
        Socket[] silent = new Socket[1];
        assertTrue(ShowMeTestCampaign.await(() -> {
            if (silent[0] == null) {
                try {
                    silent[0] = new Socket("127.0.0.1", TcpCommunicator.TCP_COMMUNICATOR_PORT);
                } catch (IOException notListeningYet) {
                }
            }
            return silent[0] != null;
        }));
        silent[0].close();

        TvAdvisorMessage ping = new TvAdvisorMessage();
        ping.TYPE = TvAdvisorMessage.PING;
        ping.msg = "player-1";
        String line = "@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(ping);
        String[] answer = new String[1];
        assertTrue(ShowMeTestCampaign.await(() -> {
            if (answer[0] == null) {
                try (Socket client = new Socket("127.0.0.1", TcpCommunicator.TCP_COMMUNICATOR_PORT)) {
                    client.setSoTimeout(5000);
                    new PrintWriter(client.getOutputStream(), true).println(line);
                    // null when the connection is reset while the listener reopens its port
                    answer[0] = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                } catch (SocketTimeoutException notServed) {
                    answer[0] = "";
                } catch (IOException refusedWhileTheListenerReopens) {
                }
            }
            return answer[0] != null;
        }));
        assertTrue("the listener serves no connection any more", answer[0].startsWith("@TV_ADVISOR_MESSAGE_SERVER@_"));
        TvAdvisorMessage alive = new Gson().fromJson(answer[0].replace("@TV_ADVISOR_MESSAGE_SERVER@_", ""), TvAdvisorMessage.class);
        assertEquals(TvAdvisorMessage.ALIVE, alive.TYPE);
        assertEquals("player-1", alive.msg);

        // The next test's listener can take the port once this one has let it go.
        TcpCommunicator.getInstance().stopListen();
        assertTrue(ShowMeTestCampaign.await(() -> {
            try (Socket stillListening = new Socket("127.0.0.1", TcpCommunicator.TCP_COMMUNICATOR_PORT)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        }));
    }
}
