/*
 * Picks the activity that receives show-me commands. When PmHelper reports new content, it returns
 * the CampaignActivity instance; otherwise it returns MediaActivity's static instance. Either
 * result can be null.
 */
package application.productmedev;

import application.helpers.PmHelper;

public class ShowMeActivityFactory {
    public static ShowMeActivityInterface getActivity() {
        if (PmHelper.hasNewContent()) {
            if (CampaignActivity.getInst() != null)
                return CampaignActivity.getInst();
            else return null;
        }
        // Might be null
        return MediaActivity.inst;
    }
}
