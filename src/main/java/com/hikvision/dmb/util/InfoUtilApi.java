package com.hikvision.dmb.util;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hikvision.dmb.AlarmButtonCallback;
import com.hikvision.dmb.BreathingLampConfig;
import com.hikvision.dmb.EntranceCallback;
import com.hikvision.dmb.IDCardInfoCallback;
import com.hikvision.dmb.IGlobalKeyEventListener;
import com.hikvision.dmb.IGlobalTouchListener;
import com.hikvision.dmb.PackageInfo;
import com.hikvision.dmb.SwingCardCallback;
import com.hikvision.dmb.TaskInfo;
import com.hikvision.dmb.ThermometerCallback;
import com.hikvision.dmb.UsbConfig;

import java.util.List;

/**
 * Static facade over the InfoUtilManager singleton. No method here validates arguments or
 * translates results, so return codes, nulls and lists are exactly what the manager produces.
 */
public class InfoUtilApi
{
    /**
     * 获取sdk的版本号
     *
     * @return jar包版本号
     */
    public static String getSdkJarVersion()
    {
        return InfoUtilManager.getInstance().getSdkJarVersion();
    }

    /**
     * 增加防护包
     *
     * @param info 防护包信息
     * @return 0, 成功; -1, 失败
     */
    public static int addProtection(PackageInfo info)
    {
        return InfoUtilManager.getInstance().addProtection(info);
    }

    /**
     * 增加防护包
     *
     * @param packageName 包名
     * @param className 类名
     * @param addSwitch 防护包自启动开关
     * @param signMD5 签名MD5
     * @param pubKey 第三方公钥
     * @return 0, 成功; -1, 失败
     */
    public static int addProtection(String packageName, String className, boolean addSwitch, String signMD5,
        String pubKey)
    {
        // Packs the five arguments into a PackageInfo in the order received, then takes the same
        // path as the PackageInfo overload.
        return InfoUtilManager.getInstance().addProtection(new PackageInfo(packageName, className, addSwitch, signMD5,
            pubKey));
    }

    /**
     * 启用或禁用防护
     * <br/>
     * @param isEnabled true 启用, false 禁用
     */
    public static void setStorageSwitch(boolean isEnabled)
    {
        // Returns nothing, so the outcome is not reported. Read the flag back with
        // getStorageState.
        InfoUtilManager.getInstance().setStorageSwitch(isEnabled);
    }

    /**
     * 获取防护标识
     * <br/>
     * @return true 已启用, false 未启用
     */
    public static boolean getStorageState()
    {
        return InfoUtilManager.getInstance().getStorageState();
    }

    /**
     * 启用或禁用指定防护包的防护
     *
     * @param packageName 包名
     * @param enable true, 开启; false, 关闭
     */
    public static void enableProtection(String packageName, boolean enable)
    {
        // Also void: success or failure of the per-package switch is not reported to the caller.
        InfoUtilManager.getInstance().enableProtection(packageName, enable);
    }

    /**
     * 设置防护包自启动,
     *
     * @param packageName 包名
     * @param className 类名
     */
    public static void startUp(String packageName, String className)
    {

        // Nothing comes back, so a failure here is invisible to the caller.
        InfoUtilManager.getInstance().startUp(packageName, className);
    }

    /**
     * 设置防护包不自启动,
     *
     * @param packageName 包名
     */
    public static void closeDown(String packageName)
    {
        // Void like startUp, so the caller learns nothing about the result.
        InfoUtilManager.getInstance().closeDown(packageName);
    }

    /**
     * 设置遥控是否可用,
     *
     * @param isEnabled true, 设置可用; false, 设置不可用
     * @return 0, 成功; -1, 失败
     */
    public static int setRemoteEnable(boolean isEnabled)
    {
        // 0 on success, -1 on failure. Confirm the state with getRemoteEnable.
        return InfoUtilManager.getInstance().setRemoteEnable(isEnabled);
    }

    /**
     * 获取遥控是否可用, true, 表示可用; false, 表示不可用
     * <br/>
     * @return 遥控是否可用
     */
    public static boolean getRemoteEnable()
    {
        return InfoUtilManager.getInstance().getRemoteEnable();

    }

