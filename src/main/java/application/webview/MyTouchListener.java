package application.webview;

import android.view.MotionEvent;
import android.view.View;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.CampaignActivity;

public class MyTouchListener implements View.OnTouchListener {

    public static final int FINGER_RELEASED = 0;
    public static final int FINGER_TOUCHED = 1;
    public static final int FINGER_DRAGGING = 2;
    public static final int FINGER_UNDEFINED = 3;

    private int fingerState = FINGER_RELEASED;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (fingerState == FINGER_RELEASED)
                {
                    fingerState = FINGER_TOUCHED;

                    if (Prefs.getString(PDec.UNLOCK_MODE, "FIVE_SEC").equals("FIVE_SEC"))
                        CampaignActivity.getInst().longPressedhandler.postDelayed(CampaignActivity.getInst().longPressed, CampaignActivity.LONG_PRESS_TIME);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (fingerState != FINGER_RELEASED)
                {
                    fingerState = FINGER_RELEASED;
                    if (Prefs.getString(PDec.UNLOCK_MODE, "FIVE_SEC").equals("FOUR_CORNERS"))
                        CampaignActivity.getInst().unlockPattern(event, CampaignActivity.getInst().MeasuredWidth, CampaignActivity.getInst().MeasuredHeight,
                                CampaignActivity.getInst().unlockPatternCornersList);

                    CampaignActivity.getInst().UserInteraction(false);
                    if (!v.hasFocus())
                        v.requestFocus();

                    CampaignActivity.getInst().longPressedhandler.removeCallbacks(CampaignActivity.getInst().longPressed);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) fingerState = FINGER_DRAGGING;
                break;

            default:
                fingerState = FINGER_RELEASED;
                CampaignActivity.getInst().longPressedhandler.removeCallbacks(CampaignActivity.getInst().longPressed);
                break;
        }

        return false;
    }
}
