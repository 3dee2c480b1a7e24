/*
 * Room entity for a campaign page, linking a campaign to a playlist by ID. The Playlist object is
 * not stored because of @Ignore. Campaign.findPageByTrigger attaches it after loading.
 */
package application.library.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import application.helpers.PmHelper;
import application.library.PmDatabase;

@Entity(tableName = PmDatabase.CAMPAIGN_PAGE_TABLE)
public class CampaignPage {

    @PrimaryKey
    @NonNull
    private String ID;
    private String CampaignID;
    private String PlaylistID;
    public int No;

    @Ignore
    public Playlist Playlist;

    /**
     * Each getter lowercases the raw stored ID so it matches the lowercased IDs of other entities.
     * The constructor keeps them unchanged.
     */
    public String getPlaylistID() {
        return PmHelper.toLowerCaseOrNull(PlaylistID);
    }
    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }
    public String getCampaignID() {
        return PmHelper.toLowerCaseOrNull(CampaignID);
    }

    public CampaignPage(String ID, String CampaignID, String PlaylistID, int No) {
        this.ID = ID;
        this.CampaignID = CampaignID;
        this.PlaylistID = PlaylistID;
        this.No = No;

    }

    /**
     * Equal when the lowercased IDs match. Playlist and No are ignored.
     */
    public boolean compare(CampaignPage cp) {
        return this.getID().equals(cp.getID());
    }
}
