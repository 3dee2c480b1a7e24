/*
 * Gson target for the decrypted QR login payload, with three required fields.
 */
package application.helpers;

class QrLoginDecryptedData {
    public String username;
    public String password;
    public String deviceID;

}
