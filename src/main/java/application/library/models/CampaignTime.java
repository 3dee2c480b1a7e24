/*
 * Room entity for one start and finish time window within a campaign day, linked by _DayID.
 * Campaign.loadSchedule fetches these per day, and the times are kept as plain strings.
 */
package application.library.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import application.helpers.PmHelper;
import application.library.PmDatabase;

@Entity(tableName = PmDatabase.CAMPAIGN_TIME_TABLE)
public class CampaignTime {

    @PrimaryKey
    @NonNull
    private String _ID;
    private String _DayID;
    public String _FinishTime;
    public String _StartTime;

    /**
     * The parameter order puts FinishTime before StartTime, the reverse of their meaning.
     */
    public CampaignTime(String ID, String DayID, String FinishTime, String StartTime) {
        this._ID = ID;
        this._DayID = DayID;
        this._FinishTime = FinishTime;
        this._StartTime = StartTime;
    }

    public String get_ID() {
        return PmHelper.toLowerCaseOrNull(_ID);
    }
    public String get_DayID() {
        return PmHelper.toLowerCaseOrNull(_DayID);
    }
    public boolean compare(CampaignTime t) {
        return get_ID().equalsIgnoreCase(t.get_ID());
    }

}