    /**
     * 查询防护服务是否开启
     * <br/>
     * @return true, 开启; false, 未开启
     */
    public static boolean isStartup()
    {
        return InfoUtilManager.getInstance().isStartup();
    }

    /**
     * 查询自启DMB标志
     * <br/>
     * @return true 已启动, false 未启动
     */
    public static boolean isStartDMB()
    {
        return InfoUtilManager.getInstance().isStartDMB();
    }

    /**
     * 设置自启DMB标志
     * <br/>
     * @return true 设置成功 false 设置异常
     */
    public static boolean setStartDMBFlag()
    {
        return InfoUtilManager.getInstance().setStartDMBFlag();
    }


    /**
     * 注册刷卡接口
     * <br/>
     * @param callback 接口回调
     * @return true 注册成功 false 注册异常
     */
    public static boolean swingCard(SwingCardCallback callback)
    {
        return InfoUtilManager.getInstance().swingCard(callback);
    }

    /**
     * 注销刷卡接口
     * <br/>
     * @param callback 接口回调
     * @return true 注销成功 false 注销异常
     */
    public static boolean unregisterSwingCard(SwingCardCallback callback)
    {
        return InfoUtilManager.getInstance().unregisterSwingCard(callback);
    }

    /**
     * 设置内部读卡模块的状态
     * @param state 模块状态
     * <br/>
     * @return true 设置成功, false 设置失败
     */
    public static boolean setGhzState(byte state)
    {
        // The byte is forwarded as is, while getGhzState reports the state as an int.
        return InfoUtilManager.getInstance().setGhzState(state);
    }

    /**
     * 获取内部读卡模块的状态
     * <br/>
     * @return 模块状态
     */
    public static int getGhzState()
    {
        return InfoUtilManager.getInstance().getGhzState();
    }

    /**
     * 清除内部读卡模块的序列号
     * <br/>
     * @return true 清除成功, false 清除失败
     */
    public static boolean clearGhzSerialNum()
    {
        return InfoUtilManager.getInstance().clearGhzSerialNum();
    }

    /**
     * 获取内部读卡模块的序列号
     * <br/>
     * @return 序列号
     */
    public static String getGhzSerialNum()
    {
        return InfoUtilManager.getInstance().getGhzSerialNum();
    }

    /**
     * 设置是否启动 usb 保护
     * <br/>
     * @return 0 启动成功, -1 启动失败
     */
    public static int setUsbSwitch(boolean enabled)
    {
        return InfoUtilManager.getInstance().setUsbSwitch(enabled);
    }

    /**
     * 设置 usb 权限
     * <br/>
     * @return 0 操作成功, -1 操作失败
     */
    public static int setUsbState(UsbConfig info)
    {
        return InfoUtilManager.getInstance().setUsbState(info);
    }

    /**
     * 查询DMB状态是否可用
     * <br/>
     * @return true 可用, false 不可用
     */
    public static boolean isAvailable()
    {
        return InfoUtilManager.getInstance().isAvailable();
    }

    /**
     * 获得系统属性值
     * <br/>
     * @param key 属性key
     * @return 属性值
     */
    public static String getProperty(String key)
    {
        // The instance returned by getInstance is discarded. getProperty is static on
        // InfoUtilManager and is called on the class.
        InfoUtilManager.getInstance();
        return InfoUtilManager.getProperty(key);
    }

    /**
     * 设置白名单功能开关
     * <br/>
     * @param switchValue true 开启, false 关闭
     * @return 操作结果
     */
    public static int setWhiteListState(boolean switchValue)
    {
        return InfoUtilManager.getInstance().setWhiteListState(switchValue);
    }

    /**
     * 添加白名单
     * <br/>
     * @param labels APP名称
     * @return 0 添加成功 -1 添加失败
     */
    public static int addWhiteList(String labels)
    {
        return InfoUtilManager.getInstance().addWhiteList(labels);
    }

    /**
     * 删除白名单
     * <br/>
     * @param labels APP名称
     * @return 0 删除成功 -1 删除失败
     */
    public static int removeWhiteList(String labels)
    {
        return InfoUtilManager.getInstance().removeWhiteList(labels);
    }

