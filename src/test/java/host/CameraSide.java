package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera under Start: Robolectric's camera (ShadowCamera), which also keeps the camera
 * whose preview is running, so that the host can hand it the frames its lens sees (Start's `camera TEXT`).
 */
@Implements(Camera.class)
public class CameraSide extends ShadowCamera {
    /** The camera whose preview runs now, or null. */
    static volatile Camera previewing;

    @RealObject private Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = camera;
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        if (previewing == camera) previewing = null;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        if (previewing == camera) previewing = null;
    }
}
