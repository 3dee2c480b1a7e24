// Stand-in for the e-paper display service's callback AIDL interface (a vendor on-device service; no
// registry serves it). The app implements Stub; the service answers through onServiceCallback.
package com.example.epdservice;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEPDAidlCallback extends IInterface {
    void onServiceCallback(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IEPDAidlCallback {
        public static final String DESCRIPTOR = "com.example.epdservice.IEPDAidlCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
