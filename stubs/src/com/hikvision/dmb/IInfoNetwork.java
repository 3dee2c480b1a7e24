// Stand-in for the Hikvision DMB SDK (no registry serves it): the network part of the vendor service (AIDL-shaped), as InfoNetworkManager calls it.
package com.hikvision.dmb;

import android.os.IInterface;
import android.os.RemoteException;

public interface IInfoNetwork extends IInterface {
    EthernetConfig getEthernetConfig() throws RemoteException;
    EthernetIpv6Config getEthernetIpv6Config() throws RemoteException;
    int updateEthernetIpv6Config(EthernetIpv6Config config) throws RemoteException;
    int updateEthernetConfig(EthernetConfig config) throws RemoteException;
    String getOptimalIp() throws RemoteException;
    boolean setEthernetEnabled(boolean enable) throws RemoteException;
    boolean startWifiprobeScan(WifiProbeCallback callback) throws RemoteException;
    boolean unregisterWifiprobe(WifiProbeCallback callback) throws RemoteException;
    int isWifiModuleExists() throws RemoteException;
    int connectPresetWifi(String ssid, String password) throws RemoteException;
    int openWifiAP(boolean open) throws RemoteException;
}
