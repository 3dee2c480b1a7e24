/*
 * Declares the insert, delete, update, clear-all and list-all operations for stored
 * PmAppButtonIcon records.
 */
package application.library.daos;

import application.library.models.PmAppButtonIcon;

import java.util.List;

public interface PmAppButtonIconDao {

    public void insert(PmAppButtonIcon pmAppButtonIcon);

    public void delete(PmAppButtonIcon pmAppButtonIcon);

    public void update(PmAppButtonIcon pmAppButtonIcon);

    public void deleteAll();

    public List<PmAppButtonIcon> getAll();

}
