// Stand-in for Samsung Knox's EnterpriseDeviceManager (the Knox SDK is not served by any registry):
// this is no Knox device, so the policies it hands out refuse every action.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.devicesecurity.PasswordPolicy;

public class EnterpriseDeviceManager {
    private final PasswordPolicy passwordPolicy = new PasswordPolicy();

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }
}
