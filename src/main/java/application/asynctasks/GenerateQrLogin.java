/*
 * Obtains a login token from the clients server and turns it into a QR code image for the login
 * screen, delivered by local broadcast. execute runs a Callable through AsyncTaskHandler; the
 * Callable POSTs to issueLoginToken, stores the returned token and secret in MyApplication,
 * encodes the login URL plus token as a 130 by 130 QR bitmap with a logo in its centre, and
 * returns it as PNG bytes. The main-thread callback then broadcasts QR_RESULT to LoginActivity,
 * adding the bytes under qrBitmap only when there are some.
 */
package application.asynctasks;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.QrLoginHelper;
import application.productme.R;
import application.productmedev.LoginActivity;
import application.productmedev.MyApplication;
import application.servicehandlers.ServiceHandlersHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class GenerateQrLogin {
    public static final int RETRY_DELAY_MS = 15 * 1000; //15 SECONDS
    private AsyncTaskHandler handler;

    /**
     * Static, so it is shared by every instance: while one request is in flight, execute on any
     * instance does nothing until stopHandler clears it.
     */
    public static boolean running = false;

    public GenerateQrLogin() {
        this.handler = new AsyncTaskHandler();
    }


    public void execute() {
        try {
            if (this.handler != null && !running) {
                this.handler.stopAsyncTask();
                running = true;
                this.handler.startAsyncTask(
                        getAsyncFunction(),
                        qrBitmap -> {
                            Intent intent = new Intent(LoginActivity.ReceiverIntent);
                            intent.putExtra("message", QrLoginHelper.QR_RESULT);
                            // A null array means no token or image was made (a non-200 answer, an
                            // exception or a failed encode), so the receiver gets the message
                            // without the qrBitmap extra.
                            if (qrBitmap != null) {
                                intent.putExtra("qrBitmap", qrBitmap);
                            }
                            LocalBroadcastManager.getInstance(MyApplication.getAppCntx()).sendBroadcast(intent);
                        },
                        error -> {
                            // The error path sends the same message with no image, matching the
                            // result path's failure case.
                            Intent intent = new Intent(LoginActivity.ReceiverIntent);
                            intent.putExtra("message", QrLoginHelper.QR_RESULT);
                            LocalBroadcastManager.getInstance(MyApplication.getAppCntx()).sendBroadcast(intent);
                        },
                        this::stopHandler
                );
            }
        } catch (Exception ex) {
        }
    }


    private Callable<byte[]> getAsyncFunction() {
        return () -> {
            byte[] imageInBytes = null;
            try {
                String url = ServiceHandlersHelper.getClientsServerUrl() + "issueLoginToken";

                HttpResponse response = HttpHelper.makeHttpRequest(url, "POST", ServiceHandlersHelper.getBaseHeaders(), "{}", 30000, 30000);
                // Any status other than 200 leaves imageInBytes null; exceptions from the request,
                // JSON parsing or drawing are swallowed with the same result.
                if (response.getStatusCode() == 200) {
                    JSONObject answer = new JSONObject(response.getResponseBody());
                    MyApplication.setLoginToken(answer.getString("token"));
                    MyApplication.setSecret(answer.getString("secret"));

                    Resources resources = MyApplication.getAppCntx().getResources();

                    Bitmap bitmap = generateQRCode(String.format(resources.getString(R.string.UrlForQr) + MyApplication.getLoginToken()), 130, 130, resources);
                    if (bitmap == null) {
                        return null;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    imageInBytes = stream.toByteArray();
                }
            } catch (Exception e) {
            }
            return imageInBytes;
        };
    }

    public Bitmap generateQRCode(String url, int width, int height, Resources resources) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // Margin 0 removes the quiet zone so the code fills the whole bitmap, and error
            // correction level H lets the code still be read with its centre covered by the logo.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Each matrix cell is copied one pixel at a time, black for set and white for clear;
            // RGB_565 suffices since only those two colours are drawn.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int pixelColor = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    bmp.setPixel(x, y, pixelColor);
                }
            }

            Bitmap logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.pm_truncated);

            return overlayLogo(bmp, logoBitmap);

        } catch (WriterException e) {
            return null;
        }
    }

    private Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {
        Bitmap resultBitmap = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), qrCode.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(qrCode, 0, 0, null);

        // With the 130-pixel code from getAsyncFunction, the 28 by 28 logo sits at offset (130 -
        // 28) / 2 = 51 on both axes and covers 784 of 16,900 pixels, about 4.6 percent.
        int logoSize = 28;
        Bitmap resizedLogo = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);

        float centerX = (qrCode.getWidth() - logoSize) / 2f;
        float centerY = (qrCode.getHeight() - logoSize) / 2f;
        canvas.drawBitmap(resizedLogo, centerX, centerY, null);

        return resultBitmap;
    }

    private void stopHandler() {
        // Clearing running lets another instance start a request; this instance's handler is then
        // nulled, so its own execute no longer runs.
        running = false;
        if (this.handler != null) {
            this.handler.stopAsyncTask();
            this.handler = null;
        }
    }
}
