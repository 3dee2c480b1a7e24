/*
 * Builds a token from the bytes of the current timestamp, the reason, the mac and ww, in that
 * order, and Base64-encodes them. Any exception returns null.
 */
package application.helpers;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TokenHelper {

    public static String reasonPm = "pm";

    public static String GenerateToken(String mac, String ww, String reason) {
        try {
            Date now = new Date();

            // "hh" is the 12-hour clock and the pattern has no AM/PM marker, so morning and
            // evening times of the same clock reading give the same text.
            byte[] dateArray = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss").format(now).getBytes();
            byte[] reasonArray = reason.getBytes();
            byte[] ww1Array = ww.getBytes();
            byte[] macArray = mac.getBytes();

            // The mac bytes come before ww even though ww is the second parameter.
            byte[] newArray = new byte[dateArray.length + reasonArray.length + macArray.length + ww1Array.length];

            System.arraycopy(dateArray, 0, newArray, 0, dateArray.length);
            System.arraycopy(reasonArray, 0, newArray, dateArray.length, reasonArray.length);
            System.arraycopy(macArray, 0, newArray, dateArray.length + reasonArray.length, macArray.length);
            System.arraycopy(ww1Array, 0, newArray, dateArray.length + reasonArray.length + macArray.length, ww1Array.length);

            // Base64.DEFAULT breaks lines every 76 characters and ends the output with a newline.
            return Base64.encodeToString(newArray, Base64.DEFAULT);

        } catch (Exception e) {
            return null;
        }
    }
}
