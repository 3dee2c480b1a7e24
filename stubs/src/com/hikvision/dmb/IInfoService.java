// Stand-in for the Hikvision DMB SDK (no registry serves it): the vendor's "INFO_SERVICE" binder interface (AIDL-shaped).
// Stub.asInterface gives the service only where it runs in this process; a foreign binder's
// transaction codes are unknown, so it counts as no service (null).
package com.hikvision.dmb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInfoService extends IInterface {
    IInfoDisplay getInfoDisplay() throws RemoteException;
    IInfoSystem getInfoSystem() throws RemoteException;
    IInfoTime getInfoTime() throws RemoteException;
    IInfoUtil getInfoUtil() throws RemoteException;
    IInfoNetwork getInfoNetwork() throws RemoteException;
    IInfoSadp getInfoSadp() throws RemoteException;
    SdkVersion getSdkVersion() throws RemoteException;
    boolean getDMBFlag() throws RemoteException;
    void setDMBFlag(boolean enable) throws RemoteException;
    IInfoCapability getInfoCapability() throws RemoteException;

    abstract class Stub extends Binder implements IInfoService {
        public static final String DESCRIPTOR = "com.hikvision.dmb.IInfoService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInfoService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInfoService ? (IInfoService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
