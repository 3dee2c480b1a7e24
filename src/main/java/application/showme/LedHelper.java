package application.showme;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import application.helpers.PDec;
import application.helpers.Prefs;

import java.util.HashMap;

/**
 * Computes the LED view size and position from stored preferences and the current display size.
 */
public class LedHelper {

    private static String WIDTH = "WIDTH";
    private static String HEIGHT = "HEIGHT";
    private static String LEFT_MARGIN = "LEFT_MARGIN";
    private static String TOP_MARGIN = "TOP_MARGIN";
    private static String DISPLAY_HEIGHT = "DISPLAY_HEIGHT";
    private static String DISPLAY_WIDTH = "DISPLAY_WIDTH";

    private static HashMap<String, Integer> getLedConfigs() {
        HashMap<String, Integer> map = new HashMap<>();

        // An empty preference falls back to the default. A non-numeric value makes parseInt throw,
        // and nothing here catches it.
        String width = Prefs.getString(PDec.LED_WIDTH, "1920");
        String displayWidth = !width.isEmpty() ? width : "1920";
        int ledWidth = Integer.parseInt(displayWidth);

        String height = Prefs.getString(PDec.LED_HEIGHT, "1080");
        String displayHeight = !height.isEmpty() ? height : "1080";
        int ledHeight = Integer.parseInt(displayHeight);

        String leftmargin = Prefs.getString(PDec.LED_LEFT_MARGIN, "0");
        String displayLeftMargin = leftmargin.isEmpty()  ? "0" : leftmargin;
        int ledLeftMargin = Integer.parseInt(displayLeftMargin);

        String topMargin = Prefs.getString(PDec.LED_TOP_MARGIN, "0");
        String displayTopMargin = !topMargin.isEmpty() ? topMargin : "0";
        int ledTopMargin = Integer.parseInt(displayTopMargin);

        String orientPrefValue = Prefs.getString(PDec.ORIENT_PREF, "a");
        // Only "p" means portrait. Any other value, including the default "a", uses the stored
        // values as they are.
        boolean portraitMode = orientPrefValue.equals("p");

        // Portrait swaps width with height and the left margin with the top margin. Stored
        // 1920x1080 with margins 10/20 becomes width 1080, height 1920, left 20, top 10.
        int _height = portraitMode ? ledWidth : ledHeight;
        int _width = portraitMode ? ledHeight : ledWidth;
        int _leftMargin = portraitMode ? ledTopMargin : ledLeftMargin;
        int _topMargin = portraitMode ? ledLeftMargin : ledTopMargin;

        map.put(HEIGHT,_height);
        map.put(WIDTH,_width);
        map.put(LEFT_MARGIN, _leftMargin);
        map.put(TOP_MARGIN,_topMargin);

        return map;
    }

    public static LedConfigLayoutPram getLedViewParams(Activity activity) {
        HashMap<String,Integer> ledConfig = getLedConfigs();
        HashMap<String,Integer> size = getDisplayResolution(activity);
        LedConfigLayoutPram configLayoutPram = new LedConfigLayoutPram();
        configLayoutPram.framePrams = createFrameLayoutPramValues(size, ledConfig);
        configLayoutPram.linearParams = createLinearLayoutPramValues(size, ledConfig);

        return configLayoutPram;
    }

    private static FrameLayout.LayoutParams createFrameLayoutPramValues( HashMap<String,Integer> size, HashMap<String,Integer> ledConfig) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ledConfig.get(WIDTH), ledConfig.get(HEIGHT));
        String startingCornerPref = Prefs.getString(PDec.LED_STARTING_CORNER, "none");
        // Corners "1" to "4" pin the view to a display corner, and "none" applies the configured
        // margins. Any other value leaves both margins at 0. For bottom-right on a 3840x2160
        // display with a 1920x1080 LED, left is 1920 and top is 1080. The offset goes negative
        // when the LED is larger than the display.
        switch (startingCornerPref) {
            case "1": // top-left
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                break;
            case "2": // bottom-left
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = size.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT);
                break;
            case "3": //top-right
                layoutParams.leftMargin = size.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH);
                layoutParams.topMargin = 0;
                break;
            case "4": //bottom-right
                layoutParams.leftMargin = size.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH);
                layoutParams.topMargin = size.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT);
                break;
            case "none": //use config margin
                // Margins are negated, so a configured 100 becomes -100 and shifts the view left
                // or up past the parent's edge.
                layoutParams.leftMargin = ledConfig.get(LEFT_MARGIN) * -1;
                layoutParams.topMargin = ledConfig.get(TOP_MARGIN) * -1;
                break;
        }

        return layoutParams;
    }
    /**
     * Same placement as the FrameLayout version plus a matching gravity. Keep the two switches in
     * step.
     */
    private static LinearLayout.LayoutParams createLinearLayoutPramValues( HashMap<String,Integer> size, HashMap<String,Integer> ledConfig) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ledConfig.get(WIDTH), ledConfig.get(HEIGHT));
        String startingCornerPref = Prefs.getString(PDec.LED_STARTING_CORNER, "none");
        switch (startingCornerPref) {
            case "1": // top-left
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                break;
            case "2": // bottom-left
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = size.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case "3": //top-right
                layoutParams.leftMargin = size.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH);
                layoutParams.topMargin = 0;
                layoutParams.gravity = Gravity.TOP | Gravity.END;
                break;
            case "4": //bottom-right
                layoutParams.leftMargin = size.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH);
                layoutParams.topMargin = size.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                break;
            case "none": //use config margin
                layoutParams.leftMargin = ledConfig.get(LEFT_MARGIN) * -1;
                layoutParams.topMargin = ledConfig.get(TOP_MARGIN) * -1;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                break;
        }

        return layoutParams;
    }

    private static HashMap<String, Integer> getDisplayResolution(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which can be smaller than the physical
        // screen while system bars are shown.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        HashMap<String, Integer> map = new HashMap<>();
        map.put(DISPLAY_HEIGHT, displayMetrics.heightPixels);
        map.put(DISPLAY_WIDTH,displayMetrics.widthPixels);
        return map;
    }
}
