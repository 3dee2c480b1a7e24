package com.hikvision.dmb.network;

import android.os.Build;
import android.util.Log;

import com.hikvision.dmb.EthernetConfig;
import com.hikvision.dmb.EthernetIpv6Config;
import com.hikvision.dmb.IInfoNetwork;
import com.hikvision.dmb.InfoManager;
import com.hikvision.dmb.WifiProbeCallback;

/**
 * 网络信息管理器,对服务层IInfoNetwork接口的调用封装实现
 * <ul>
 * <li>静态IP配置</li>
 * <li>wifiprobe监听</li>
 * </ul>
 *
 */
public class InfoNetworkManager
{

    /**
     * 标签
     */
    private static final String TAG = "InfoNetworkManager";

    /**
     *实例
     */
    static InfoNetworkManager mInstance;

    /**
     * IInfoNetwork远程服务
     */
    private static IInfoNetwork mService;

    /**
     * 单例模式，构造函数私有化
     */
    private InfoNetworkManager()
    {

    }

    /**
     * 获得实例
     * @return 实例
     */
    public static InfoNetworkManager getInstance()
    {
        // The outer check skips the lock once the instance exists, so only the earliest callers
        // synchronize.
        if (null == mInstance)
        {
            synchronized (InfoNetworkManager.class)
            {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance.
                if (null == mInstance)
                {
                    mInstance = new InfoNetworkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获得服务IInfoNetwork实例
     * <br/>
     * @return 服务IInfoNetwork实例
     */
    private static IInfoNetwork getService()
    {
        try
        {
            // The lookup runs on every call, and mService is overwritten each time it succeeds.
            mService = InfoManager.getInstance().getInfoNetwork();
        }
        catch (Exception e)
        {
            // After a failed lookup, mService keeps the previous lookup's value, which is null if
            // none has succeeded yet.
            e.printStackTrace();
        }
        return mService;

    }
    /**
     * 获得以太网静态IP信息
     * @return 静态IP信息
     */
    public EthernetConfig getEthernetConfig()
    {

        Log.d(TAG, "getSavedConfig()");
        // This may be null. The call on a null service then throws NullPointerException inside the
        // try, and the catch turns it into the method's fallback value. Every method below relies
        // on the same pattern.
        IInfoNetwork service = getService();
        try
        {
            return service.getEthernetConfig();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null covers both a missing service and a remote exception.
        return null;
    }

    /**
     * 获得以太网静态IPV6信息
     *
     * @return 静态IPV6信息
     */
    public EthernetIpv6Config getEthernetIpv6Config()
    {
        Log.d(TAG, "getSavedConfig()");
        IInfoNetwork service = getService();
        try
        {
            return service.getEthernetIpv6Config();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置以太网静态IPV6信息
     *
     * @param ethernetConfig 静态配置信息
     * @return 0 操作成功, -1 操作失败
     */
    public int updateEthernetIpv6Config(EthernetIpv6Config ethernetConfig)
    {
        Log.d(TAG, "updateIpv6DevInfo()");
        IInfoNetwork service = getService();
        try
        {
            return service.updateEthernetIpv6Config(ethernetConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // -1 is the failure value for this and the other int-returning methods. A null service
        // produces it as well.
        return -1;
    }

    /**
     * 设置以太网静态IP
     * @param ethernetConfig 静态IP配置信息
     * @return 0 操作成功, -1 操作失败
     */
    public int updateEthernetConfig(EthernetConfig ethernetConfig)
    {
        Log.d(TAG, "updateDevInfo()");
        IInfoNetwork service = getService();
        try
        {
            return service.updateEthernetConfig(ethernetConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取连接网络的IP(以太网/移动网/wlan)
     * @return 当获取IP成功时，返回IP地址，否则为0.0.0.0
     */
    public String getOptimalIp()
    {
        Log.d(TAG, "getOptimalIp()");
        IInfoNetwork service = getService();
        try
        {
            return service.getOptimalIp();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * 设置以太网启用/禁用
     * @param isEnabled 启用/禁用
     * @return true 执行完成, false 执行异常
     */
    public boolean setEthernetEnabled(boolean isEnabled)
    {
        Log.d(TAG, "setEthernetEnabled()");
        IInfoNetwork service = getService();
        try
        {
            return service.setEthernetEnabled(isEnabled);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // false covers both a missing service and a remote exception.
        return false;
    }

    /**
     * 启动wifi探针扫描
     * <br/>
     * @param callback 回调接口
     * @return true 执行完成, false 执行异常
     */
    public boolean startWifiprobeScan(WifiProbeCallback callback)
    {
        Log.d(TAG, "swingCard()");
        IInfoNetwork service = getService();
        try
        {
            // The callback is passed to the service unchanged.
            return service.startWifiprobeScan(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 注销wifi探针回调
     * <br/>
     * @param callback 回调接口
     * @return true 执行完成, false 执行异常
     */
    public boolean unregisterWifiprobe(WifiProbeCallback callback)
    {
        Log.d(TAG, "unregisterWifiprobe()");
        IInfoNetwork service = getService();
        try
        {
            return service.unregisterWifiprobe(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断wifi模块是否存在，SDK 33 以下直接返回 1
     *
     * @return 1 存在, -1 操作失败
     */
    public int isWifiModuleExists()
    {
        Log.d(TAG, "isWifiModuleExists()");
        // Below API 33 the service is never consulted, and the module is reported present.
        if (Build.VERSION.SDK_INT < 33) {
            return 1;
        }

        IInfoNetwork service = getService();
        try
        {
            return service.isWifiModuleExists();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only on API 33 and above, when the lookup or the remote call fails.
        return -1;
    }

    /**
     * 连接预置wifi
     *
     * @return 0 连接离线wifi, 1 连接在线wifi， -1 连接失败
     */
    public int connectPresetWifi(String ssid, String pwd)
    {
        Log.d(TAG, "isWifiModuleExists()");
        IInfoNetwork service = getService();
        try
        {
            return service.connectPresetWifi(ssid, pwd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // -1 on any failure. 0 and 1 can only come from the service itself.
        return -1;
    }

    /**
     * 开启wifi热点
     *
     * @return 1 操作成功, -1 操作失败
     */
    public int openWifiAP(boolean ap)
    {
        Log.d(TAG, "openWifiAP()");
        IInfoNetwork service = getService();
        try
        {
            return service.openWifiAP(ap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The same flag both opens and closes the hotspot, and either way failure yields -1.
        return -1;
    }
}
