/*
 * Room data-access methods for Question rows, with single-row insert, update and delete, a bulk
 * delete, and queries for all rows or one questionnaire's rows.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.Question;

import java.util.List;

@Dao
public interface QuestionDao {
    /**
     * With REPLACE, inserting a question whose primary key already exists replaces the stored row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Question question);

    @Delete
    public void delete(Question question);

    @Update
    public void update(Question question);

    /**
     * Clears the whole table.
     */
    @Query("DELETE FROM Question")
    public void deleteAll();

    @Query("SELECT * FROM Question")
    public List<Question> getAll();

    /**
     * The list is empty, not null, when no question has this questionnaire ID.
     */
    @Query("select * from question where _QuestionnaireID = :id")
    public List<Question> getByQuestionnaire(String id);
}
