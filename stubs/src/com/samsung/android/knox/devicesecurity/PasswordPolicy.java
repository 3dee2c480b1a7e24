// Stand-in for Samsung Knox's PasswordPolicy (the Knox SDK is not served by any registry): without
// a Knox framework and an activated licence the reboot is refused as Knox refuses it.
package com.samsung.android.knox.devicesecurity;

public class PasswordPolicy {
    public boolean reboot(String reason) {
        throw new SecurityException("No Knox framework and no active Knox licence on this device");
    }
}
