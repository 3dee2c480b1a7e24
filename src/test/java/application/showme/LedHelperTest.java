/*
 * Checks that setViewsDimensions sizes and places the campaign video from the LED prefs once LED
 * configuration is on. In landscape the video takes the LED width and height, with the margins
 * negated: 16 and 8 become -16 and -8. In portrait the axes swap to 200 by 640, corner 4 puts the
 * video at the display's bottom right, and the web view takes the video's height.
 */
package application.showme;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.CampaignActivity;

@RunWith(RobolectricTestRunner.class)
public class LedHelperTest {

    @Test
    public void ledViewportFollowsItsPrefs() {
        Prefs.setPref(PDec.ENABLE_LED_CONFIGURATION, true);
        Prefs.setPref(PDec.LED_WIDTH, "640");
        Prefs.setPref(PDec.LED_HEIGHT, "200");
        Prefs.setPref(PDec.LED_LEFT_MARGIN, "16");
        Prefs.setPref(PDec.LED_TOP_MARGIN, "8");
        CampaignActivity activity = ShowMeTestCampaign.campaignActivity();

        activity.setViewsDimensions();
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) activity.playerView.getLayoutParams();
        assertEquals(640, video.width);
        assertEquals(200, video.height);
        // The margin prefs come out negated, so LED_LEFT_MARGIN "16" gives a left margin of -16.
        assertEquals(-16, video.leftMargin);
        assertEquals(-8, video.topMargin);

        // portrait swaps the axes; corner 4 pins the viewport to the bottom right of the display
        Prefs.setPref(PDec.ORIENT_PREF, "p");
        Prefs.setPref(PDec.LED_STARTING_CORNER, "4");
        activity.setViewsDimensions();
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        video = (FrameLayout.LayoutParams) activity.playerView.getLayoutParams();
        assertEquals(200, video.width);
        assertEquals(640, video.height);
        // The margins are the display size minus the video size. On a display 1080 pixels wide,
        // for example, the left margin would be 880.
        assertEquals(display.widthPixels - 200, video.leftMargin);
        assertEquals(display.heightPixels - 640, video.topMargin);
        // The web view's height follows the video's.
        assertEquals(video.height, activity.webView.getLayoutParams().height);
    }
}
