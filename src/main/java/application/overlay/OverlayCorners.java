/*
 * Holds the overlay's corner state as static fields and persisted preferences: the current corner,
 * the time of the last corner change and the last point, the last point stored as JSON. It
 * computes the area the overlay may wander in near each corner, the starting point of each corner,
 * and which corner the current minute selects. The controller sets maxXMove and maxYMove and reads
 * the rest through these static methods.
 */
package application.overlay;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Random;

public class OverlayCorners {


    /**
     * Corner ids; stored corners, allCorners entries and cornerPointByID's iId are compared
     * against these.
     */
    public static final int UL = 0;
    public static final int UR = 1;
    public static final int DL = 2;
    public static final int DR = 3;

    public static int corner;
    public static int cornerInitial;

    /**
     * Screen size minus image size, set by the controller; the rightmost and bottom-most margin
     * still on screen.
     */
    public static int maxXMove;
    public static int maxYMove;

    private static Random rn;

    public static CornerPoint pointByID;
    public static CornerPoint pointInitial;
    private static OverlayCornerRange ranges;

    /**
     * Switches to the minute-based corner only after CornerChangeInterval has elapsed. It also
     * clears the last point so movement restarts at the new corner.
     */
    public static void changeCorner(final CntOverlay params) {
        if (getDiffFromLastChange() >= params.CornerChangeInterval) {
            setLastChangeMillisNow();
            setCorner(getCornerByTime(params));
            resetLastCornerPoint();
        }
    }

    /**
     * Builds a MaxXMove by MaxYMove box anchored at the stored corner. For UR with maxXMove 1440
     * and MaxXMove 200, X runs 1240..1440. An unknown corner keeps the previous values, and the
     * call also updates the static corner field.
     */
    public static OverlayCornerRange getCornerRanges(final CntOverlay params) {
        if (ranges == null) {
            ranges = new OverlayCornerRange();
        }
        corner = getCorner();
        if (corner == UL) {
            ranges.minX = 0;
            ranges.maxX = params.MaxXMove;
            ranges.minY = 0;
            ranges.maxY = params.MaxYMove;
        } else if (corner == UR) {
            ranges.minX = maxXMove - params.MaxXMove;
            ranges.maxX = maxXMove;
            ranges.minY = 0;
            ranges.maxY = params.MaxYMove;
        } else if (corner == DL) {
            ranges.minX = 0;
            ranges.maxX = params.MaxXMove;
            ranges.minY = maxYMove - params.MaxYMove;
            ranges.maxY = maxYMove;
        } else if (corner == DR) {
            ranges.minX = maxXMove - params.MaxXMove;
            ranges.maxX = maxXMove;
            ranges.minY = maxYMove - params.MaxYMove;
            ranges.maxY = maxYMove;
        }
        return ranges;
    }

    /**
     * Returns a value in min..max inclusive; nextInt needs max >= min. For 70..110 it computes
     * nextInt(41)+70.
     */
    public static int randInt(int min, int max) {
        if (rn == null) {
            rn = new Random();
        }
        return rn.nextInt((max - min) + 1) + min;
    }

    public static int getCorner() {
        return Prefs.getInt(PDec.OVERLAY_CORNER, UL);
    }

    public static void setCorner(int l) {
        Prefs.setPref(PDec.OVERLAY_CORNER, l);
    }

    public static long getLastChangeMillis() {
        // The default "0" makes the first difference equal to the whole current time, so the first
        // changeCorner switches corners.
        final String value = Prefs.getString(PDec.OVERLAY_LAST_CORNER_CHANGE, "0");
        return Long.parseLong(value);
    }

    public static void setLastChangeMillisNow() {
        Prefs.setPref(PDec.OVERLAY_LAST_CORNER_CHANGE, PmHelper.GetTimeInMillisNow());
    }

    public static long getDiffFromLastChange() {
        return PmHelper.GetTimeInMillisNowLong() - getLastChangeMillis();
    }

    public static void setLastCornerPoint(final CornerPoint p) {
        Prefs.setPref(PDec.OVERLAY_LAST_CORNER_POINT, new Gson().toJson(p));
    }

