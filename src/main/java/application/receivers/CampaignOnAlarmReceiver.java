/*
 * When the alarm fires, it tells one player screen to restart its show. The campaign activity gets
 * the message if PmHelper reports new content; otherwise the media activity does. The incoming
 * intent is not read.
 */
package application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.helpers.PmHelper;
import application.productmedev.CampaignActivity;
import application.productmedev.MediaActivity;

public class CampaignOnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the target constants differ between the two branches, and each alarm sends exactly
        // one broadcast.
        if (PmHelper.hasNewContent())
        {
            PmHelper.SendBroadcast(CampaignActivity.MSG_TO_CAMPAIGN_ACTIVITY, CampaignActivity.restart_show_message, CampaignActivity.CAMPAIGN_ACTIVITY_NOTIFICATIONS_ACTION);
        }
        else
        {
            PmHelper.SendBroadcast(MediaActivity.MSG_TO_MEDIA_ACTIVITY, MediaActivity.restart_show_message, MediaActivity.MEDIA_ACTIVITY_NOTIFICATIONS_ACTION);
        }
    }
}
