/*
 * Builds the byte frames sent to a monitor for each command by passing a control byte, a group
 * byte and a payload to MessageBuilder.build, which prepends the length and appends an XOR
 * checksum. setVolume and setTimezone put a header byte and values in the payload. setTimezone
 * first looks the zone name up in a static map that is filled on first use, and returns null
 * instead of a frame for names the map lacks.
 */
package elraRa;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CommandHelper {

    private static final String TAG = "ElraRa";

    /**
     * Most commands pass these control and group bytes to MessageBuilder.build. setVolume and
     * setTimezone pass the same two values as literals, so changing these constants leaves those
     * two commands untouched.
     */
    private static final byte DEFAULT_GROUP = 0x00;
    private static final byte DEFAULT_CONTROL = 0x01;

    public static byte[] getSICPVersion() {
        return MessageBuilder.build(DEFAULT_CONTROL, DEFAULT_GROUP, new byte[]{});
    }

    public static byte[] setMonitorReboot() {
        return MessageBuilder.build(DEFAULT_CONTROL, DEFAULT_GROUP, new byte[]{});
    }

    /**
     * Clamps the requested level to 0..100 before the byte cast, so 150 sends 100 and -5 sends 0,
     * and no value can wrap into a negative byte; the same level goes to both speakers.
     */
    public static byte[] setVolume(int volume) {
//     Packet structure: SET(0x44) + L-Speaker(Left/mono) + R-Speaker(Right)
        byte volByte = (byte) Math.max(0, Math.min(100, volume));
        // Example: volume 50 yields the 7-byte frame {0x07, 0x01, 0x00, 0x44, 0x32, 0x32, 0x42},
        // where the last byte is 7^1^0^0x44^0x32^0x32.
        return MessageBuilder.build((byte) 0x01, (byte) 0x00, new byte[]{
                (byte) 0x44,        // Header: 68
                volByte,            // Left Speaker (0-100)
                volByte             // Right Speaker (0-100)
        });
    }

    public static byte[] setMuteOn() {
        return MessageBuilder.build(DEFAULT_CONTROL, DEFAULT_GROUP, new byte[]{});
    }

    // Method to set mute off
    public static byte[] setMuteOff() {
        return MessageBuilder.build(DEFAULT_CONTROL, DEFAULT_GROUP, new byte[]{});
    }

    /**
     * Needs an exact key of timezoneByteMap, compared case-sensitively; an unknown name or null
     * (which HashMap.get accepts) logs a warning and returns null, so callers must check the
     * result before sending it.
     */
    public static byte[] setTimezone(String timeZone) {
        initTimezoneMap();  // моля, викай го преди да ползваш map-а

        // The lookup comes only after initTimezoneMap because before that the map is empty, and
        // every name, valid or not, would return null.
        Byte zoneValue = timezoneByteMap.get(timeZone);

        if (zoneValue == null) {
            Log.w(TAG, "Unknown timezone: " + timeZone);
            return null;
        }

        byte[] payload = new byte[]{
                (byte) 0x8A,      // Header: SET TIME ZONE
                zoneValue         // Timezone value
        };

        // Example: "Europe/London" maps to 0x1D, giving the 6-byte frame {0x06, 0x01, 0x00, 0x8A,
        // 0x1D, 0x90}.
        return MessageBuilder.build((byte) 0x01, (byte) 0x00, payload);
    }

    public static byte[] setOrientation(boolean isPortrait) {
        if (isPortrait) {
            return MessageBuilder.build(DEFAULT_CONTROL, DEFAULT_GROUP, new byte[]{});
        } else {
            return MessageBuilder.build(DEFAULT_CONTROL, DEFAULT_GROUP, new byte[]{});
        }
    }

    /**
     * Shared static lookup from zone ID to the byte that setTimezone sends; it starts empty, is
     * filled by initTimezoneMap and is only read after that.
     */
    private static final Map<String, Byte> timezoneByteMap = new HashMap<>();

    /**
     * Treats a non-empty map as already filled, so the puts run on the first setTimezone call only
     * and later calls return at once; values go in ascending order from 0x01 to 0x55.
     */
    private static void initTimezoneMap() {
        if (!timezoneByteMap.isEmpty()) return; // вече е напълнен

        // A name matches only when it is spelled exactly as listed here; another ID for the same
        // zone finds no entry and gets no frame.
        timezoneByteMap.put("Pacific/Midway", (byte) 0x01);
        timezoneByteMap.put("Pacific/Honolulu", (byte) 0x02);
        timezoneByteMap.put("America/Anchorage", (byte) 0x03);
        timezoneByteMap.put("America/Los_Angeles", (byte) 0x04);
        timezoneByteMap.put("America/Tijuana", (byte) 0x05);
        timezoneByteMap.put("America/Phoenix", (byte) 0x06);
        timezoneByteMap.put("", (byte) 0x07);
        timezoneByteMap.put("America/Denver", (byte) 0x08);
        timezoneByteMap.put("America/Costa_Rica", (byte) 0x09);
        timezoneByteMap.put("America/Chicago", (byte) 0x0A);
        timezoneByteMap.put("America/Mexico_City", (byte) 0x0B);
        timezoneByteMap.put("America/Regina", (byte) 0x0C);
        timezoneByteMap.put("America/Bogota", (byte) 0x0D);
        timezoneByteMap.put("America/New_York", (byte) 0x0E);
        timezoneByteMap.put("America/Caracas", (byte) 0x0F);
        timezoneByteMap.put("America/Barbados", (byte) 0x10);
        timezoneByteMap.put("America/Halifax", (byte) 0x11);
        timezoneByteMap.put("America/Manaus", (byte) 0x12);
        timezoneByteMap.put("America/Santiago", (byte) 0x13);
        timezoneByteMap.put("", (byte) 0x14);
        timezoneByteMap.put("America/Sao_Paulo", (byte) 0x15);
        timezoneByteMap.put("America/Argentina/Buenos_Aires", (byte) 0x16);
        timezoneByteMap.put("America/Godthab", (byte) 0x17);
        timezoneByteMap.put("America/Montevideo", (byte) 0x18);
        timezoneByteMap.put("Atlantic/South_Georgia", (byte) 0x19);
        timezoneByteMap.put("Atlantic/Azores", (byte) 0x1A);
        timezoneByteMap.put("Atlantic/Cape_Verde", (byte) 0x1B);
        timezoneByteMap.put("Africa/Casablanca", (byte) 0x1C);
        timezoneByteMap.put("Europe/London", (byte) 0x1D);
        timezoneByteMap.put("Europe/Amsterdam", (byte) 0x1E);
        timezoneByteMap.put("Europe/Belgrade", (byte) 0x1F);
        timezoneByteMap.put("Europe/Brussels", (byte) 0x20);
        timezoneByteMap.put("Europe/Sarajevo", (byte) 0x21);
        timezoneByteMap.put("Africa/Windhoek", (byte) 0x22);
        timezoneByteMap.put("Africa/Brazzaville", (byte) 0x23);
        timezoneByteMap.put("Asia/Amman", (byte) 0x24);
        timezoneByteMap.put("Europe/Athens", (byte) 0x25);
        timezoneByteMap.put("Asia/Beirut", (byte) 0x26);
        timezoneByteMap.put("Africa/Cairo", (byte) 0x27);
        timezoneByteMap.put("Europe/Helsinki", (byte) 0x28);
        timezoneByteMap.put("Asia/Jerusalem", (byte) 0x29);
        timezoneByteMap.put("Africa/Harare", (byte) 0x2A);
        timezoneByteMap.put("Europe/Minsk", (byte) 0x2B);
        timezoneByteMap.put("Asia/Baghdad", (byte) 0x2C);
        timezoneByteMap.put("Europe/Moscow", (byte) 0x2D);
        timezoneByteMap.put("", (byte) 0x2E);
        timezoneByteMap.put("Africa/Nairobi", (byte) 0x2F);
        timezoneByteMap.put("Asia/Tehran", (byte) 0x30);
        timezoneByteMap.put("Asia/Baku", (byte) 0x31);
        timezoneByteMap.put("Asia/Tbilisi", (byte) 0x32);
        timezoneByteMap.put("Asia/Yerevan", (byte) 0x33);
        timezoneByteMap.put("Asia/Dubai", (byte) 0x34);
        timezoneByteMap.put("Asia/Kabul", (byte) 0x35);
        timezoneByteMap.put("Asia/Karachi", (byte) 0x36);
        timezoneByteMap.put("Asia/Oral", (byte) 0x37);
        timezoneByteMap.put("Asia/Yekaterinburg", (byte) 0x38);
        timezoneByteMap.put("Asia/Calcutta", (byte) 0x39);
        timezoneByteMap.put("Asia/Colombo", (byte) 0x3A);
        timezoneByteMap.put("Asia/Katmandu", (byte) 0x3B);
        timezoneByteMap.put("Asia/Almaty", (byte) 0x3C);
        timezoneByteMap.put("Asia/Rangoon", (byte) 0x3D);
        timezoneByteMap.put("", (byte) 0x3E);
        timezoneByteMap.put("Asia/Bangkok", (byte) 0x3F);
        timezoneByteMap.put("Asia/Jakarta", (byte) 0x40);
        timezoneByteMap.put("Asia/Shanghai", (byte) 0x41);
        timezoneByteMap.put("Asia/Hong_Kong", (byte) 0x42);
        timezoneByteMap.put("Asia/Irkutsk", (byte) 0x43);
        timezoneByteMap.put("Asia/Kuala_Lumpur", (byte) 0x44);
        timezoneByteMap.put("Australia/Perth", (byte) 0x45);
        timezoneByteMap.put("Asia/Taipei", (byte) 0x46);
        timezoneByteMap.put("Asia/Seoul", (byte) 0x47);
        timezoneByteMap.put("Asia/Tokyo", (byte) 0x48);
        timezoneByteMap.put("", (byte) 0x49);
        timezoneByteMap.put("Australia/Adelaide", (byte) 0x4A);
        timezoneByteMap.put("Australia/Darwin", (byte) 0x4B);
        timezoneByteMap.put("Australia/Brisbane", (byte) 0x4C);
        timezoneByteMap.put("Australia/Hobart", (byte) 0x4D);
        timezoneByteMap.put("Australia/Sydney", (byte) 0x4E);
        timezoneByteMap.put("Asia/Vladivostok", (byte) 0x4F);
        timezoneByteMap.put("Pacific/Guam", (byte) 0x50);
        timezoneByteMap.put("Asia/Magadan", (byte) 0x51);
        timezoneByteMap.put("Pacific/Majuro", (byte) 0x52);
        timezoneByteMap.put("Pacific/Auckland", (byte) 0x53);
        timezoneByteMap.put("Pacific/Fiji", (byte) 0x54);
        timezoneByteMap.put("Pacific/Tongatapu", (byte) 0x55);
    }
}
