package application.showme;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Holds the same LED size and placement as both FrameLayout and LinearLayout params, filled by
 * LedHelper.getLedViewParams.
 */
public class LedConfigLayoutPram {
    public FrameLayout.LayoutParams framePrams;
    public LinearLayout.LayoutParams linearParams;
}
