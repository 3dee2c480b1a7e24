/*
 * Data holder with the same sendable fields as an impression log, including the nested asset data.
 */
package weldetra;

public class ItemPlayedRequest {
    public String adpointid;
    public String type;
    public String name;
    public String campaign;
    public String rulecode;
    public String aud_create_date;
    public AdPointImpressionLogData data;
}
