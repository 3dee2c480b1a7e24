/*
 * Gson target for the data field of a QR login message.
 */
package application.helpers;

class QrLoginData {
    public String encrypted;
    public String iv;
}
