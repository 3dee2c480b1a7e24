/*
 * Declares write, clear and list operations for CampaignDay records, plus getByCampaign, which
 * takes a campaign ID string and returns the matching records as a list.
 */
package application.library.daos;

import application.library.models.CampaignDay;

import java.util.List;

public interface CampaignDayDao {

    void insert(CampaignDay ad);

    void delete(CampaignDay ad);

    void update(CampaignDay ad);

    void deleteAll();

    List<CampaignDay> getAll();

    List<CampaignDay> getByCampaign(String campaignID);

}
