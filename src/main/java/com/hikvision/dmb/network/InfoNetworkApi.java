package com.hikvision.dmb.network;

import com.hikvision.dmb.EthernetConfig;
import com.hikvision.dmb.EthernetIpv6Config;
import com.hikvision.dmb.WifiProbeCallback;

public class InfoNetworkApi
{

    //获得以太网静态IPV4地址信息
    public static EthernetConfig getEthernetConfig(){

        // Null when the service lookup fails or the remote call throws, so callers must check
        // before use.
        return InfoNetworkManager.getInstance().getEthernetConfig();
    }

    //获得以太网静态IPV6地址信息
    public static EthernetIpv6Config getEthernetIpv6Config()
    {
        return InfoNetworkManager.getInstance().getEthernetIpv6Config();
    }

    //设置以太网静态IPV6地址信息
    public static int updateEthernetIpv6Config(EthernetIpv6Config ethernetConfig)
    {
        return InfoNetworkManager.getInstance().updateEthernetIpv6Config(ethernetConfig);
    }

    //设置以太网静态IPV4地址信息
    public static int updateEthernetConfig(EthernetConfig ethernetConfig)
    {

        return InfoNetworkManager.getInstance().updateEthernetConfig(ethernetConfig);
    }

    /**
     * 将设置的信息写入到系统
     *
     */
    public static int updateDevInfo(EthernetConfig devInfo){
        // Makes the same call as updateEthernetConfig, so the two names are interchangeable.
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
     * @param enabled 启用/禁用
     * @return true 执行完成, false 执行异常
     */
    public static boolean setEthernetEnabled(boolean enabled)
    {
        return InfoNetworkManager.getInstance().setEthernetEnabled(enabled);
    }

    /**
     * 启动wifi探针扫描
     * <br/>
     * @param callback 回调接口
     * @return true 执行完成, false 执行异常
     */
    public static boolean startWifiprobeScan(WifiProbeCallback callback)
    {
        // The callback is handed through unchanged. Release it later with unregisterWifiprobe.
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
     * <br/>
     * @return 1 存在, 0 不存在, -1 执行异常
     */
    public static int isWifiModuleExists()
    {
        // Below API 33 this is always 1, because the manager answers without asking the service.
        return InfoNetworkManager.getInstance().isWifiModuleExists();
    }

    /**
     * 连接预置wifi
     * <br/>
     * @param ssid wifi名称
     * @param pwd wifi密码
     * @return 0 连接离线wifi, 1 连接在线wifi， -1 连接失败
     */
    public static int connectPresetWifi(String ssid, String pwd)
    {
        return InfoNetworkManager.getInstance().connectPresetWifi(ssid, pwd);
    }

    /**
     * 开启wifi热点
     * <br/>
     * @param enabled true 开启, false 关闭
     * @return 1 操作成功, -1 操作失败
     */
    public static int openWifiAP(boolean enabled)
    {
        return InfoNetworkManager.getInstance().openWifiAP(enabled);
    }
}
