/*
 * Works out where playback of a playlist should start when its first item is marked as an ad point
 * and has a start time. The hour, minute and second of that start time are applied to today's
 * date. The time elapsed from that moment until now is then matched against the running sum of
 * item durations to pick an index. The two playlist methods swallow exceptions and fall back to -1
 * or 0, and isAdPoint tests any single item.
 */
package weldetra;

import application.library.models.PlayListItemMetadata;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;

import java.util.Calendar;
import java.util.TimeZone;

public class AdPointHeper {
    /**
     * Returns -1 in three cases: the first item does not qualify, now is not yet past today's
     * start moment (the elapsed time is 0), or the elapsed time is longer than all durations
     * together.
     */
    public static int getPlaylistStartItemIndex(Playlist _playlist){
        try {
            PlayListItemMetadata firstPlaylistItemMetadata = getFirstPlaylistItemMetadata(_playlist);

            if (firstPlaylistItemMetadata != null && firstPlaylistItemMetadata.isAdPoint && firstPlaylistItemMetadata.startTimeMillis != null){
                long firstPlaylistItemTimePoint = getMillisNowPointFromPlaylistStart(firstPlaylistItemMetadata);
                return getPlaylistItemIndexFromTimePoint(_playlist, firstPlaylistItemTimePoint);
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Gives the raw start time stored in the first item's metadata, or 0 when the metadata is
     * missing, has no start time or is not an ad point.
     */
    public static long getPlaylistStartItemMillis(Playlist _playlist){
        try {
            PlayListItemMetadata firstPlaylistItemMetadata = getFirstPlaylistItemMetadata(_playlist);

            if (firstPlaylistItemMetadata != null && firstPlaylistItemMetadata.isAdPoint && firstPlaylistItemMetadata.startTimeMillis != null){
                return firstPlaylistItemMetadata.startTimeMillis;
            }
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Returns the index after the item whose running duration sum first reaches the target.
     * Example: durations 10000, 20000 and 30000 with a target of 25000 give sums of 10000 and then
     * 30000. The loop stops at i = 1 and returns 2.
     */
    private static int getPlaylistItemIndexFromTimePoint(Playlist _playlist, long targetTimePoint){
        long itemsTimePointSums = 0;

        if ((targetTimePoint > 0) && (_playlist != null) && (_playlist.PlaylistItems != null) && (!_playlist.PlaylistItems.isEmpty())){
            for(int i = 0; i < _playlist.PlaylistItems.size(); i++){
                itemsTimePointSums =  itemsTimePointSums + _playlist.PlaylistItems.get(i).getDurationOrDefault();
                if (itemsTimePointSums >= targetTimePoint){
                    return i + 1;
                }
            }
        }

        return -1;
    }

    /**
     * Keeps only the hour, minute and second of the start time, read in the device's time zone,
     * and applies them to today's date. It returns how many milliseconds now is past that moment,
     * or 0 if that moment is now or still ahead. Example: a local start of 09:00:00 and a current
     * time of 09:05:30 give 330000.
     */
    private static long getMillisNowPointFromPlaylistStart(PlayListItemMetadata firstPlaylistItemMetadata){
        Calendar ffpit_UTCCal = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //UTC time
        ffpit_UTCCal.setTimeInMillis(firstPlaylistItemMetadata.startTimeMillis);

        Calendar ffpit_LocalCal = Calendar.getInstance(); //Yes, this is the device's timezone!!!
        ffpit_LocalCal.setTimeInMillis(ffpit_UTCCal.getTimeInMillis());

        int hour = ffpit_LocalCal.get(Calendar.HOUR_OF_DAY);
        int min = ffpit_LocalCal.get(Calendar.MINUTE);
        int sec = ffpit_LocalCal.get(Calendar.SECOND);

        Calendar nowCal = Calendar.getInstance();
        long currentTimeInMillis = nowCal.getTimeInMillis();
        nowCal.set(Calendar.HOUR_OF_DAY, hour);
        nowCal.set(Calendar.MINUTE, min);
        nowCal.set(Calendar.SECOND, sec);
        nowCal.set(Calendar.MILLISECOND, 0);

        long diff = currentTimeInMillis - nowCal.getTimeInMillis();

        if (diff > 0){
            return diff;
        }else{
            return 0;
        }
    }

    private static PlayListItemMetadata getFirstPlaylistItemMetadata(Playlist _playlist){
        if (_playlist != null && _playlist.PlaylistItems != null && _playlist.PlaylistItems.size() > 0) {
            PlaylistItem firstPlaylistItem = _playlist.PlaylistItems.get(0);
            if (firstPlaylistItem.Metadata != null && !firstPlaylistItem.Metadata.isEmpty()){
                return firstPlaylistItem.getItemMetadata();
            }
        }

        return null;
    }

    public static boolean isAdPoint(PlaylistItem _playlistItem){
        if (_playlistItem.Metadata != null && !_playlistItem.Metadata.isEmpty()) {
            PlayListItemMetadata itemMetadata = _playlistItem.getItemMetadata();

            if (itemMetadata == null) {
                return false;
            }

            return itemMetadata.isAdPoint;
        }

        return false;
    }
}
