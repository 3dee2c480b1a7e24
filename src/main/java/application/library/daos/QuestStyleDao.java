/*
 * Declares insert, update, delete, delete-all and read operations for QuestStyle records,
 * including get() returning one record.
 */
package application.library.daos;

import application.library.models.QuestStyle;

import java.util.List;

public interface QuestStyleDao {

    void insert(QuestStyle qss);

    void delete(QuestStyle qss);

    void update(QuestStyle qss);

    void deleteAll();

    List<QuestStyle> getAll();

    QuestStyle get();
}
