// Stand-in for the Hikvision DMB SDK (no registry serves it): a callback the app only passes to the vendor service (AIDL-shaped).
package com.hikvision.dmb;

import android.os.IInterface;

public interface ThermometerCallback extends IInterface {
}
