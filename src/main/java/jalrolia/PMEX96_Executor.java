/*
 * Controls player hardware by broadcasts with fixed action strings sent through the application
 * context. It covers power timers, install and uninstall, system bars, TV and HDMI power,
 * screenshot, mute, hotspot, Wi-Fi and video sizing. Each public method creates a new Intent, adds
 * the extras the receiver expects under short upper-case keys, and sends it at once. The methods
 * keep no state and return nothing, so outcome and timing rest with the receiver. The timer
 * methods come in enable and disable pairs that share one action and differ in the CTRL extra.
 */
package jalrolia;

import android.content.Intent;

import application.productmedev.MyApplication;

public class PMEX96_Executor {


    // 接收广播的Action Name
    public static final String ACTION_CUST_POWEROFF = "com.ACTION_CUST_POWEROFF";
    public static final String ACTION_CUST_REBOOT = "com.ACTION_CUST_REBOOT";
    public static final String ACTION_CUST_SCREEN_ROTATE = "com.ACTION_CUST_SCREEN_ROTATE";
    public static final String ACTION_CUST_AUTO_WMSIZE = "com.ACTION_CUST_AUTO_WMSIZE";     // 是否自动调整视频显示尺寸
    public static final String ACTION_CUST_INSTALL = "com.ACTION_CUST_INSTALL";
    public static final String ACTION_CUST_UNINSTALL = "com.ACTION_CUST_UNINSTALL";
    public static final String ACTION_CUST_SCREENSHOT = "com.ACTION_CUST_SCREENSHOT";     // 截屏
    public static final String ACTION_CUST_MUTE = "com.ACTION_CUST_MUTE";
    public static final String ACTION_CUST_HDMI_CTRL = "com.ACTION_CUST_HDMI_CTRL";
    public static final String ACTION_CUST_TV_POWER_CTRL = "com.ACTION_CUST_TV_POWER_CTRL";
    public static final String ACTION_CUST_SET_TIMER_REBOOT = "com.ACTION_CUST_SET_TIMER_REBOOT"; // 设置定时重启功能
    public static final String ACTION_CUST_SET_TIMER_POWER_ON = "com.ACTION_CUST_SET_TIMER_POWER_ON"; // 设置定时开机功能
    public static final String ACTION_CUST_SET_TIMER_POWER_OFF = "com.ACTION_CUST_SET_TIMER_POWER_OFF"; // 设置定时关机功能
    public static final String ACTION_CUST_OPEN_HOTSPOT = "com.ACTION_CUST_OPEN_HOTSPOT"; // 打开热点功能
    public static final String ACTION_CUST_CLOSE_HOTSPOT = "com.ACTION_CUST_CLOSE_HOTSPOT"; // 关闭热点功能
    public static final String ACTION_CUST_CREATE_HOTSPOT = "com.ACTION_CUST_CREATE_HOTSPOT"; // 创建并打开指定ssid和密码的热点功能
    public static final String ACTION_CUST_CONNECT_WIFI = "com.ACTION_CUST_CONNECT_WIFI"; // 连接WiFi功能
    public static final String ACTION_CUST_CLOSE_WIFI = "com.ACTION_CUST_CLOSE_WIFI"; // 关闭WiFi功能


    // SystemUI status bar and navigation bar
    public static final String ACTION_SHOW_STATUS_BAR = "com.systemui.statusbar.show";
    public static final String ACTION_HIDE_STATUS_BAR = "com.systemui.statusbar.hide";
    public static final String ACTION_SHOW_NAVIGATION_BAR = "com.systemui.navigationbar.show";
    public static final String ACTION_HIDE_NAVIGATION_BAR = "com.systemui.navigationbar.hide";

    // 截屏文件路径广播
    public static final String ACTION_SCREENSHOT_PIC_PATH = "com.ACTION_SCREENSHOT_PIC_PATH";


    //HDMI SPECIFIC
    public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";



    /**
     * Single send point for every method below. It returns before any receiver runs.
     */
    private static void sendBroadcast(Intent intent) {
        MyApplication.getAppCntx().sendBroadcast(intent);
    }


