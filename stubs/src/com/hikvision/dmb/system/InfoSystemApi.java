// Stand-in for the Hikvision DMB SDK (no registry serves it): system calls, going to the vendor service found
// through InfoManager; with no service they answer like a failed call (null / -1, nothing done).
package com.hikvision.dmb.system;

import com.hikvision.dmb.IInfoSystem;
import com.hikvision.dmb.InfoManager;

public class InfoSystemApi {
    private interface Call<T> { T on(IInfoSystem s) throws Exception; }

    private static <T> T call(Call<T> c, T fallback) {
        try {
            InfoManager manager = InfoManager.getInstance();
            IInfoSystem s = manager != null ? manager.getInfoSystem() : null;
            if (s != null) return c.on(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /** The Hikvision model name; null where no vendor service answers. */
    public static String getDeviceType() {
        return call(IInfoSystem::getDeviceType, null);
    }

    public static void reboot() {
        call(s -> { s.reboot(); return null; }, null);
    }

    public static int getAdbStatus() {
        return call(IInfoSystem::getAdbStatus, -1);
    }

    public static void openAdb() {
        call(s -> { s.openAdb(); return null; }, null);
    }

    /** 0 ok, -1 failed, -2 file missing, -3 invalid package. */
    public static int systemUpgrade(String path) {
        return call(s -> s.systemUpgrade(path), -1);
    }

    public static String getUpgradeDirectory() {
        return call(IInfoSystem::getUpgradeDirectory, null);
    }
}
