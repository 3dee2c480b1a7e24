package application.library.serializers;

import application.library.DatabaseConverters;
import application.library.models.PlaylistItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a playlist item for the web view: the stored fields under their Java names, the IDs
 * through the getters (lower-cased), the dates in the database text format and the local file
 * path of the item's media (null for nested playlists).
 */
public class PlaylistItemSerializer implements JsonSerializer<PlaylistItem> {

    @Override
    public JsonElement serialize(PlaylistItem item, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", item.getID());
        o.addProperty("PlaylistID", item.getPlaylistID());
        o.addProperty("Type", item.Type);
        o.addProperty("No", item.No);
        o.addProperty("Path", item.Path);
        o.addProperty("Name", item.Name);
        o.addProperty("ForeignItemID", item.getForeignItemID());
        o.addProperty("Hash", item.Hash);
        o.addProperty("Duration", item.Duration);
        o.addProperty("Repeat", item.Repeat);
        o.addProperty("Schedule", item.Schedule);
        o.addProperty("SupportsPlaylistItemID", item.getSupportsPlaylistItemID());
        o.addProperty("HtmlStartPage", item.HtmlStartPage);
        o.addProperty("VideoDuration", item.VideoDuration);
        o.addProperty("StartDate", DatabaseConverters.calendarToString(item.StartDate));
        o.addProperty("FinishDate", DatabaseConverters.calendarToString(item.FinishDate));
        o.addProperty("Metadata", item.Metadata);
        o.addProperty("FilePath", item.Type != null ? item.getFilePath() : null);
        return o;
    }
}
