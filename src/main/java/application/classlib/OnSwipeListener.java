/*
 * Turns touches on a MediaActivity view into swipes and unlock gestures. A down press hides the
 * social buttons, records the start X and, in FIVE_SEC mode, schedules the activity's long-press
 * runnable. Moving too far, a second finger or a cancel removes that runnable. On release the
 * horizontal distance decides between a previous-image and a next-image swipe, and the activity is
 * told about the interaction.
 */
package application.classlib;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.MediaActivity;

public class OnSwipeListener implements View.OnTouchListener {
    MediaActivity media;

    public OnSwipeListener(MediaActivity media) {
        this.media = media;
    }

    /**
     * X of the last single-finger down press, used both for the swipe distance and for the move
     * test.
     */
    float baseX;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event with more than one pointer falls through to return false, so this
                // touch is not consumed.
                if (event.getPointerCount() != 1)
                    break;
                media.HideSocialBtns();
                baseX = event.getX();
                if (Prefs.getString(PDec.UNLOCK_MODE, "FIVE_SEC").equals("FIVE_SEC"))
                    media.longPressedhandler.postDelayed(media.longPressed, media.LONG_PRESS_TIME);
                return true;
            case MotionEvent.ACTION_UP:
                media.longPressedhandler.removeCallbacks(media.longPressed);
                // In FOUR_CORNERS mode every release is passed to the activity's corner-pattern
                // check, before the swipe test.
                if (Prefs.getString(PDec.UNLOCK_MODE, "FIVE_SEC").equals("FOUR_CORNERS"))
                    media.unlockPattern(event, media.Measuredwidth, media.Measuredheight, media.unlockPatternCornersList);
                float deltaX = event.getX() - baseX;
                if (media.animations_visible) {
                    media.HideAnimations();
                }
                // A swipe needs more than 7% of the measured width: at a width of 1000 that is 70
                // pixels, and a positive delta means a swipe to the right.
                if (Math.abs(deltaX) > media.Measuredwidth * 0.07f) {
                    if (deltaX > 0) {
                        onRightSwipe();
                    } else {
                        onLeftSwipe();
                    }
                }
                media.UserInteraction(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                media.longPressedhandler.removeCallbacks(media.longPressed);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                media.longPressedhandler.removeCallbacks(media.longPressed);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than 5% of the width (50 pixels at 1000) cancels the pending long
                // press. Smaller moves keep it.
                if (Math.abs(event.getX() - baseX) > media.Measuredwidth * 0.05f)
                    media.longPressedhandler.removeCallbacks(media.longPressed);
                break;
        }

        return false;
    }

    /**
     * Clears changeImageFlag, removes the pending rotation callback and runs the rotation runnable
     * at once on this thread, then asks for the previous image and sets the flag again.
     */
    public void onRightSwipe() {
        media.changeImageFlag = false;
        media.HandlerRotateImages.removeCallbacks(media.RunnableRotateImages);
        media.RunnableRotateImages.run();
        media.getPreviousImage();
        media.changeImageFlag = true;
        Log.d("swipe", "right");
    }

    public void onLeftSwipe() {
        media.changeImageFlag = false;
        media.HandlerRotateImages.removeCallbacks(media.RunnableRotateImages);
        media.RunnableRotateImages.run();
        media.getNextImage();
        media.changeImageFlag = true;
        Log.d("swipe", "left");
    }
}
