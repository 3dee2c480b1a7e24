/*
 * Declares PmAppFile persistence operations: single-record insert, delete and update, clearing all
 * records, and listing all or by PmApp ID.
 */
package application.library.daos;

import application.library.models.PmAppFile;

import java.util.List;

public interface PmAppFileDao {
    void insert(PmAppFile pmAppFile);

    void delete(PmAppFile pmAppFile);

    void update(PmAppFile pmAppFile);

    void deleteAll();

    List<PmAppFile> getAll();

    List<PmAppFile> getByPmApp(String pmAppID);
}
