/*
 * Classifies the running device by exact, case-sensitive comparison of Build.MODEL against fixed
 * model strings, with PmHelper.pmFileExists() as an extra V1 signal. A device that matches any
 * check is V1 or V2 but never both, so callers can branch on one without testing the other.
 */
package application.helpers;

import android.os.Build;

public class JalroLiaHelper {

    /**
     * Compared with equals, so a model reported in a different case or with extra spaces matches
     * none of these.
     */
    static String X96Max_Plus2 ="X96Max_Plus2";
    static String franklin ="franklin";
    static String PMEX96 ="PMEX96";
    static String PMEX96GSM ="PMEX96GSM";
    static String PMERK3588 ="PMERK3588";

    /**
     * True exactly when isJalroLiaV1() or isJalroLiaV2() is true. The pm file check lets devices
     * with any other model count as well.
     */
    public static boolean isJalroLia(){
       return Build.MODEL.equals(franklin) ||  Build.MODEL.equals(X96Max_Plus2) || Build.MODEL.equals(PMEX96) || Build.MODEL.equals(PMEX96GSM) || Build.MODEL.equals(PMERK3588) || PmHelper.pmFileExists();
    }

    public static boolean isJalroLiaV1() {
        // The !isJalroLiaV2() guard gives V2 models priority: a PMEX96 that also has the pm file
        // counts as V2 only.
        return ((Build.MODEL.equals(franklin)|| Build.MODEL.equals(X96Max_Plus2) || PmHelper.pmFileExists() ))  && !isJalroLiaV2();
    }

    public static boolean isJalroLiaV2() {
        return (Build.MODEL.equals(PMEX96) || Build.MODEL.equals(PMEX96GSM) || Build.MODEL.equals(PMERK3588));
    }

    public static boolean isPMEX96() {
        return Build.MODEL.equals(PMEX96);
    }

    public static boolean isPMEX96GSM() {
        return Build.MODEL.equals(PMEX96GSM);
    }

    public static boolean isPMERK3588() {
        return Build.MODEL.equals(PMERK3588);
    }

}