    /**
     * 获取白名单
     * <br/>
     * @return 白名单列表
     */
    public static List<String> getWhiteList()
    {
        // The list is returned exactly as the manager gives it.
        return InfoUtilManager.getInstance().getWhiteList();
    }

    /**
     * 查询是否在白名单中
     * <br/>
     * @param labels APP名称
     * @return true 在白名单中 false 不在白名单中
     */
    public static boolean isInWhiteList(String labels)
    {
        return InfoUtilManager.getInstance().isInWhiteList(labels);
    }

    /**
     * 静默安装
     * <br/>
     * @param filePath APK存储路径
     * @return 安装结果
     */
    public static int silentInstallation(String filePath)
    {
        // The install result code is passed through without interpretation.
        return InfoUtilManager.getInstance().silentInstallation(filePath);
    }

    /**
     * 判断应用是否获取到 root 权限
     * <br/>
     * @return 0 成功获取权限 -1 没有获取权限
     */
    public static int getRoot()
    {
        return InfoUtilManager.getInstance().getRoot();
    }

    /**
     * 获取应用运行信息
     * <br/>
     * @param packageName 应用包名
     * @return TaskInfo 应用包名 应用运行状态
     */
    public static TaskInfo getTaksInfo(String packageName)
    {
        return InfoUtilManager.getInstance().getTaksInfo(packageName);
    }
    /**
     * 发送 Wiegand 26 数据
     * <br/>
     * @param data 韦根数据
     * @return true 发送成功, false 发送异常
     */
    public static boolean sendWiegand26(String data)
    {
        // The data string is forwarded without any length or format check here.
        return InfoUtilManager.getInstance().sendWiegand26(data);
    }

    /**
     * 发送 Wiegand 34 数据
     * <br/>
     * @param data 韦根数据
     * @return true 发送成功, false 发送异常
     */
    public static boolean sendWiegand34(String data)
    {
        // Same as sendWiegand26: the data is forwarded unchecked.
        return InfoUtilManager.getInstance().sendWiegand34(data);
    }

    /**
     * 注册韦根读卡回调
     * <br/>
     * @param cb 回调接口
     * @param type 类型
     * @return true 注册成功 false 注册异常
     */
    public static boolean registerWiegandCallback(SwingCardCallback cb, int type)
    {
        // type is forwarded unchanged, and this wrapper attaches no meaning to it.
        return InfoUtilManager.getInstance().registerWiegandCallback(cb, type);
    }

    /**
     * 注销韦根读卡回调
     * <br/>
     * @param callback 接口回调
     * @return true 注销成功 false 注销异常
     */
    public static boolean unregisterWiegandCallback(SwingCardCallback callback)
    {
        return InfoUtilManager.getInstance().unregisterWiegandCallback(callback);
    }

    /**
     * 设置门禁输出状态
     * <br/>
     * @param isEnabled 门禁状态
     */
    public static void setAccessControl(boolean isEnabled)
    {
        // Void: read the state back with getAccessControl.
        InfoUtilManager.getInstance().setAccessControl(isEnabled);
    }

    /**
     * 获取门禁状态
     * <br/>
     * @return 门禁状态
     */
    public static boolean getAccessControl()
    {
        return InfoUtilManager.getInstance().getAccessControl();
    }

    /**
     * 设置电子锁的状态
     * <br/>
     * @param isEnabled 打开/关闭
     * @param electricLockId 电子锁 ID ElectricLockId.java
     * @return 0, 操作成功； -1,操作失败。
     */
    public static int setElectricLock(int electricLockId, boolean isEnabled)
    {
        // The lock ID comes first and the on/off flag second. Neither is checked here.
        return InfoUtilManager.getInstance().setElectricLock(electricLockId, isEnabled);
    }

    /**
     * 电子锁状态
     * <br/>
     * @param electricLockId 电子锁 ID ElectricLockId.java
     * @return true, 打开； false,关闭。
     */
    public static boolean getElectricLock(int electricLockId)
    {
        return InfoUtilManager.getInstance().getElectricLock(electricLockId);
    }

