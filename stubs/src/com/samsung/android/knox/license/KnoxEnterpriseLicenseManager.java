// Stand-in for Samsung Knox's KnoxEnterpriseLicenseManager (the Knox SDK is not served by any
// registry): a licence check that never activates; every activation request is refused.
package com.samsung.android.knox.license;

import android.content.Context;

public class KnoxEnterpriseLicenseManager {
    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager();
    }

    /** Never activates: there is no Knox licence server here. */
    public void activateLicense(String licenseKey) {
        throw new SecurityException("Knox licence activation refused");
    }
}