    // 设置定时开机功能
    /*
     *      bool_repeat_flag    : 是否重复
     *      trigger_time_hour   : 触发的时间，一天中的小时数量，如 20 点
     *      trigger_time_minute : 触发的时间，一个小时中的分钟数，如 0分
     */
    public static void setTimerPowerOn(boolean bool_repeat_flag,
                                       int trigger_time_hour,
                                       int trigger_time_minute)
    {
        // Enable form: CTRL true plus the repeat flag, hour and minute. Hour and minute are not
        // range-checked, so 20 and 0 request 20:00, while 25 or -1 reach the receiver unchanged.
        Intent intent = new Intent(ACTION_CUST_SET_TIMER_POWER_ON);
        intent.putExtra("CTRL",                 true);
        intent.putExtra("CTRL_REPEAT",          bool_repeat_flag);
        intent.putExtra("CTRL_H",               trigger_time_hour);
        intent.putExtra("CTRL_M",               trigger_time_minute);
        sendBroadcast(intent);

    }

    // 关闭设置定时开机功能
    public static void disableTimerPowerOn() {
        // Disable form: the same action with CTRL false and no time extras, so the receiver tells
        // the two apart by CTRL alone.
        Intent intent = new Intent(ACTION_CUST_SET_TIMER_POWER_ON);
        intent.putExtra("CTRL",                 false);
        sendBroadcast(intent);
    }

    // 设置定时关机功能
    /*
     *      bool_repeat_flag    : 是否重复
     *      trigger_time_hour   : 触发的时间，一天中的小时数量，如 20 点
     *      trigger_time_minute : 触发的时间，一个小时中的分钟数，如 0分
     */
    public static void setTimerPowerOff(boolean bool_repeat_flag,
                                        int trigger_time_hour,
                                        int trigger_time_minute){
        // Same extras layout as the power-on timer, differing only in the action.
        Intent intent = new Intent(ACTION_CUST_SET_TIMER_POWER_OFF);
        intent.putExtra("CTRL",                 true);
        intent.putExtra("CTRL_REPEAT",          bool_repeat_flag);
        intent.putExtra("CTRL_H",               trigger_time_hour);
        intent.putExtra("CTRL_M",               trigger_time_minute);
        sendBroadcast(intent);
    }

    // 关闭设置定时关机功能
    public static void disableTimerPowerOff() {
        Intent intent = new Intent(ACTION_CUST_SET_TIMER_POWER_OFF);
        intent.putExtra("CTRL",                 false);
        sendBroadcast(intent);
    }

    // 设置定时重启功能
    /*
     *      bool_repeat_flag    : 是否重复
     *      trigger_time_hour   : 触发的时间，一天中的小时数量，如 20 点
     *      trigger_time_minute : 触发的时间，一个小时中的分钟数，如 0分
     */
    public static void setTimerReboot(boolean bool_repeat_flag, int trigger_time_hour, int trigger_time_minute) {
        // Third timer with the same CTRL, CTRL_REPEAT, CTRL_H and CTRL_M layout. Each timer kind
        // is addressed only through its own action.
        Intent intent = new Intent(ACTION_CUST_SET_TIMER_REBOOT);
        intent.putExtra("CTRL",                 true);
        intent.putExtra("CTRL_REPEAT",          bool_repeat_flag);
        intent.putExtra("CTRL_H",               trigger_time_hour);
        intent.putExtra("CTRL_M",               trigger_time_minute);
        sendBroadcast(intent);
    }

    public static void disableTimerReboot()
    {
        // Disables just the reboot timer, by sending CTRL false on its action.
        Intent intent = new Intent(ACTION_CUST_SET_TIMER_REBOOT);
        intent.putExtra("CTRL",                 false);
        sendBroadcast(intent);
    }

    /**
     * 静默安装 apk
     *
     * @param filePath 待安装 apk 位置
     */
    public static void silentInstallApp(String filePath) {
        Intent intent = new Intent(ACTION_CUST_INSTALL);
        // The path is sent as given under FILE_PATH. Whether the file exists is not checked here.
        intent.putExtra("FILE_PATH",            filePath);
        sendBroadcast(intent);
    }

    /**
     * 静默卸载 apk
     *
     * @param packageName 要卸载程序的 packageName
     */
    public static void silentUninstallApp(String packageName) {
        Intent intent = new Intent(ACTION_CUST_UNINSTALL);
        // Uninstall is addressed only by package name, under PKG_NAME.
        intent.putExtra("PKG_NAME",             packageName);
        sendBroadcast(intent);
    }

