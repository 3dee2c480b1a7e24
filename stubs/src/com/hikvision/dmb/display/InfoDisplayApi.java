// Stand-in for the Hikvision DMB SDK (no registry serves it): display calls, going to the vendor service found
// through InfoManager; with no service a screenshot is null.
package com.hikvision.dmb.display;

import android.graphics.Bitmap;

import com.hikvision.dmb.IInfoDisplay;
import com.hikvision.dmb.InfoManager;

public class InfoDisplayApi {
    public static Bitmap screenShot(int width, int height) {
        try {
            InfoManager manager = InfoManager.getInstance();
            IInfoDisplay display = manager != null ? manager.getInfoDisplay() : null;
            if (display != null) return display.screenShot(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
