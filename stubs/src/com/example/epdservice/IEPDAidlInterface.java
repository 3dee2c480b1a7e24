// Stand-in for the e-paper display service's AIDL interface (a vendor on-device service; no registry
// serves it). Stub.asInterface gives the service only where it runs in this process; a foreign
// binder's transaction codes are unknown, so it counts as no service (null).
package com.example.epdservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEPDAidlInterface extends IInterface {
    /** >= 0 where an e-paper panel is served. */
    int getServiceStatus() throws RemoteException;

    void registerCallback(IEPDAidlCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    /** The answer comes back through the callback (RSP_GETDEVICEINFO). */
    void getEPDInfo() throws RemoteException;

    int sendImage(String path, int x, int y, int w, int h, boolean full, int mode) throws RemoteException;

    void installAPK(String dir, String fileName, String packageName) throws RemoteException;

    String getBootApp() throws RemoteException;

    abstract class Stub extends Binder implements IEPDAidlInterface {
        public static final String DESCRIPTOR = "com.example.epdservice.IEPDAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEPDAidlInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEPDAidlInterface ? (IEPDAidlInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
