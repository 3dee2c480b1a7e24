/*
 * Resolution-fixing background task for JalroLia devices. doInBackground first calls mustExecute
 * as a gate. It then reads the display resolution the platform reports through PmHelper and
 * compares it with the current window size from getWindowResolution. If the reported size is one
 * of three accepted sizes and differs from the window, it runs a shell command that sets window
 * size and a density chosen by selectDensity. Any exception is recorded through MyExceptionHandler
 * and the task returns false; every other path returns true.
 */
package application.helpers;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.WindowManager;

import application.productmedev.MyApplication;

public class SetDeviceResolution extends AsyncTask<String, Integer, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            if (!mustExecute()) {
                return true;
            }

            String resultToStore = null;
            if (JalroLiaHelper.isJalroLiaV1()) {
                resultToStore = PmHelper.getJalroLiaV1Resolution();
            }
            // This check runs after the V1 check, so if both report true the V2 value replaces the
            // V1 value.
            if (JalroLiaHelper.isJalroLiaV2()) {
                if (JalroLiaHelper.isPMERK3588()) {
                    resultToStore = PmHelper.getPMERK3588JalroLiaDisplayRes();
                } else {
                    resultToStore = PmHelper.getJalroLiaDisplayModeRes();
                }
            }


            if (resultToStore == null || resultToStore.isEmpty()) {
                return true;
            }

            // Only these three sizes are acted on; any other reported value leaves the display
            // untouched.
            if (!resultToStore.equals("1280x720") && !resultToStore.equals("1920x1080") && !resultToStore.equals("3840x2160")) {
                return true;
            }

            Point windowResolution = getWindowResolution();
            // For example, a window of 1920x1080 and a stored "1920x1080" match on both parts, so
            // no command is run.
            if ((String.valueOf(windowResolution.x).equals(resultToStore.split("x")[0])) && String.valueOf(windowResolution.y).equals(resultToStore.split("x")[1])) {
                return true;
            }

            // For "3840x2160" this builds "wm size 3840x2160 && wm density 480" followed by a
            // newline.
            String cmdToExecute = "wm size " + resultToStore + " && wm density " + selectDensity(resultToStore) + "\n";
            PmHelper.executeBashCommand(cmdToExecute);
            return true;
        } catch (Exception e) {
            MyExceptionHandler.SaveCrash(e, "SetDeviceResolution");
            return false;
        }
    }

    private boolean mustExecute() {
        // The "NONE" default means an unset strip device type counts as none, so the task still
        // runs.
        return JalroLiaHelper.isJalroLia() && Prefs.getString(PDec.STRIP_DEVICE_TYPE, "NONE").equals("NONE") && !Prefs.getBoolean(PDec.ENABLE_LOCAL_VIDEO_WALL, false);
    }

    private Point getWindowResolution() {
        Point resolution = new Point();
        WindowManager wm = (WindowManager) MyApplication.getAppCntx().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(resolution);
        return resolution;
    }

    private String selectDensity(String resolution) {
        if (resolution.equals("3840x2160")) {
            return "480";
        }

        return "240";
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