    /**
     * 设置呼吸灯
     * <br/>
     * @return 0 操作成功, -1 操作失败
     */
    public static int setBlnControl(BreathingLampConfig cfg)
    {
        return InfoUtilManager.getInstance().setBlnControl(cfg);
    }

    /**
     * 设置配对功能状态
     * <br/>
     * @param sel 功能状态
     * @return 0 操作成功, -1 操作失败
     */
    public static int setPairingFuncState(int sel)
    {
        // sel is forwarded without range checking.
        return InfoUtilManager.getInstance().setPairingFuncState(sel);
    }

    /**
     * 获取配对功能状态
     * <br/>
     * @return 功能状态
     */
    public static int getPairingFuncState()
    {
        return InfoUtilManager.getInstance().getPairingFuncState();
    }

    /**
     * 注册报警按钮监听回调。
     * <br/>
     * @param cb 报警按钮的监听回调。
     * @return true 注册成功 false 注册异常
     */
    public static boolean registerAlarmButtonCallback(AlarmButtonCallback cb)
    {
        return InfoUtilManager.getInstance().registerAlarmButtonCallback(cb);
    }

    /**
     * 注销报警按钮监听回调。
     * <br/>
     * @param cb 注销报警按钮的监听回调。
     * @return true 注销成功 false 注销异常
     */
    public static boolean unregisterAlarmButtonCallback(AlarmButtonCallback cb)
    {
        return InfoUtilManager.getInstance().unregisterAlarmButtonCallback(cb);
    }

    /**
     * 注册额温接口监听
     * <br/>
     * @param callback 接口回调
     * @return true 注册成功 false 注册异常
     */
    public static boolean bleThermometer(ThermometerCallback callback)
    {
        return InfoUtilManager.getInstance().bleThermometer(callback);
    }

    /**
     * 注销额温接口监听
     * <br/>
     * @param callback 接口回调
     * @return true 注销成功 false 注销异常
     */
    public static boolean unregisterBleThermometer(ThermometerCallback callback)
    {
        return InfoUtilManager.getInstance().unregisterBleThermometer(callback);
    }

    /**
     * 获取连接额温枪蓝牙状态
     * <br/>
     * @return 蓝牙连接状态
     */
    public static int getBleConnectState()
    {
        return InfoUtilManager.getInstance().getBleConnectState();
    }

    /**
     * 是否连接上蓝牙额温枪
     * <br/>
     * @return true:连接上 false:未连接上
     */
    public static boolean isBleThermometerConnected()
    {
        return InfoUtilManager.getInstance().isBleThermometerConnected();
    }

    /**
     * 打开或关闭 LCD V56 的 watch dog
     * <br/>
     * @param enabled true 打开, false 关闭
     * @return true 打开或关闭 watch dog 成功, false 发送消息异常
     */
    public static boolean setLcdV56WatchDog(boolean enabled)
    {
        return InfoUtilManager.getInstance().setLcdV56WatchDog(enabled);
    }

    /**
     * LCD V56 更新
     * <br/>
     * @return true 成功, false 失败
     */
    public static boolean setLcdV56Update()
    {
        return InfoUtilManager.getInstance().setLcdV56Update();
    }

    /**
     * 设置 LCD V56 屏幕参数
     * <br/>
     * @param data 屏幕参数
     * <br/>
     * @return true 成功, false 失败
     */
    public static boolean setLcdV56ScreenParam(int data)
    {
        // The int parameter is forwarded as is, with no range check here.
        return InfoUtilManager.getInstance().setLcdV56ScreenParam(data);
    }

    /**
     * 获取LCD V56固件版本号
     * <br/>
     * @return 固件版本号
     */
    public static String getLcdV56Version()
    {
        return InfoUtilManager.getInstance().getLcdV56Version();
    }

    /**
     * 获取LCD V56看门狗状态
     * <br/>
     * @return 激活/取消
     */
    public static boolean getLcdV56WatchDog()
    {
        return InfoUtilManager.getInstance().getLcdV56WatchDog();
    }

