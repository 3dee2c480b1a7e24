// Stand-in for the Hikvision DMB SDK (no registry serves it): a part of the vendor service that the app only passes on (AIDL-shaped, no calls).
package com.hikvision.dmb;

import android.os.IInterface;

public interface IInfoSadp extends IInterface {
}
