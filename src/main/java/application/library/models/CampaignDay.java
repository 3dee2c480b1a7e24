/*
 * Room entity for one scheduled day of a campaign. Campaign.loadSchedule fills _Times afterwards
 * from the time table, and @Ignore keeps that list out of the table's columns.
 */
package application.library.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import application.helpers.PmHelper;
import application.library.PmDatabase;

import java.util.ArrayList;

@Entity(tableName = PmDatabase.CAMPAIGN_DAY_TABLE)
public class CampaignDay {

    @PrimaryKey
    @NonNull
    private String _ID;
    private String _CampaignID;
    public int _Day;
    public boolean _AllDay;
    public boolean _Active;

    @Ignore
    public ArrayList<CampaignTime> _Times;

    /**
     * IDs are stored as passed in. The getters return them lowercased.
     */
    public CampaignDay(String ID, String CampaignID, int Day, boolean AllDay, boolean Active) {
        this._ID = ID;
        this._CampaignID = CampaignID;
        this._Day = Day;
        this._AllDay = AllDay;
        this._Active = Active;
    }

    public String get_ID() {
        return PmHelper.toLowerCaseOrNull(_ID);
    }
    public String get_CampaignID() {
        return PmHelper.toLowerCaseOrNull(_CampaignID);
    }
    public int get_Day() {
        return _Day;
    }
    public boolean is_AllDay() {
        return _AllDay;
    }
    public boolean is_Active() {
        return _Active;
    }
    /**
     * Compares IDs ignoring case, although get_ID has already lowercased both sides. Only the ID
     * matters, not the day or flags.
     */
    public boolean compare(CampaignDay cd) {
        return get_ID().equalsIgnoreCase(cd.get_ID());
    }
}