    /**
     * 设置 LCD V56 的LED颜色
     * <br/>
     * @param enabled 颜色值
     * @return true 成功, false 失败
     */
    public static boolean setLcdV56LedColor(int enabled)
    {
        // The int parameter is a color value despite its name, and it is forwarded unchecked.
        return InfoUtilManager.getInstance().setLcdV56LedColor(enabled);
    }

    /**
     * 注册身份证信息读取回调
     * <br/>
     * @param callback 回调接口
     * @return true:注册成功 false:注册失败
     */
    public static boolean registerIDCardInfoCallback(IDCardInfoCallback callback)
    {
        return InfoUtilManager.getInstance().registerIDCardInfoCallback(callback);
    }

    /**
     * 取消注册身份证信息读取回调
     * <br/>
     * @param callback 回调接口
     * @return true:取消成功 false:取消失败
     */
    public static boolean unregisterIDCardInfoCallback(IDCardInfoCallback callback)
    {
        return InfoUtilManager.getInstance().unregisterIDCardInfoCallback(callback);
    }

    /**
     * 设置LED 灯的整体亮度
     * <br/>
     * @param val 亮度等级
     * @return true 设置成功, false 设置失败
     */
    public static boolean setLedBrightness(int val)
    {
        // The brightness level is forwarded without range checking. Read it back with
        // getLedBrightness.
        return InfoUtilManager.getInstance().setLedBrightness(val);
    }

    /**
     * 获取LED 灯的整体亮度值
     * <br/>
     * @return LED灯亮度等级
     */
    public static int getLedBrightness()
    {
        return InfoUtilManager.getInstance().getLedBrightness();
    }

    /**
     * 设置 LED 灯的自动调节
     * <br/>
     * @param enabled true 打开功能, false 关闭功能
     * @param datas 设置值
     * @return true 设置成功, false 设置失败
     */
    public static boolean setLedVolume(boolean enabled, int datas)
    {
        // datas is forwarded whether enabled is true or false.
        return InfoUtilManager.getInstance().setLedVolume(enabled, datas);
    }

    /**
     * 获取LED 灯的自动调节设置值
     * <br/>
     * @return 设置值
     */
    public static int getLedVolumeVlaue()
    {
        return InfoUtilManager.getInstance().getLedVolumeVlaue();
    }

    /**
     * 获取LED 灯的自动调节是否启用
     * <br/>
     * @return true 启用, false 禁用
     */
    public static boolean getLedVolumeEnable()
    {
        return InfoUtilManager.getInstance().getLedVolumeEnable();
    }

    /**
     * 设置灯源
     * <br/>
     * @param auto true 自动, false 手动
     * @param sel 灯源
     * <br/>
     * @return true 设置灯源成功 false 设置异常
     */
    public static boolean setLedSource(boolean auto, int sel)
    {
        // sel is forwarded even when auto is true.
        return InfoUtilManager.getInstance().setLedSource(auto, sel);
    }

    /**
     * 获取灯源
     * <br/>
     * @return 灯源
     */
    public static int getLedSource()
    {
        return InfoUtilManager.getInstance().getLedSource();
    }

    /**
     * 灯源是否自动
     * <br/>
     * @return true 自动, false 手动
     */
    public static boolean ledSourceIsAuto()
    {
        return InfoUtilManager.getInstance().ledSourceIsAuto();
    }

    /**
     * 设置场景模式
     * <br/>
     * @param sel 0 为室内模式, 1 为室外模式
     * @return true 设置成功, false 设置异常
     */
    public static boolean setLedScene(int sel)
    {
        // Values other than 0 and 1 are forwarded unchecked.
        return InfoUtilManager.getInstance().setLedScene(sel);
    }

    /**
     * 获取场景模式
     * <br/>
     * @return 0 为室内模式, 1 为室外模式
     */
    public static int getLedScene()
    {
        return InfoUtilManager.getInstance().getLedScene();
    }

    /**
     * 开启或关闭灯光指示条
     * <br/>
     * @param enabled LED打开或关闭
     * @return true:执行命令成功, false:执行命令异常
     */
    public static boolean setLedIndicatorEnable(boolean enabled)
    {
        return InfoUtilManager.getInstance().setLedIndicatorEnable(enabled);
    }

