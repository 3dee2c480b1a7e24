/*
 * Frames a payload as {total length, control, group, payload bytes, XOR checksum}.
 */
package elraRa;

public class MessageBuilder {

    public static byte[] build(byte control, byte group, byte[] payload) {
        int payloadLength = payload != null ? payload.length : 0;
        byte[] message = new byte[payloadLength + 4];  // +4 for headers and checksum


        message[0] = (byte) (message.length);

        message[1] = control;
        message[2] = group;

        if (payload != null) {
            System.arraycopy(payload, 0, message, 3, payload.length);
        }

        // XOR of every earlier byte; an empty payload with control 0x01 and group 0x00 gives {4,
        // 1, 0, 4^1^0 = 5}.
        byte checksum = 0;
        for (int i = 0; i < message.length - 1; i++) {
            checksum ^= message[i];
        }
        message[message.length - 1] = checksum;

        return message;
    }
}
