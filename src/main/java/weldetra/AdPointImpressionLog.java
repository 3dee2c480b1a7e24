/*
 * Room entity for one ad point impression, kept in the local database until it is sent. Static
 * helpers use the shared database instance to insert a row, read a batch of the oldest rows and
 * delete rows that were sent. Only fields marked @Expose appear in JSON from an Expose-filtering
 * Gson, so the asset travels inside the nested data object and not at the top level.
 */
package weldetra;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import application.library.PmDatabase;
import application.productmedev.MyApplication;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@Entity
public class AdPointImpressionLog {
    @PrimaryKey @NonNull
    public String id;

    @Expose
    public String adpointid;

    @Expose
    public String type;

    @Expose
    public String name;

    @Expose
    public String campaign;

    @Expose
    public String rulecode;

    @Expose
    public String aud_create_date;

    /**
     * Stored as a column but not exposed; getTopLimitOldest copies it into data so it can be sent.
     */
    public String asset;

    /**
     * The DAO insert does not write this field, so rows read back have it null until
     * getTopLimitOldest rebuilds it from asset.
     */
    @Expose
    public AdPointImpressionLogData data;

    public AdPointImpressionLog(String id,
                                String adpointid,
                                String type,
                                String name,
                                String campaign,
                                String rulecode,
                                String aud_create_date,
                                String asset) {

        this.id = id;
        this.adpointid = adpointid;
        this.type = type;
        this.name = name;
        this.campaign = campaign;
        this.rulecode = rulecode;
        this.aud_create_date = aud_create_date;
        this.asset = asset;
    }

    public static void insert(AdPointImpressionLog _addPointImpressionLog) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).addPointImpressionLogDao().insert(_addPointImpressionLog);
    }

    /**
     * Always returns a list, which is empty when the DAO gives null or no rows; rows come ordered
     * by aud_create_date, oldest first.
     */
    public static ArrayList<AdPointImpressionLog> getTopLimitOldest(int _limit) {
        List<AdPointImpressionLog> logs = PmDatabase.getInstance(MyApplication.getAppCntx()).addPointImpressionLogDao().getTopLimitOldest(_limit);

        if (logs != null && !logs.isEmpty()){
            for (AdPointImpressionLog log : logs){
                log.data = new AdPointImpressionLogData(log.asset);
            }
        }

        return logs != null ? new ArrayList<>(logs) : new ArrayList<>();
    }

    public static void deleteItems(ArrayList<AdPointImpressionLog> _list){
        PmDatabase.getInstance(MyApplication.getAppCntx()).addPointImpressionLogDao().deleteItems(_list);
    }
}
