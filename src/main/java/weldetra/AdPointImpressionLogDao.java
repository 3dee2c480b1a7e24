/*
 * Room DAO that declares three operations on stored impression logs: an insert that replaces on
 * conflict, a delete by entity, and a read that is ordered and limited.
 */
package weldetra;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AdPointImpressionLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdPointImpressionLog log);

    @Delete()
    void deleteItems(List<AdPointImpressionLog> logs);

    @Query("SELECT * FROM AdPointImpressionLog ORDER BY aud_create_date ASC LIMIT :nextLimitSize")
    List<AdPointImpressionLog> getTopLimitOldest(int nextLimitSize);
}
