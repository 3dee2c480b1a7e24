/*
 * Issues device commands as fire-and-forget broadcasts through the application context: reboot,
 * clock, screenshot, rotation, silent install, and timed power on or off. Each method builds an
 * Intent for a fixed action string, attaches its arguments as extras and sends it. Nothing
 * confirms that a receiver acted.
 */
package jalrolia;

import android.content.Intent;

import application.productmedev.MyApplication;

public class PMERK3588_Executor {
    // 重启
    public static final String ACTION_REBOOT = "com.yql.ad.reboot";

    // 设置时间
    public static final String ACTION_SET_TIME = "com.yql.ad.time";

    // 截屏
    public static final String ACTION_TAKE_SCREENSHOT = "com.yql.ad.screenshot";

    // 屏幕旋转
    public static final String ACTION_ROTATE_SCREEN = "com.yql.ad.screen";

    // 静默安装
    public static final String ACTION_SILENT_INSTALL_APP = "com.yql.ad.install";

    public static final String ACTION_SET_TIMED_POWER_ON = "android.intent.action.setpoweron";
    public static final String ACTION_SET_TIMED_POWER_OFF = "android.intent.action.setpoweroff";

    /**
     * Uses the application context, so callers need no Activity. Delivery is asynchronous, and
     * this returns immediately.
     */
    private static void sendBroadcast(Intent intent) {
        MyApplication.getAppCntx().sendBroadcast(intent);
    }

    // 重启
    public static void reboot() {
        Intent intent = new Intent(ACTION_REBOOT);
        sendBroadcast(intent);
    }

    // 设置时间
    public static void setTime(String time) {
        Intent intent = new Intent(ACTION_SET_TIME);
        // The string is passed unchanged; any format is up to the receiver, and nothing is
        // validated here.
        intent.putExtra("time", time);
        sendBroadcast(intent);
    }

    // 截屏
    // path：图片路径
    public static void takeScreenshot(String path) {
        Intent intent = new Intent(ACTION_TAKE_SCREENSHOT);
        intent.putExtra("path", path);
        sendBroadcast(intent);
    }

    // 屏幕旋转
    public static void rotateScreen(String direction) {
        Intent intent = new Intent(ACTION_ROTATE_SCREEN);
        intent.putExtra("direction", direction);
        sendBroadcast(intent);
    }

    // 安装appPath路径下的apk文件到系统里
    public static void silentInstallApp(String appPath) {
        Intent intent = new Intent(ACTION_SILENT_INSTALL_APP);
        intent.putExtra("path", appPath);
        sendBroadcast(intent);
    }

    // 安装appPath路径下的apk文件到系统里，同时启动name为packageName的app
    public static void silentInstallAndLaunchApp(String appPath, String packageName) {
        // Uses the same action and path extra as silentInstallApp. The only difference is the
        // "package" extra naming the app to start.
        Intent intent = new Intent(ACTION_SILENT_INSTALL_APP);
        intent.putExtra("path", appPath);
        intent.putExtra("package", packageName);
        sendBroadcast(intent);
    }

    public static void setTimedPowerOn(long poweronutc, boolean checkpowerontime) {
        Intent intent = new Intent(ACTION_SET_TIMED_POWER_ON);
        // The time goes in as a long and the flag as a boolean. A receiver reading either with
        // another type gets its default instead, so these types must stay as they are.
        intent.putExtra("poweronutc", poweronutc);
        intent.putExtra("checkpowerontime", checkpowerontime);
        sendBroadcast(intent);
    }

    public static void setTimedPowerOff(long poweroffutc, boolean checkpowerofftime) {
        Intent intent = new Intent(ACTION_SET_TIMED_POWER_OFF);
        intent.putExtra("poweroffutc", poweroffutc);
        intent.putExtra("checkpowerofftime", checkpowerofftime);
        sendBroadcast(intent);
    }
}
