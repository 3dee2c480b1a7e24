/*
 * Plain holder for a playlist item's metadata, filled by Gson from PlaylistItem.Metadata.
 */
package application.library.models;

public class PlayListItemMetadata {
    public boolean isAdPoint;
    public Long startTimeMillis;
    public String rulecode;
    public String campaignid;
    public String multiviewID;
}