    /**
     * An empty stored value, as after resetLastCornerPoint, falls back to the corner's initial
     * point.
     */
    public static CornerPoint getLastCornerPoint(final CntOverlay params) {
        final String value = Prefs.getString(PDec.OVERLAY_LAST_CORNER_POINT, "");
        if (value.isEmpty()) {
            return setInitialCornerPoint(params);
        }
        return new Gson().fromJson(value, CornerPoint.class);
    }

    public static void resetLastCornerPoint() {
        Prefs.setPref(PDec.OVERLAY_LAST_CORNER_POINT, "");
    }

    /**
     * Returns the corner's outermost position: (0,0) for UL up to (maxXMove, maxYMove) for DR. The
     * branch reads the static corner field that getCornerRanges last set.
     */
    public static CornerPoint setInitialCornerPoint(final CntOverlay params){
        if(pointInitial == null) {
            pointInitial = new CornerPoint(0, 0);
        }else{
            pointInitial.X = 0;
            pointInitial.Y = 0;
        }

        cornerInitial = getCorner();
        if (corner == UL) {
            pointInitial.X = 0;
            pointInitial.Y = 0;
        } else if (corner == UR) {
            pointInitial.X = maxXMove;
            pointInitial.Y = 0;
        } else if (corner == DL) {
            pointInitial.X = 0;
            pointInitial.Y = maxYMove;
        } else if (corner == DR) {
            pointInitial.X = maxXMove;
            pointInitial.Y = maxYMove;
        }

        return pointInitial;
    }

    /**
     * Picks the corner from the current clock minute. With a 300000 ms interval and minute 37:
     * 37/5 = 7, plus 1 is 8, and 8 mod 4 corners gives index 0. Intervals up to a minute change
     * every minute: 37+1 = 38, and 38 mod 4 gives index 2.
     */
    public static Integer getCornerByTime(final CntOverlay params) {
        final int MINUTE = 1;
        if (params.CornerChangeInterval > 60000) {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            return params.allCorners().get((minute / (int) (params.CornerChangeInterval / 60000) + 1) % params.allCorners().size());
        } else {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            return params.allCorners().get((minute / MINUTE + 1) % params.allCorners().size());
        }
    }

    /**
     * Returns a shared, reused point. Top and left edges get a 10 px inset and right and bottom
     * edges sit at maxXMove and maxYMove. Otherwise the point is offset from posX and posY.
     */
    public static CornerPoint cornerPointByID(int iId, final CntOverlay params, final int posX, final int posY) {

        // && binds tighter than ||, so zero position on both axes or the stored preference selects
        // fixed screen positions.
        final boolean ok = posX == 0 && posY == 0 || Prefs.getBoolean(PDec.TVADVISOR_WINDOW_UL, false);


        if (pointByID == null) {
            pointByID = new CornerPoint(10, 10);
        } else {
            if (ok) {
                pointByID.X = 10;
                pointByID.Y = 10;
            } else {
                pointByID.X = posX - params.screenWidth + 10;
                pointByID.Y = posY - params.screenHeight + 10;
            }
        }

        if (iId == UL) {
            if (ok) {
                pointByID.X = 10;
                pointByID.Y = 10;
            } else {
                pointByID.X = posX - params.screenWidth + 10;
                pointByID.Y = posY - params.screenHeight + 10;
            }

        } else if (iId == UR) {
            if (ok) {
                pointByID.X = maxXMove;
                pointByID.Y = 10;
            } else {
                pointByID.X = posX - params.imgWidth;
                pointByID.Y = posY - params.screenHeight;
            }
        } else if (iId == DL) {
            if (ok) {
                pointByID.X = 10;
                pointByID.Y = maxYMove;
            } else {
                pointByID.X = posX - params.screenWidth;
                pointByID.Y = posY - params.imgHeight;
            }
        } else if (iId == DR) {
            if (ok) {
                pointByID.X = maxXMove;
                pointByID.Y = maxYMove;
            } else {
                pointByID.X = posX - params.imgWidth;
                pointByID.Y = posY - params.imgHeight;
            }
        }

        return pointByID;
    }

}
