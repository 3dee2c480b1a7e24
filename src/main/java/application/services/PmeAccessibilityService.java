package application.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The "pmeService" accessibility service the start-up screen asks for. It reports which app's
 * window is in front, which the device lock uses to bring the show back from blocked apps.
 */
public class PmeAccessibilityService extends AccessibilityService {

    /**
     * Package of the window last brought to the front; null while the service is not running.
     */
    public static volatile String foregroundPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            foregroundPackage = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        foregroundPackage = null;
        super.onDestroy();
    }
}