    // 打开状态栏和底边栏
    public static void showStatusNavigationBar()
    {
        // Two separate broadcasts, status bar first and then navigation bar. Each is delivered on
        // its own, so one may take effect without the other.
        sendBroadcast(new Intent(ACTION_SHOW_STATUS_BAR));
        sendBroadcast(new Intent(ACTION_SHOW_NAVIGATION_BAR));
    }

    // 关闭状态栏和底边栏
    public static void hideStatusNavigationBar() {
        // Hides both bars with the same two-broadcast pattern.
        sendBroadcast(new Intent(ACTION_HIDE_STATUS_BAR));
        sendBroadcast(new Intent(ACTION_HIDE_NAVIGATION_BAR));
    }

    // 打开TV电源
    public static void turnOnTV() {
        Intent intent = new Intent(ACTION_CUST_TV_POWER_CTRL);
        // Here CTRL is an int, 1 for on and 0 for off, while the timers send CTRL as a boolean. A
        // receiver must read each action's extra by that action's type.
        intent.putExtra("CTRL",                 1);
        sendBroadcast(intent);
    }

    // 关闭TV电源
    public static void turnOffTV() {
        Intent intent = new Intent(ACTION_CUST_TV_POWER_CTRL);
        intent.putExtra("CTRL",                 0);
        sendBroadcast(intent);
    }

    // 打开HDMI
    public static void turnOnHdmi() {
        Intent intent = new Intent(ACTION_CUST_HDMI_CTRL);
        // HDMI uses a STATE int with the same 1 and 0 convention as TV power.
        intent.putExtra("STATE",                1);
        sendBroadcast(intent);
    }

    //关闭HDMI
    public static void turnOffHdmi() {
        Intent intent = new Intent(ACTION_CUST_HDMI_CTRL);
        intent.putExtra("STATE",                0);
        sendBroadcast(intent);
    }

    // 重启设备
    public static void rebootBox() {
        // Carries no extras; the action alone requests the reboot.
        sendBroadcast(new Intent(ACTION_CUST_REBOOT));
    }

    // 进行截屏
    public static void getScreenShot() {
        // No path extra is set, so where the image goes is left to the receiver.
        sendBroadcast(new Intent(ACTION_CUST_SCREENSHOT));
    }


    // 设置音量静音
    public static void setMute() {
        Intent intent = new Intent(ACTION_CUST_MUTE);
        // One action covers both directions. The MUTE boolean selects mute here and unmute in
        // setUnmute.
        intent.putExtra("MUTE",                 true);
        sendBroadcast(intent);
    }

    // 取消静音
    public static void setUnmute() {
        Intent intent = new Intent(ACTION_CUST_MUTE);
        intent.putExtra("MUTE",                 false);
        sendBroadcast(intent);
    }

    // 打开wifi热点
    public static void openHotspot()
    {
        sendBroadcast(new Intent(ACTION_CUST_OPEN_HOTSPOT));
    }

    // 关闭wifi热点
    public static void closeHotspot()
    {
        sendBroadcast(new Intent(ACTION_CUST_CLOSE_HOTSPOT));
    }

    // 创建并打开指定ssid和密码的热点
    public static void createHotspot(String ssid, String pwd)
    {
        Intent intent = new Intent(ACTION_CUST_CREATE_HOTSPOT);
        intent.putExtra("SSID",                 ssid);
        intent.putExtra("PWD",                  pwd);
        // SECTY is always sent as the fixed int 4, so the caller cannot choose it.
        intent.putExtra("SECTY",                4);
        sendBroadcast(intent);
    }

    // 连接到指定SSID的热点
    public static void connectWifi(String ssid, String pwd)
    {
        Intent intent = new Intent(ACTION_CUST_CONNECT_WIFI);
        // Unlike createHotspot, no SECTY extra is added. Only the SSID and password reach the
        // receiver.
        intent.putExtra("SSID",                 ssid);
        intent.putExtra("PWD",                  pwd);
        sendBroadcast(intent);
    }

    // 关闭wifi
    public static void closeWifi()
    {
        sendBroadcast(new Intent(ACTION_CUST_CLOSE_WIFI));
    }

    // 设置自动调整视频显示尺寸
    public static void setAutoWmSize(boolean isAutoWmSize)
    {
        Intent intent = new Intent(ACTION_CUST_AUTO_WMSIZE);
        // The boolean passes straight through: true asks for automatic video display sizing, and
        // false turns it off.
        intent.putExtra("AUTO",                 isAutoWmSize);
        sendBroadcast(intent);
    }




}
