/*
 * Turns touches on a CampaignActivity view into unlock and swipe events. A press hides the social
 * buttons, records its x and, in FIVE_SEC mode, schedules the long-press action. Release and
 * cancel both remove that action, so only a hold of LONG_PRESS_TIME fires it. On release,
 * FOUR_CORNERS mode feeds the event to unlockPattern, horizontal movement is judged as a swipe,
 * and the interaction is reported.
 */
package application.productmedev;

import android.view.MotionEvent;
import android.view.View;

import application.helpers.PDec;
import application.helpers.Prefs;

public class CampaignActivityOnSwipe  implements View.OnTouchListener
{
    CampaignActivity act;

    public CampaignActivityOnSwipe(CampaignActivity activity)
    {
        act = activity;
    }

    float baseX;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                act.HideSocialBtns();
                baseX = event.getX();

                if(Prefs.getString(PDec.UNLOCK_MODE, "FIVE_SEC").equals("FIVE_SEC"))
                    act.longPressedhandler.postDelayed(act.longPressed, CampaignActivity.LONG_PRESS_TIME);
                // Consuming the down event keeps the rest of the gesture coming to this listener.
                return true;
            }

            case MotionEvent.ACTION_UP:
            {
                if(Prefs.getString(PDec.UNLOCK_MODE, "FIVE_SEC").equals("FOUR_CORNERS"))
                    act.unlockPattern(event, act.MeasuredWidth, act.MeasuredHeight, act.unlockPatternCornersList);
                final float x = event.getX();
                // Example: with a width of 1000, a move over 70 pixels is a swipe; a positive
                // difference means a swipe to the right.
                final float difference = x - baseX;
                act.longPressedhandler.removeCallbacks(act.longPressed);

                // horizontal movement beyond 7% of the width counts as a swipe
                if (Math.abs(difference) > (0.07 * act.MeasuredWidth))
                {
                    if (difference > 0)
                        onRightSwipe();
                    else
                        onLeftSwipe();
                }
                act.UserInteraction(false);
                return false;
            }

            case MotionEvent.ACTION_CANCEL:
                act.longPressedhandler.removeCallbacks(act.longPressed);
                return false;
        }

        return false;
    }

    public void onRightSwipe() {}

    public void onLeftSwipe() {}

    public void onUpSwipe() {}

    public void onDownSwipe() {}
}
