// Stand-in for the Hikvision DMB SDK (no registry serves it): the display part of the vendor service (AIDL-shaped).
package com.hikvision.dmb;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInfoDisplay extends IInterface {
    Bitmap screenShot(int width, int height) throws RemoteException;
}
