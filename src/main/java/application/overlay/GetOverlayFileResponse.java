package application.overlay;

import java.util.ArrayList;

/**
 * overlayPaths holds the rendered image of each requested overlay.
 */
public class GetOverlayFileResponse {
    public boolean success;
    public ArrayList<DeviceOverlayFile> overlayPaths;
}
