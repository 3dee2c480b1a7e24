/*
 * Room data-access interface for CampaignPageTrigger rows that reads all rows or one campaign's
 * rows, and inserts, updates, deletes or clears them.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.CampaignPageTrigger;

import java.util.List;

@Dao
public interface CampaignPageTriggerDao {

    @Query("SELECT * FROM CampaignPageTrigger")
    List<CampaignPageTrigger> getAll();

    /**
     * Triggers are matched to a campaign through their page's CampaignID, so triggers with no
     * matching CampaignPage row are left out.
     */
    @Query("SELECT CampaignPageTrigger.* FROM CampaignPageTrigger JOIN CampaignPage ON CampaignPage.ID=CampaignPageTrigger.CampaignPageID WHERE CampaignPage.CampaignID =:CampaignID")
    List<CampaignPageTrigger> getByCampaign(String CampaignID);


    /**
     * With REPLACE, inserting a row whose primary key already exists overwrites that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CampaignPageTrigger item);

    @Delete
    void delete(CampaignPageTrigger item);

    @Update
    void update(CampaignPageTrigger CampaignPageTrigger);

    @Query("DELETE FROM CampaignPageTrigger")
    void deleteAll();
}
