/*
 * Checks that a TV advisor size command arriving over TCP resizes and places the player's video.
 * The test sets device player-1, the new-schema campaign and TV advisor mode prefs, then opens the
 * campaign screen. It passes a UI type 4 app whose TvGroups give player-1 a 1920 by 1080 screen.
 * The command is wrapped in a TvAdvisorMessage, prefixed with the client marker and sent to
 * loopback through TcpCommunicator until the video is 640 wide. The test then checks the height,
 * the bottom-right margins and the visible border.
 */
package application.showme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;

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
        // The command carries two differently cased device fields, and deviceId holds this
        // player's ID, which matches the TvGroups entry.
        size.deviceID = "tv-2";
        TvAdvisorMessage message = new TvAdvisorMessage();
        message.TYPE = TvAdvisorMessage.TV_ADV_COMMAND;
        message.msg = new Gson().toJson(size);
        // The sent line is the marker followed by the message JSON, whose msg field is itself the
        // command JSON.
        String line = "@TV_ADVISOR_MESSAGE_CLIENT@_" + new Gson().toJson(message);

        // Each poll first checks whether the width has reached 640 and otherwise resends, so a
        // line sent before the listener is ready is tried again.
        assertTrue(ShowMeTestCampaign.await(() -> {
            if (activity.playerView.getLayoutParams().width == 640) return true;
            TcpCommunicator.getInstance().send("127.0.0.1", line);
            return false;
        }));
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) activity.playerView.getLayoutParams();
        assertEquals(360, video.height);
        // 1920 - 640 = 1280 and 1080 - 360 = 720, which places the video at the bottom right of
        // the screen size given in TvGroups.
        assertEquals(1920 - 640, video.leftMargin);
        assertEquals(1080 - 360, video.topMargin);
        assertEquals(View.VISIBLE, activity.tvAdvBorder.getVisibility());
    }
}
