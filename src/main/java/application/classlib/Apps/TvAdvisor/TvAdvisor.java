/*
 * Data holder for a TV advisor app: country, branch and environment identifiers, player and
 * QR-overlay flags, and its TV groups and video categories.
 */
package application.classlib.Apps.TvAdvisor;

import java.util.ArrayList;

public class TvAdvisor {

    public String CountryID;
    public String BranchID;
    public String Environment;
    public boolean isPlayer;
    public boolean hasOverlayQr;

    //----------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------Objects

    public ArrayList<TvAdvisorGroup> TvGroups;
    public ArrayList<VideoCategory> VideoCategories;
}
