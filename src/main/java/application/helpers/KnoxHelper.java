/*
 * Wraps Samsung Knox calls that activate the enterprise license, report whether it is active, and
 * reboot the device through the Knox password policy. Both the check and the activation guard read
 * the stored flag IS_LICENSE_ACTIVATED_KEY, and this class never writes that flag.
 */
package application.helpers;

import android.content.Context;
import android.util.Log;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class KnoxHelper {

    public static boolean hasKnoxLicense() {
        return Prefs.getBoolean("IS_LICENSE_ACTIVATED_KEY", false);
    }

    public static void KnoxReboot(Context context) {
        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            PasswordPolicy ppm = edm.getPasswordPolicy();

            Log.i(Constants.LOG_TAG, "restart delay");
            Log.i(Constants.LOG_TAG, "delay finished");
            // Rebooting needs Knox admin rights; a SecurityException is caught and ignored, so the
            // method returns without a reboot.
            ppm.reboot("Knox enforced");
        } catch (SecurityException e) {
        }
    }

    public static void activateKnoxLicenseIfNeeded(Context context) {
        if (!Prefs.getBoolean("IS_LICENSE_ACTIVATED_KEY", false)) {
            try {
                // The call only asks Knox to activate; the stored flag is not set here, so every
                // call repeats the request while the flag stays false.
                KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(Constants.KPE_LICENSE_KEY_PROD);
                Log.d(Constants.LOG_TAG, "Knox license activation...");
            } catch (Exception e) {
                Log.e(Constants.LOG_TAG, "Knox license activation failure... " + e.getMessage());
            }
        }
    }

    public interface Constants {
        String LOG_TAG = "@@@@ [Knox Restarter] ";
        String KPE_LICENSE_KEY_PROD = "YOUR_KPE_LICENSE_KEY";
    }
}
