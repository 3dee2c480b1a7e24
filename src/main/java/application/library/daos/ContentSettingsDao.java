/*
 * Declares Room data access operations for ContentSettings rows, including a lookup by campaign.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.ContentSettings;

import java.util.List;

@Dao
public interface ContentSettingsDao {
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(ContentSettings contentSettings);

   @Delete
   void delete(ContentSettings contentSettings);

   /**
    * ABORT makes a constraint conflict throw instead of being ignored.
    */
   @Update(onConflict = OnConflictStrategy.ABORT)
   void update(ContentSettings contentSettings);

   @Query("DELETE FROM ContentSettings")
   void deleteAll();

   @Query("SELECT * FROM ContentSettings")
   List<ContentSettings> getAll();

   /**
    * Returns one ContentSettings for the campaign, or null when none is stored; if several rows
    * share the CampaignID, only the first is returned.
    */
   @Query("SELECT * FROM ContentSettings WHERE CampaignID =:campaign")
   ContentSettings getByCampaign(String campaign);
}
