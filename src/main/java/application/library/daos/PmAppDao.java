/*
 * Declares storage operations for PmApp records, including lookup by ID and filtering by campaign.
 */
package application.library.daos;

import application.library.models.PmApp;

import java.util.List;

public interface PmAppDao {

    public void insert(PmApp pmApp);

    public void delete(PmApp pmApp);

    public void update(PmApp pmApp);

    public void deleteAll();

    public List<PmApp> getAll();

    public PmApp get(String id);

    public List<PmApp> getByCampaign(String campaign);

}
