/*
 * Opens the camera in onResume, releases it in onPause, and gets the preview surface from the
 * SurfaceHolder callbacks. Preview needs both the camera and the holder, so it starts in whichever
 * of onResume and surfaceCreated comes second. Each preview frame goes to onPreviewFrame, which
 * tries a QR decode over the full frame and finishes with the text on success. If the camera
 * cannot be opened, the screen ends as cancelled.
 */
package application.productmedev;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code with the camera and returns its text as "scannerResult": "user:pass" for the
 * login screen, a device code for device selection.
 */
@SuppressWarnings("deprecation")
public class QrCodeScanner extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    Camera camera;
    SurfaceHolder holder;
    /**
     * Preview size taken from the camera parameters. Each frame buffer is read as having this
     * size.
     */
    int previewWidth, previewHeight;
    /**
     * One reader is reused for every frame and reset after each failed attempt.
     */
    final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qr_code_scanner);
        ((SurfaceView) findViewById(R.id.qrPreview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the default back-facing camera. Any failure, such as the camera being busy or
            // permission missing, ends the screen with RESULT_CANCELED.
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            if (holder != null) startPreview();
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stop and release, so no frame is delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes the luminance plane of each preview frame until a QR code is read.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after a successful decode has called finish, and those are
        // dropped.
        if (isFinishing()) return;
        try {
            // Reads only the luminance plane at the start of the NV21 buffer, over the whole
            // preview rectangle, with no crop or mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("scannerResult", result.getText()));
            finish();
        } catch (Exception notFound) {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a later onResume waits for a new surface before starting preview.
        holder = null;
    }
}
