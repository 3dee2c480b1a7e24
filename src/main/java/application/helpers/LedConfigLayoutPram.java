/*
 * Holds the frame and linear layout parameters that LedHelper.getLedViewParams builds together.
 */
package application.helpers;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LedConfigLayoutPram {
    public LinearLayout.LayoutParams linearParams;
    public FrameLayout.LayoutParams framePrams;
}
