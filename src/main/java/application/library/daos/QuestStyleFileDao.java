/*
 * Declares the Room operations on the QuestStyleFile table: a replacing insert, delete and update
 * matched by key, clearing the whole table, and reading every row.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.QuestStyleFile;

import java.util.List;

@Dao
public interface QuestStyleFileDao {
    /**
     * REPLACE means that inserting a key that is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(QuestStyleFile questStyleFile);

    @Delete
    public void delete(QuestStyleFile questStyleFile);

    @Update
    public void update(QuestStyleFile questStyleFile);

    @Query("DELETE FROM QuestStyleFile")
    public void deleteAll();

    @Query("SELECT * FROM QuestStyleFile")
    public List<QuestStyleFile> getAll();
}
