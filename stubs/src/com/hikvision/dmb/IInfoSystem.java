// Stand-in for the Hikvision DMB SDK (no registry serves it): the system part of the vendor service (AIDL-shaped).
package com.hikvision.dmb;

import android.os.IInterface;
import android.os.RemoteException;

public interface IInfoSystem extends IInterface {
    String getDeviceType() throws RemoteException;
    void reboot() throws RemoteException;
    int getAdbStatus() throws RemoteException;
    void openAdb() throws RemoteException;
    int systemUpgrade(String path) throws RemoteException;
    String getUpgradeDirectory() throws RemoteException;
}
