package com.hikvision.dmb.network;

import com.hikvision.dmb.EthernetConfig;
import com.hikvision.dmb.EthernetIpv6Config;
import com.hikvision.dmb.WifiProbeCallback;

/**
 * Mirrors InfoNetworkApi method for method. Both delegate to the one InfoNetworkManager singleton,
 * so they share the same state, return codes and fallbacks.
 */
public class InfonNetworkApi
{
    public static EthernetConfig getEthernetConfig(){
        // Null when the service is unavailable or the call throws.
        return InfoNetworkManager.getInstance().getEthernetConfig();
    }

    public static EthernetIpv6Config getEthernetIpv6Config()
    {
        return InfoNetworkManager.getInstance().getEthernetIpv6Config();
    }

    public static int updateEthernetIpv6Config(EthernetIpv6Config ethernetConfig)
    {
        return InfoNetworkManager.getInstance().updateEthernetIpv6Config(ethernetConfig);
    }

    public static int updateEthernetConfig(EthernetConfig ethernetConfig)
    {
        return InfoNetworkManager.getInstance().updateEthernetConfig(ethernetConfig);
    }

    /**
     * 将设置的信息写入到系统
     *
     */
    public static int updateDevInfo(EthernetConfig devInfo){
        // Makes the same call as updateEthernetConfig.
        return InfoNetworkManager.getInstance().updateEthernetConfig(devInfo);
    }
    /**
     * 获取优先级最高的连接网络的IP(以太网/移动网/WIFI)
     *
     */
    public static String getOptimalIp() {
        return InfoNetworkManager.getInstance().getOptimalIp();
    }

    /**
     * 设置以太网启用/禁用
     * <br/>
     * @param isEnabled 启用/禁用
     * @return true 执行完成, false 执行异常
     */
    public static boolean setEthernetEnabled(boolean isEnabled)
    {
        return InfoNetworkManager.getInstance().setEthernetEnabled(isEnabled);
    }

    /**
     * 启动wifi探针扫描
     * <br/>
     * @param callback 回调接口
     * @return true 执行完成, false 执行异常
     */
    public static boolean startWifiprobeScan(WifiProbeCallback callback)
    {
        return InfoNetworkManager.getInstance().startWifiprobeScan(callback);
    }

    /**
     * 注销wifi探针回调
     * <br/>
     * @param callback 回调接口
     * @return true 执行完成, false 执行异常
     */
    public static boolean unregisterWifiprobe(WifiProbeCallback callback)
    {
        return InfoNetworkManager.getInstance().unregisterWifiprobe(callback);
    }

    /**
     * 判断wifi模块是否存在
     *
     * @return 1 存在, -1 操作失败
     */
    public static int isWifiModuleExists()
    {
        // Returns 1 without any service call below API 33.
        return InfoNetworkManager.getInstance().isWifiModuleExists();
    }

    /**
     * 连接预置wifi
     *
     * @return 0 连接离线wifi, 1 连接在线wifi， -1 连接失败
     */
    public static int connectPresetWifi(String ssid, String pwd)
    {
        return InfoNetworkManager.getInstance().connectPresetWifi(ssid, pwd);
    }

    /**
     * 开启wifi热点
     *
     * @return 1 操作成功, -1 操作失败
     */
    public static int openWifiAP(boolean ap)
    {
        return InfoNetworkManager.getInstance().openWifiAP(ap);
    }
}
