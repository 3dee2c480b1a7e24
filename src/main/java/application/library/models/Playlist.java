/*
 * Models a playlist: its ID, its display and icon fields, and the ordered list of its items. It
 * finds the items that support a given item, decides whether every repeating item suits
 * synchronized playback, and serializes the items to JSON through PlaylistItemSerializer.
 * PlaylistItems must be assigned before the supporting-item queries are called, because they
 * stream it without a null check.
 */
package application.library.models;

import weldetra.AdPointHeper;

import application.helpers.PmHelper;
import application.library.serializers.PlaylistItemSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;

public class Playlist {

    /**
     * Private; getID returns it normalized through PmHelper.toLowerCaseOrNull.
     */
    private String ID;
    public String Name, Type, IconPath, IconName, IconHash;
    public ArrayList<PlaylistItem> PlaylistItems;

    public Playlist(String ID, String Name, String Type, String IconPath, String IconName, String IconHash) {
        this.ID = ID;
        this.Name = Name;
        this.Type = Type;
        this.IconPath = IconPath;
        this.IconName = IconName;
        this.IconHash = IconHash;
    }

    /**
     * @return the ID
     */
    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }

    /**
     * Maps each kind of playlist to the string stored in the Type field.
     */
    public enum TYPE {
        APP("App"), MEDIA("Media"), ASKME("AskMe"), SOUND("Sound");

        private final String value;

        private TYPE(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    /**
     * Keeps only items with no Schedule whose normalized supported-item ID equals the argument.
     * Objects.equals lets a null argument match the items that support nothing.
     */
    public ArrayList<PlaylistItem> getNonScheduledSupportingItems(String playListItemID) {
        return PlaylistItems.stream().filter(x -> x.Schedule == null && Objects.equals(playListItemID, x.getSupportsPlaylistItemID())).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same match as the non-scheduled variant, but scheduled items are kept too.
     */
    public ArrayList<PlaylistItem> getSupportingItems(String playListItemID) {
        return PlaylistItems.stream().filter(x -> Objects.equals(playListItemID, x.getSupportsPlaylistItemID())).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Playlists match on normalized ID alone.
     */
    public boolean compare(Playlist playlist) {
        return this.getID().equals(playlist.getID());
    }

    public boolean isPlaylistSuitedForSync() {
        // Ad-point status is judged from the first item only, and it relaxes the duration rule
        // below for the whole list.
        boolean isAdPoint = PlaylistItems != null && !PlaylistItems.isEmpty() && AdPointHeper.isAdPoint(PlaylistItems.get(0));
        // Skips null entries and items with Repeat 0 or less. Every remaining item must be a video
        // with no start date, finish date or schedule. Unless the playlist is an ad point, it must
        // also have no custom duration. For example, Duration 30000 with VideoDuration 29900
        // passes, because the gap of 100 is within 200. A null list gives false. An empty list, or
        // one whose items all have Repeat 0, gives true.
        return PlaylistItems != null && PlaylistItems.stream().filter(Objects::nonNull)
                .filter(x -> x.Repeat > 0)
                .allMatch(x -> x.Type.equals(PlaylistItem.TYPE.VIDEO.get()) && x.StartDate == null && x.FinishDate == null && x.Schedule == null &&
                        (isAdPoint || !x.videoHasCustomDuration()));
    }

    public String getItemsJson() {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(PlaylistItem.class, new PlaylistItemSerializer());
            Gson gson = builder.create();
            return gson.toJson(PlaylistItems);
        } catch (Exception e) {
            return null;
        }
    }
}
