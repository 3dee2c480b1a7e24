/*
 * Places an image overlay on the activity and, when no explicit file is given, keeps moving it on
 * two background timers. startOverlay loads the overlay settings through initOverlay, draws it at
 * the first configured corner, and schedules RotateOverlayTask and FixOverlayCornerTask. Both
 * tasks pick a random nearby point through nextPoint, save it in OverlayCorners, and push new
 * margins to the activity. They share the static scratch points, the layoutParams field and the
 * persisted corner state. Both run synchronized on the controller, so their moves never
 * interleave. stopOverlay cancels both timers and hides the overlay.
 */
package application.overlay;

import android.view.View;
import android.widget.FrameLayout;

import application.classlib.db.CntOverlayTable;
import application.library.repositories.CntOverlayRepository;
import application.productmedev.ShowMeActivityFactory;
import application.productmedev.ShowMeActivityInterface;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class OverlayController {

    /**
     * Static scratch points and ranges are reused across calls instead of being reallocated, so a
     * point returned by nextPoint is overwritten by the next call.
     */
    private static CornerPoint newPoint;
    private static CornerPoint lastPoint;
    private static OverlayCornerRange range;
    private static OverlayCornerRange correctedRange;
    private static CornerPoint cp;
    private static CornerPoint newPointTranslate;
    private static CornerPoint newPointFixCorner;
    private static OverlayController instance;
    /**
     * Period of FixOverlayCornerTask in milliseconds; it is also the task's initial delay.
     */
    static final long FIX_CORNER_INTERVAL = 1000; //ms
    /**
     * Overlay size in pixels, copied from the loaded overlay in initOverlay; it is used as the
     * layout size and for the right and bottom margins.
     */
    private int imgHeight = 0;
    private int imgWidth = 0;

    Timer rotateOverlayTimer;
    RotateOverlayTask rotateOverlayTask;

    Timer fixOverlayCornerTimer;
    FixOverlayCornerTask fixOverlayCornerTask;

    /**
     * Created by drawOverlay and later changed in place by translateOverlay and fixCorner, so
     * those two depend on drawOverlay having run first.
     */
    FrameLayout.LayoutParams layoutParams;

    /**
     * Lazily creates the single shared controller; the other methods reach the current overlay
     * settings through it.
     */
    public static OverlayController inst() {
        if(instance == null) {
            instance = new OverlayController();
        }
        return instance;
    }

    public CntOverlay ovParams;


    /**
     * Loads the settings and starts the movement timers only when filePath is null, then draws
     * once at the first corner; an explicit file gives an overlay that is placed once and never
     * moved.
     */
    public void startOverlay(String srcBgId, String srcCnName, final String filePath, int srcScreenWidth, int srcScreenHeight, int posX, int posY) {
        try {
            initOverlay(srcBgId, srcCnName, filePath, srcScreenWidth, srcScreenHeight, posX, posY);
            // OverlayInterval takes precedence over CornerChangeInterval as the rotation period,
            // while the corner check runs every second in both cases.
            if (inst().ovParams.OverlayInterval > 0) {
                if (filePath == null) {
                    rotateOverlayTimer = new Timer();
                    rotateOverlayTask = new RotateOverlayTask();
                    rotateOverlayTimer.schedule(rotateOverlayTask, inst().ovParams.OverlayInterval, inst().ovParams.OverlayInterval);

                    fixOverlayCornerTimer = new Timer();
                    fixOverlayCornerTask = new FixOverlayCornerTask();
                    fixOverlayCornerTimer.schedule(fixOverlayCornerTask, FIX_CORNER_INTERVAL, FIX_CORNER_INTERVAL);
                }

                drawOverlayInCorner(inst().ovParams.allCorners().get(0), posX, posY, filePath);
            } else if (inst().ovParams.CornerChangeInterval > 0) {
                if (filePath == null) {
                    rotateOverlayTimer = new Timer();
                    rotateOverlayTask = new RotateOverlayTask();
                    rotateOverlayTimer.schedule(rotateOverlayTask, inst().ovParams.CornerChangeInterval , inst().ovParams.CornerChangeInterval);

                    fixOverlayCornerTimer = new Timer();
                    fixOverlayCornerTask = new FixOverlayCornerTask();
                    fixOverlayCornerTimer.schedule(fixOverlayCornerTask, FIX_CORNER_INTERVAL, FIX_CORNER_INTERVAL);
                }

                drawOverlayInCorner(inst().ovParams.allCorners().get(0), posX, posY, filePath);
            } else {
                drawOverlayInCorner(inst().ovParams.allCorners().get(0), posX, posY, filePath);
            }
        } catch (Exception e) {
            System.out.println("startOverlay");
        }
    }

    /**
     * Each cancel has its own try, so a timer that was never created, for example when a file was
     * passed, does not stop the later steps or the final hide.
     */
    public void stopOverlay() {
        try {
            rotateOverlayTask.cancel();
            rotateOverlayTask = null;
        } catch (Exception e) {
            System.out.println("stopOverlay");
        }

        try {
            rotateOverlayTimer.cancel();
            // purge removes the cancelled tasks from the timer's queue before the reference is
            // dropped.
            rotateOverlayTimer.purge();
            rotateOverlayTimer = null;
        } catch (Exception e) {
            System.out.println("stopOverlay");
        }


        try {
            fixOverlayCornerTask.cancel();
            fixOverlayCornerTask = null;
        } catch (Exception e) {
            System.out.println("stopOverlay");
        }

        try {
            fixOverlayCornerTimer.cancel();
            fixOverlayCornerTimer.purge();
            fixOverlayCornerTimer = null;
        } catch (Exception e) {
            System.out.println("stopOverlay");
        }


        try {
            ShowMeActivityInterface activity = ShowMeActivityFactory.getActivity();
            if (activity != null) {
                activity.setOverlayVisibility(View.GONE);
            }
        } catch (Exception e) {
            System.out.println("stopOverlay");
        }

    }

    /**
     * Looks up the overlay by campaign id when srcBgId is set, otherwise by content name, then
     * sets the image and derives the movement bounds.
     */
    private void initOverlay(final String srcBgId, final String srcCnName, String filePath, int srcScreenWidth, int srcScreenHeight, int posX, int posY) {
        // ovParams is replaced before the lookup, so on an early return it holds a fresh, empty
        // CntOverlay.
        inst().ovParams = new CntOverlay();
        CntOverlay overlayLocal;

        if (srcBgId != null) {
            application.library.models.CntOverlay overlayFromServer = CntOverlayRepository.getByCampaign(srcBgId);
            overlayLocal = new CntOverlay(overlayFromServer);
        } else {
            overlayLocal = CntOverlayTable.findOverlayByContentName(srcCnName);
        }

        if (overlayLocal == null) {
            System.out.println("error overlay - cannot find file");
            return;
        }

        String file = overlayLocal.filePath;

        // Image size becomes a percentage of the given screen: width 1920 at "25" percent gives
        // 1920*25/100 = 480. parseInt throws on a non-numeric value, and startOverlay catches it.
        if (filePath != null) { //explicit file overrides the stored one and sizes from the given screen
            file = filePath;
            overlayLocal.filePath = filePath;
            overlayLocal.screenWidth = srcScreenWidth;
            overlayLocal.screenHeight = srcScreenHeight;
            overlayLocal.imgWidth = ((srcScreenWidth * Integer.parseInt(overlayLocal.DisplayPercentageWidth)) / 100);
            overlayLocal.imgHeight = ((srcScreenHeight * Integer.parseInt(overlayLocal.DisplayPercentageHeight)) / 100);
        }

        File imgFile = new File(file);
        if (overlayLocal != null && imgFile.exists()) {
            imgHeight = overlayLocal.imgHeight;
            imgWidth = overlayLocal.imgWidth;

            ShowMeActivityFactory.getActivity().setOverlayImage(imgFile.getAbsolutePath(), imgWidth, imgHeight);

            // Without a movement interval, the zero Distance and move limits make nextPoint's
            // range collapse to the last point.
            if (overlayLocal.OverlayInterval <= 0) { //no periodic movement
                overlayLocal.Distance = 0;
                overlayLocal.MaxXMove = 0;
                overlayLocal.MaxYMove = 0;
            }

            inst().ovParams.setOverlay(overlayLocal);

            // Clearing the stored point makes the next nextPoint start from the corner's initial
            // point rather than an old position.
            OverlayCorners.resetLastCornerPoint();

            // Largest left and top margins that keep the image on screen, read from ovParams after
            // setOverlay: 1920-480 = 1440.
            OverlayCorners.maxXMove = ovParams.screenWidth - ovParams.imgWidth;
            OverlayCorners.maxYMove = ovParams.screenHeight - ovParams.imgHeight;
        } else {
            System.out.println("error overlay - cannot find file");
        }
    }

    /**
     * Runs on the timer's background thread at the rotation period.
     */
    private class RotateOverlayTask extends TimerTask {
        public void run() {
            translateOverlay();
        }
    }


    /**
     * The exception is swallowed because an exception escaping a java.util.Timer task kills the
     * timer thread and stops all later runs.
     */
    private class FixOverlayCornerTask extends TimerTask {
        public void run() {
            try {
                fixCorner();
            } catch (Exception e) {

            }
        }

    }


    private void drawOverlay(int x, int y, final String file, final String overrideFile) {
        drawOverlay(inst().ovParams.bgColor, inst().ovParams.display, inst().ovParams.layer, x, y, file, overrideFile);
    }

    /**
     * The position comes from x, y, with or without an overrideFile.
     */
    private void drawOverlay(String bgColor, String display, String layer, int x, int y, final String file, final String overrideFile) {
        try {


            ShowMeActivityFactory.getActivity().setOverlayVisibility(View.VISIBLE);

            // Width and height are the image size, and the left and top margins place its corner
            // at (x, y).
            layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
            if (overrideFile == null || overrideFile.isEmpty()) {
                layoutParams.setMargins(x, y, x + imgWidth, y + imgHeight);
            } else {
                layoutParams.setMargins(x, y, x + imgWidth, y + imgHeight);
            }

            ShowMeActivityFactory.getActivity().setOverlayLayoutParams(layoutParams);

        } catch (Exception e) {
            System.out.println("error overlay");
        }
    }

    /**
     * Resolves the corner id to a pixel point; posX and posY shift it unless they are both zero.
     */
    private void drawOverlayInCorner(int corner, final int posX, final int posY, final String overrideFile) {
        cp = OverlayCorners.cornerPointByID(corner, inst().ovParams, posX, posY);
        drawOverlay(cp.X, cp.Y, inst().ovParams.filePath, overrideFile);
    }

    /**
     * Expands a box around the last point by up to Distance in each direction, clipped to the
     * current corner's range, and picks a random point inside it. For example, last X 100,
     * Distance 30 and range X 0..110 give X in 70..110.
     */
    private static CornerPoint nextPoint() {
        if (newPoint == null) {
            newPoint = new CornerPoint();
        }

        lastPoint = OverlayCorners.getLastCornerPoint(inst().ovParams);

        range = OverlayCorners.getCornerRanges(inst().ovParams);


        if (correctedRange == null) {
            correctedRange = new OverlayCornerRange(lastPoint.X, lastPoint.X, lastPoint.Y, lastPoint.Y);
        } else {
            correctedRange.minX = lastPoint.X;
            correctedRange.maxX = lastPoint.X;
            correctedRange.minY = lastPoint.Y;
            correctedRange.maxY = lastPoint.Y;
        }


        // Each loop moves one bound a pixel at a time and stops at the range edge or at Distance.
        // A last point already outside the range leaves that bound on the point itself.
        while (correctedRange.maxX < range.maxX && Math.abs(correctedRange.maxX - lastPoint.X) < inst().ovParams.Distance) {
            correctedRange.maxX += 1;
        }

        while (correctedRange.minX > range.minX && Math.abs(correctedRange.minX - lastPoint.X) < inst().ovParams.Distance) {
            correctedRange.minX -= 1;
        }

        while (correctedRange.maxY < range.maxY && Math.abs(correctedRange.maxY - lastPoint.Y) < inst().ovParams.Distance) {
            correctedRange.maxY += 1;
        }

        while (correctedRange.minY > range.minY && Math.abs(correctedRange.minY - lastPoint.Y) < inst().ovParams.Distance) {
            correctedRange.minY -= 1;
        }


        // randInt includes both ends, so a Distance of 0 returns the last point unchanged.
        newPoint.X = OverlayCorners.randInt(correctedRange.minX, correctedRange.maxX);
        newPoint.Y = OverlayCorners.randInt(correctedRange.minY, correctedRange.maxY);
        return newPoint;
    }

    /**
     * changeCorner may switch corners and clear the stored point first, so the new point is then
     * drawn near the new corner's initial point.
     */
    private synchronized void translateOverlay() {
        try {
            OverlayCorners.changeCorner(inst().ovParams);

            newPointTranslate = nextPoint();

            OverlayCorners.setLastCornerPoint(newPointTranslate);

            layoutParams.setMargins(newPointTranslate.X, newPointTranslate.Y, newPointTranslate.X + imgWidth, newPointTranslate.Y + imgHeight);

            ShowMeActivityFactory.getActivity().setOverlayLayoutParams(layoutParams);
        } catch (Exception e) {
            System.out.println("translateOverlay");
        }
    }

    /**
     * Within the change interval, this moves the overlay at once when the minute-based corner
     * differs from the stored one. The Integer is unboxed, so != compares values.
     */
    private synchronized void fixCorner() {
        if (OverlayCorners.getDiffFromLastChange() < inst().ovParams.CornerChangeInterval && OverlayCorners.getCornerByTime(inst().ovParams) != OverlayCorners.getCorner()) {
            OverlayCorners.setLastChangeMillisNow();
            OverlayCorners.setCorner(OverlayCorners.getCornerByTime(inst().ovParams));
            OverlayCorners.resetLastCornerPoint();

            newPointFixCorner = nextPoint();

            OverlayCorners.setLastCornerPoint(newPointFixCorner);

            layoutParams.setMargins(newPointFixCorner.X, newPointFixCorner.Y, newPointFixCorner.X + imgWidth, newPointFixCorner.Y + imgHeight);
            ShowMeActivityFactory.getActivity().setOverlayLayoutParams(layoutParams);
        }
    }
}