    /**
     * 获取LED指示灯是否开启
     * <br/>
     * @return true 已开启; false 未开启
     */
    public static boolean getLedIndicatorEnable()
    {
        return InfoUtilManager.getInstance().getLedIndicatorEnable();
    }

    /**
     * 开启或关闭3D识别灯
     * <br/>
     * @param enabled LED打开或关闭
     * @return true 设置成功, false 设置失败
     */
    public static boolean setLed3DEnable(boolean enabled)
    {
        return InfoUtilManager.getInstance().setLed3DEnable(enabled);
    }

    /**
     * 获取3D识别灯状态
     * <br/>
     * @return true 已开启, false 未开启
     */
    public static boolean getLed3DEnable()
    {
        return InfoUtilManager.getInstance().getLed3DEnable();
    }

    /**
     * No return convention is stated here. The string is passed through, and the manager's int
     * result is returned unchanged.
     */
    public static int setAppAsLauncher(String string)
    {
        return InfoUtilManager.getInstance().setAppAsLauncher(string);
    }

    /**
     * The launcher value is returned exactly as the manager supplies it.
     */
    public static String getLauncherApp()
    {
        return InfoUtilManager.getInstance().getLauncherApp();
    }

    /**
     * direction is forwarded unchecked. Read it back with getCameraDir.
     */
    public static int setCameraDir(int direction)
    {
        return InfoUtilManager.getInstance().setCameraDir(direction);
    }

    public static int getCameraDir()
    {
        return InfoUtilManager.getInstance().getCameraDir();
    }

	/**
	 * status is forwarded unchecked, and the int result comes straight from the manager.
	 */
	public static int controlFan(int status)
	{
        return InfoUtilManager.getInstance().controlFan(status);
	}

    /**
     * The raw int from the manager is returned with no mapping applied here.
     */
    public static int getDoorStatus()
    {
        return InfoUtilManager.getInstance().getDoorStatus();
    }

    /**
     * Registration and unregistration both take an EntranceCallback. The boolean result comes
     * straight from the manager.
     */
    public static boolean registerEntranceCallback(EntranceCallback callback)
    {
        return InfoUtilManager.getInstance().registerEntranceCallback(callback);
    }

    public static boolean unregisterEntranceCallback(EntranceCallback callback)
    {
        return InfoUtilManager.getInstance().unregisterEntranceCallback(callback);
    }

    /**
     * Void: the event is handed over and no result comes back.
     */
    public static void sendMotionEvent(MotionEvent event)
    {
        InfoUtilManager.getInstance().sendMotionEvent(event);
    }

    /**
     * Returns nothing, so a failed registration cannot be detected from this call.
     */
    public static void registerGlobalTouchListener(IGlobalTouchListener listener)
    {
        InfoUtilManager.getInstance().registerGlobalTouchListener(listener);
    }

    public static void unregisterGlobalTouchListener(IGlobalTouchListener listener)
    {
        InfoUtilManager.getInstance().unregisterGlobalTouchListener(listener);
    }

    /**
     * Void: delivery of the key event is not reported.
     */
    public static void sendKeyEvent(KeyEvent event)
    {
        InfoUtilManager.getInstance().sendKeyEvent(event);
    }

    /**
     * Like the touch listener, registration gives no result to check.
     */
    public static void registerKeyEventListener(IGlobalKeyEventListener listener)
    {
        InfoUtilManager.getInstance().registerKeyEventListener(listener);
    }

    public static void unregisterKeyEventListener(IGlobalKeyEventListener listener)
    {
        InfoUtilManager.getInstance().unregisterKeyEventListener(listener);
    }

    /**
     * 设置动作补偿
     * @param enable true 开启 false 关闭
     */
    public static void setMotionCompensation(boolean enable)
    {
        // Void. Read the setting back with getMotionCompensation.
        InfoUtilManager.getInstance().setMotionCompensation(enable);
    }

    /**
     * 获取动作补偿是否开启
     * @return true 开启 false 关闭
     */
    public static boolean getMotionCompensation()
    {
        return InfoUtilManager.getInstance().getMotionCompensation();
    }

}
