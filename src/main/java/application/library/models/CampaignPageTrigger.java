/*
 * Room entity that ties a campaign page to the role it plays, with TriggerType holding one of the
 * Type values. Campaign picks pages by comparing TriggerType with Type.getValue().
 */
package application.library.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import application.helpers.PmHelper;
import application.library.PmDatabase;

@Entity(tableName = PmDatabase.CAMPAIGN_PAGE_TRIGGER_TABLE)
public class CampaignPageTrigger {

    /**
     * These numbers are what is stored in TriggerType and compared, so changing one would stop
     * existing rows from matching their role.
     */
    public static enum Type {

        FIRST_PAGE(0),
                FIRST_TOUCH(1),
                BUTTONS(2),
                SOUND(3),
                BACKGROUND_APP(4);

        private final int value;

        Type(final int newValue) {
            value = newValue;
        }
        public int getValue() { return value; }

    }

    @PrimaryKey
    @NonNull
    private String ID;
    private String CampaignPageID;
    public int TriggerType;

    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }
    public String getCampaignPageID() {
        return PmHelper.toLowerCaseOrNull(CampaignPageID);
    }
    /**
     * IDs are kept as given. The getters lowercase them on read.
     */
    public CampaignPageTrigger(String ID, String CampaignPageID, int TriggerType) {
        this.ID = ID;
        this.CampaignPageID = CampaignPageID;
        this.TriggerType = TriggerType;
    }

    /**
     * Case-insensitive match on ID only. The trigger type is not compared.
     */
    public boolean compare(CampaignPageTrigger trigger) {
        return this.getID().equalsIgnoreCase(trigger.getID());
    }

}
