/*
 * Computes the size and position of an LED view from stored preferences and the screen size, and
 * produces matching FrameLayout and LinearLayout parameters. getLedViewParams reads the configured
 * width, height and margins through getLedConfigs and the screen's pixel size through
 * getDisplayResolution. It passes both maps to the two builders, which place the view by the
 * stored starting corner. The private string keys name the entries of these intermediate maps.
 */
package application.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;

public class LedHelper {
    private static final String WIDTH = "WIDTH";
    private static final String HEIGHT = "HEIGHT";
    private static final String TOP_MARGIN = "TOP_MARGIN";
    private static final String LEFT_MARGIN = "LEFT_MARGIN";
    private static final String DISPLAY_WIDTH = "DISPLAY_WIDTH";
    private static final String DISPLAY_HEIGHT = "DISPLAY_HEIGHT";

    /**
     * An empty stored string falls back to its default, but a non-numeric value makes parseInt
     * throw NumberFormatException out to the caller.
     */
    private static HashMap<String, Integer> getLedConfigs() {
        HashMap<String, Integer> ledConfig = new HashMap<>();
        int ledWidth, ledHeight, ledTopMargin, ledLeftMargin;

        String w = Prefs.getString(PDec.LED_WIDTH, "1920");
        ledWidth = Integer.parseInt(!w.isEmpty() ? w : "1920");

        String h = Prefs.getString(PDec.LED_HEIGHT, "1080");
        ledHeight = Integer.parseInt(!h.isEmpty() ? h : "1080");

        String tm = Prefs.getString(PDec.LED_TOP_MARGIN, "0");
        ledTopMargin = Integer.parseInt(!tm.isEmpty() ? tm : "0");

        String lm = Prefs.getString(PDec.LED_LEFT_MARGIN, "0");
        ledLeftMargin = Integer.parseInt(!lm.isEmpty() ? lm : "0");

        String orientConfig = Prefs.getString(PDec.ORIENT_PREF, "a");
        boolean isPortrait = orientConfig.equals("p");
        // Only the value "p" counts as portrait; it swaps width with height and the left margin
        // with the top margin. For example, a stored 1920 by 1080 size with left margin 40 yields
        // a view 1080 wide and 1920 high whose top margin is 40.
        if (isPortrait) {
            //switch values
            ledConfig.put(HEIGHT, ledWidth);
            ledConfig.put(WIDTH, ledHeight);
            ledConfig.put(TOP_MARGIN, ledLeftMargin);
            ledConfig.put(LEFT_MARGIN, ledTopMargin);
        } else {
            //use the same values
            ledConfig.put(HEIGHT, ledHeight);
            ledConfig.put(WIDTH, ledWidth);
            ledConfig.put(TOP_MARGIN, ledTopMargin);
            ledConfig.put(LEFT_MARGIN, ledLeftMargin);
        }

        return ledConfig;
    }

    public static LedConfigLayoutPram getLedViewParams(Activity activity) {
        HashMap<String, Integer> ledConfig = LedHelper.getLedConfigs();
        HashMap<String, Integer> displayDimension = getDisplayResolution(activity);
        LedConfigLayoutPram pram = new LedConfigLayoutPram();
        pram.framePrams = createFrameLayoutPramValues(displayDimension, ledConfig);
        pram.linearParams = createLinearLayoutPramValues(displayDimension, ledConfig);
        return pram;
    }

    private static FrameLayout.LayoutParams createFrameLayoutPramValues(HashMap<String, Integer> displayDimension, HashMap<String, Integer> ledConfig) {
        // Width and height are used as raw pixel sizes, with no scaling to the display.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ledConfig.get(WIDTH), ledConfig.get(HEIGHT));
        String corner = Prefs.getString(PDec.LED_STARTING_CORNER, "none");

        // With "none" the configured margins are negated, shifting the view up and left by those
        // offsets. Corners 1 to 4 ignore the configured margins and pin the view to the top-left,
        // bottom-left, top-right or bottom-right of the display. Any other value matches no case
        // and leaves both margins at zero.
        switch (corner) {
            case "none":
                params.leftMargin = ledConfig.get(LEFT_MARGIN) * -1;
                params.topMargin = ledConfig.get(TOP_MARGIN) * -1;
                break;
            case "1":
                params.leftMargin = 0;
                params.topMargin = 0;
                break;
            case "2":
                params.leftMargin = 0;
                // For example, a display 1080 pixels high and a view 720 high give a top margin of
                // 360, so the bottom edges line up; a view taller than the display gives a
                // negative margin.
                params.topMargin = (displayDimension.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT));
                break;
            case "3":
                params.leftMargin = (displayDimension.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH));
                params.topMargin = 0;
                break;
            case "4":
                params.leftMargin = (displayDimension.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH));
                params.topMargin = (displayDimension.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT));
                break;
        }

        return params;
    }

    private static LinearLayout.LayoutParams createLinearLayoutPramValues(HashMap<String, Integer> displayDimension, HashMap<String, Integer> ledConfig) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ledConfig.get(WIDTH), ledConfig.get(HEIGHT));
        String corner = Prefs.getString(PDec.LED_STARTING_CORNER, "none");

        // Uses the same margins as the frame builder and adds a gravity for each corner; an
        // unmatched value leaves the margins at zero and the gravity at its constructor default.
        switch (corner) {
            case "none":
                params.leftMargin = ledConfig.get(LEFT_MARGIN) * -1;
                params.topMargin = ledConfig.get(TOP_MARGIN) * -1;
                params.gravity = Gravity.TOP | Gravity.START;
                break;
            case "1":
                params.leftMargin = 0;
                params.topMargin = 0;
                params.gravity = Gravity.TOP | Gravity.START;
                break;
            case "2":
                params.leftMargin = 0;
                params.topMargin = (displayDimension.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT));
                params.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case "3":
                params.leftMargin = (displayDimension.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH));
                params.topMargin = 0;
                params.gravity = Gravity.TOP | Gravity.END;
                break;
            case "4":
                params.leftMargin = (displayDimension.get(DISPLAY_WIDTH) - ledConfig.get(WIDTH));
                params.topMargin = (displayDimension.get(DISPLAY_HEIGHT) - ledConfig.get(HEIGHT));
                params.gravity = Gravity.BOTTOM | Gravity.END;
                break;
        }

        return params;
    }

    private static HashMap<String, Integer> getDisplayResolution(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the default display's pixel size for its current rotation, and on
        // some devices that area leaves out system decorations.
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        HashMap<String, Integer> dimensions = new HashMap<>();
        dimensions.put(DISPLAY_HEIGHT, displayMetrics.heightPixels);
        dimensions.put(DISPLAY_WIDTH, displayMetrics.widthPixels);

        return dimensions;
    }
}
