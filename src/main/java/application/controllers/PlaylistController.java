/*
 * Drives playback of a playlist whose items can be media, nested playlists, repeated items, items
 * limited to a date range, and cron-scheduled items. Position is held as a chain of PlaylistState
 * values, one level per nested playlist; getNextState advances that chain and start, playNextItem
 * and the nextItemHandler timer repeat the advance for each item. Consecutive videos go to the
 * video callback as one batch, and the following item is preloaded ahead of time. A scheduled item
 * interrupts normal play, and the interrupted position is saved so play can resume there. With
 * ntpSync the item is instead picked from a cumulative-duration map by clock time, so that all
 * devices show the same item.
 */
package application.controllers;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import application.helpers.DateTimeHelper;
import application.helpers.ListHelper;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;

import com.instacart.library.truetime.TrueTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import org.quartz.CronExpression;

public class PlaylistController {
    /**
     * Look-ahead added to the clock before picking an item in NTP mode, so a call made just before
     * an item boundary picks the item that starts there.
     */
    private final static long NTP_OFFSET_MILLIS = 2000;

    public Playlist playlist;
    private ArrayList<Playlist> allPlaylists;
    private boolean loopMainPlaylist;
    public boolean ntpSync;
    /**
     * Passed to getSupportingItems for every playlist, nested ones included, and made part of the
     * cache key.
     */
    private String supportingItemsParentID;
    /**
     * Set by the first playItem; until then playNextItem has no finished item to report through
     * itemPlayed.
     */
    public boolean firstItemPlayed = false;
    /**
     * Supporting-item lists keyed by playlist ID plus parent ID; destroy empties it, so changed
     * playlist content is read again only after init.
     */
    private HashMap<String, ArrayList<PlaylistItem>> supportingItemsMap = new HashMap<>();
    private final boolean batchVideos = true;
    /**
     * All three handlers post to the main looper, so timer callbacks run on the main thread; each
     * one is cleared on its own, so cancelling one timer leaves the others in place.
     */
    private final Handler nextItemHandler;
    private final Handler scheduledItemHandler;
    private final Handler durationTreeMapHandler;
    /**
     * Key is the millisecond at which an item ends within one pass of the playlist, and lastKey is
     * the length of the whole pass; ceilingEntry on a position in the pass gives the item playing
     * at that position.
     */
    private TreeMap<Long, PlaylistState> durationTreeMap;
    /**
     * Keyed by PlaylistState.getKey, holding each item's start offset and its sequential position
     * in the pass built by constructDurationTreeMap.
     */
    private HashMap<String, NTPResyncInfo> ntpResyncInfoMap;
    /**
     * Start offset in ms within the NTP pass and the item's position in that pass.
     */
    private static class NTPResyncInfo {
        long startsAtMs;
        int index;
        public NTPResyncInfo(long startsAtMs, int index) {
            this.startsAtMs = startsAtMs;
            this.index = index;
        }
    }
    /**
     * A run of consecutive videos handed to the video callback at once; firstState and lastState
     * bound it so playItemFromState can tell whether a state is still inside the run.
     */
    private static class VideosBatch {
        public ArrayList<PlaylistItem> videos;
        public PlaylistState firstState;
        public PlaylistState lastState;
        /**
         * When firstState is after lastState, the run wrapped past the playlist end, so it holds
         * everything except what lies strictly between them. Example: first at index 4, last at
         * index 1, a state at index 2 is outside it and one at index 5 is inside.
         */
        public boolean contains(@Nullable PlaylistState state) {
            if (state == null || this.firstState == null || this.lastState == null)
                return false;
            if (this.firstState.isAfter(this.lastState))
                return !(this.firstState.isAfter(state) && state.isAfter(this.lastState));
            return !this.firstState.isAfter(state) && !state.isAfter(this.lastState);
        }
    }
    private VideosBatch currentVideosBatch = null;
    /**
     * One level of position: index into the supporting items, play count for that index starting
     * at 1, and the position inside a nested playlist when that item is a playlist.
     */
    private static class PlaylistState {
        public int currentIndex; // index of playlist.getSupportingItems(supportingItemsParentID)
        public int currentRepeat;
        public @Nullable PlaylistState nestedPlaylistState;

        /**
         * Index -1 with repeat 0 means nothing has played yet, so getNextState's scan starts at
         * index 0.
         */
        public PlaylistState() {
            currentIndex = -1;
            currentRepeat = 0;
            nestedPlaylistState = null;
        }

        public PlaylistState(int currentIndex, int currentRepeat,
                @Nullable PlaylistState nestedPlaylistState) {
            this.currentIndex = currentIndex;
            this.currentRepeat = currentRepeat;
            this.nestedPlaylistState = nestedPlaylistState;
        }


        /**
         * Copies the nested chain as well, so changing the copy leaves the original unchanged.
         */
        public PlaylistState(PlaylistState original) {
            this.currentIndex = original.currentIndex;
            this.currentRepeat = original.currentRepeat;
            if (original.nestedPlaylistState != null) {
                this.nestedPlaylistState = new PlaylistState(original.nestedPlaylistState);
            }
        }

        /**
         * Equal only when every level matches and both chains have the same depth.
         */
        public boolean isEqual(@Nullable PlaylistState state) {
            if (state == null) {
                return false;
            }

            if (currentIndex != state.currentIndex) {
                return false;
            }

            if (currentRepeat != state.currentRepeat) {
                return false;
            }

            if ((nestedPlaylistState == null) != (state.nestedPlaylistState == null)) {
                return false;
            }

            if (nestedPlaylistState != null) {
                return nestedPlaylistState.isEqual(state.nestedPlaylistState);
            }

            return true;
        }

        /**
         * Compares index, then repeat, then nested state, in that order. Equal states give false,
         * and so does a state that has a nested level when the other state has none.
         */
        public boolean isAfter(@Nullable PlaylistState state) {
            if (state == null) {
                return false;
            }

            if (currentIndex > state.currentIndex) {
                return true;
            } else if (currentIndex < state.currentIndex) {
                return false;
            }

            if (currentRepeat > state.currentRepeat) {
                return true;
            } else if (currentRepeat < state.currentRepeat) {
                return false;
            }

            if (nestedPlaylistState != null) {
                return nestedPlaylistState.isAfter(state.nestedPlaylistState);
            }

            return false;
        }

        /**
         * Example: index 2, repeat 1, nested index 0 with repeat 3 gives "2_1_0_3".
         */
        public String getKey() {
            String res = currentIndex + "_" + currentRepeat;
            if (nestedPlaylistState != null) {
                res += "_" + nestedPlaylistState.getKey();
            }
            return res;
        }
    }
    private PlaylistState playlistState;
    /**
     * Position held when a scheduled item interrupted play; playNextItem continues from it once
     * the scheduled subtree has nothing more to play.
     */
    private PlaylistState backupPlaylistState;
    /**
     * Starts true, so the first start() call is the one that begins playback.
     */
    public boolean isPaused = true;

    private static class ScheduledItemInfo {
        Date scheduledTime;
        PlaylistState scheduledItemState;
        public ScheduledItemInfo(Date scheduledTime, PlaylistState scheduledItemState) {
            this.scheduledTime = scheduledTime;
            this.scheduledItemState = scheduledItemState;
        }
    }
    /**
     * State that the pending scheduledItemHandler timer will play; cancelScheduledItems clears it.
     */
    private @Nullable PlaylistState nextScheduledState = null;
    private PlaylistControllerCallbackInterface callback;
    private PlaylistControllerVideoCallbackInterface videoCallback;

    /**
     * The video callback may be null, and the video paths check for that before calling it.
     */
    public PlaylistController(PlaylistControllerCallbackInterface callback,
            PlaylistControllerVideoCallbackInterface videoCallback) {
        this.playlistState = new PlaylistState();
        this.backupPlaylistState = new PlaylistState();
        this.callback = callback;
        this.videoCallback = videoCallback;
        nextItemHandler = new Handler(Looper.getMainLooper());
        scheduledItemHandler = new Handler(Looper.getMainLooper());
        durationTreeMapHandler = new Handler(Looper.getMainLooper());
    }
    public PlaylistController(PlaylistControllerCallbackInterface callback) {
        this(callback, null);
    }

    /**
     * Calls destroy first, so timers, cached items and the batch from the previous playlist are
     * gone before the new settings apply. Playback begins only with start().
     */
    public void init(Playlist playlist, ArrayList<Playlist> allPlaylists,
            PlaylistControllerOptions options) {
        destroy();

        this.playlist = playlist;
        this.allPlaylists = allPlaylists;
        this.loopMainPlaylist = options.loop;
        this.ntpSync = options.ntpSync;
        this.supportingItemsParentID = options.supportingItemsParentID;

        if (this.ntpSync) {
            constructDurationTreeMap(this.playlist);
        }

        // Play resumes from this index: with currentRepeat still 0, getNextState plays this index
        // itself when its Repeat is at least 1 and it is in range and playable, and otherwise
        // moves to the next one.
        if (options.initialIndex != null) {
            playlistState.currentIndex = options.initialIndex;
        }
    }
    /**
     * Leaves the controller paused and back at its start position; allPlaylists and the options
     * are left as they are.
     */
    public void destroy() {
        pause();

        firstItemPlayed = false;
        this.playlistState = new PlaylistState();
        this.backupPlaylistState = new PlaylistState();

        currentVideosBatch = null;
        supportingItemsMap = new HashMap<>();

        durationTreeMapHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing while already running. The first item is picked before schedules are checked,
     * so a schedule that is already due replaces it at once and the first item becomes the backup
     * position.
     */
    public void start() {
        if (!isPaused) {
            return;
        }

        isPaused = false;
        playNextItem(false);
        initScheduledItems();
    }

    /**
     * Re-initialises only for a different playlist ID or changed options; otherwise it just
     * resumes the current position.
     */
    public void start(@Nullable Playlist playlist, PlaylistControllerOptions options) {
        if (playlist != null && (!playlist.getID().equals(this.playlist.getID())
                || optionsChanged(options))) {
            this.init(playlist, this.allPlaylists, options);
        }
        start();
    }

    /**
     * initialIndex is not compared, so passing a new index for the same playlist and settings
     * leaves the position unchanged.
     */
    private boolean optionsChanged(PlaylistControllerOptions options) {
        return !Objects.equals(options.supportingItemsParentID, this.supportingItemsParentID) ||
                options.loop != this.loopMainPlaylist ||
                options.ntpSync != this.ntpSync
                ;
    }

    /**
     * Keeps playlistState, so a later start() reports the current item as played and moves to the
     * one after it rather than playing it again.
     */
    public void pause() {
        isPaused = true;
        nextItemHandler.removeCallbacksAndMessages(null);
        cancelScheduledItems();
    }

    /**
     * Advances to the next item, reporting the item that just ended with the error flag. Every
     * timer path leads back here.
     */
    public void playNextItem(Boolean error) {
        nextItemHandler.removeCallbacksAndMessages(null);
        if (isPaused) return;

        if (firstItemPlayed) {
            PlaylistItem prevItem = getItemFromState(playlist, playlistState);
            if (prevItem != null) {
                callback.itemPlayed(prevItem, error);
            }
        }

        PlaylistState newState = getNextState(playlist, playlistState, loopMainPlaylist, null);

        // Normal advance returns null once a scheduled subtree is used up, so play continues from
        // the position saved before the interruption, and the next schedule is then set up.
        if (newState == null && isScheduledRecursive(playlist, playlistState)
                && backupPlaylistState != null) {
            newState = getNextState(playlist, backupPlaylistState, loopMainPlaylist, null);
            initScheduledItems();
        }

        if (ntpSync && !isScheduledRecursive(playlist, playlistState)) {
            // following NTP item array if not in scheduled subtree
            Map.Entry<Long, PlaylistState> ntpEntry = getStateNtpSync();
            // Null only when the duration map is empty, which falls through to the end or no-media
            // callbacks below.
            newState = ntpEntry != null ? ntpEntry.getValue() : null;
        }

        if (newState != null) {
            // If the failed item's file would play again straight away, the error is reported and
            // playback stops, rather than looping on the same broken file.
            if (error) {
                PlaylistItem prevItem = getItemFromState(playlist, playlistState);
                PlaylistItem nextItem = getItemFromState(playlist, newState);
                if (prevItem != null && nextItem != null
                        && prevItem.getFileName().equals(nextItem.getFileName())) {
                    callback.playlistItemError();
                    return;
                }
            }

            playItemFromState(newState);
        } else if (!loopMainPlaylist){
            callback.onPlaylistEnd();
        } else if (error) {
            callback.playlistItemError();
        } else {
            callback.noMediaToShow();
        }
    }

    /**
     * Makes state current and starts its item. It is also the entry used for scheduled items,
     * which skip the normal advance.
     */
    private void playItemFromState(PlaylistState state) {
        nextItemHandler.removeCallbacksAndMessages(null);
        if (isPaused) return;

        // A state outside the running batch means the video player no longer holds it, so a new
        // batch must be built.
        if (currentVideosBatch != null && !currentVideosBatch.contains(state)) {
            currentVideosBatch = null;
        }

        var item = getItemFromState(playlist, state);
        if (item == null) return;

        playlistState = state;

        // A video that begins a new batch sends the whole run to the video callback; videos inside
        // an existing batch are already queued there.
        if (item.Type.equals(PlaylistItem.TYPE.VIDEO.get()) && currentVideosBatch == null) {
            playVideosBatch(state, item);
        }

        playItem(item);
    }

    /**
     * Collects the videos that will follow initialState. Each next step is checked against the
     * time its video would start, so date ranges are judged at play time. Example: durations 10000
     * and 5000 ms check the second video at now+10000 and the third at now+15000.
     */
    private VideosBatch getVideosBatch(PlaylistState initialState, PlaylistItem initialItem) {
        VideosBatch videosBatch = new VideosBatch();
        videosBatch.videos = new ArrayList<>();
        videosBatch.videos.add(initialItem);
        videosBatch.firstState = initialState;
        videosBatch.lastState = initialState;

        long totalDuration = initialItem.getDurationOrDefault();
        Calendar currentCal = getCurrentCalendar();
        currentCal.setTimeInMillis(currentCal.getTimeInMillis() + totalDuration);

        Calendar lastVideoEndCal = currentCal;

        PlaylistState upcomingState = getNextState(playlist, initialState, loopMainPlaylist,
                lastVideoEndCal);
        // Stopping on a return to initialState keeps a looping playlist made only of videos from
        // collecting without end.
        while (upcomingState != null && !initialState.isEqual(upcomingState)) {
            PlaylistItem upcomingItem = getItemFromState(playlist, upcomingState);

            if (upcomingItem == null || !upcomingItem.Type.equals(PlaylistItem.TYPE.VIDEO.get())) {
                break;
            }

            videosBatch.videos.add(upcomingItem);
            videosBatch.lastState = upcomingState;
            totalDuration += upcomingItem.getDurationOrDefault();

            lastVideoEndCal = getCurrentCalendar();
            lastVideoEndCal.setTimeInMillis(lastVideoEndCal.getTimeInMillis() + totalDuration);

            upcomingState = getNextState(playlist, upcomingState, loopMainPlaylist,
                    lastVideoEndCal);
        }

        return videosBatch;
    }

    private void playVideosBatch(PlaylistState initialState, PlaylistItem initialItem) {
        VideosBatch videosBatch = getVideosBatch(initialState, initialItem);
        currentVideosBatch = videosBatch;
        if (videoCallback != null) {
            videoCallback.playVideos(videosBatch.videos);
        }
    }

    /**
     * Only non-video items go to callback.playItem, as videos play through the batch. A duration
     * of zero or below sets no timer, so the next item waits for an outside call to playNextItem.
     */
    void playItem(PlaylistItem item) {
        if (!item.Type.equals(PlaylistItem.TYPE.VIDEO.get())) {
            callback.playItem(item);
        }
        firstItemPlayed = true;
        Long duration = item.getDurationOrDefault();
        long delayMillis = 0;
        if (duration != null && duration > 0) {
            // In NTP mode the timer fires at the boundary taken from the shared map rather than
            // after the item's own length, so drift does not add up.
            if (ntpSync && !durationTreeMap.isEmpty()) {
                delayMillis = getNtpNextItemDelayMillis();
            } else {
                delayMillis = duration;
            }
            nextItemHandler.postDelayed(() -> playNextItem(false), delayMillis);
        }
        // The preload is aimed at the time the timer will fire, so date-range checks match what
        // will actually play next.
        prepareNextItem(delayMillis);
    }

    /**
     * Preloads the following item. Inside a batch nothing is prepared until the last video of the
     * batch, because the video player already holds the rest.
     */
    private void prepareNextItem(long afterDelayMillis) {
        Calendar calAfterDelay = getCurrentCalendar();
        calAfterDelay.setTimeInMillis(calAfterDelay.getTimeInMillis() + afterDelayMillis);

        PlaylistState newState = getNextState(playlist, playlistState, loopMainPlaylist,
                calAfterDelay);
        if (newState == null) return;

        PlaylistItem newItem = getItemFromState(playlist, newState);
        if (newItem == null) return;

        if (currentVideosBatch == null || currentVideosBatch.lastState.isEqual(playlistState)) {
            if (newItem.Type.equals(PlaylistItem.TYPE.VIDEO.get())) {
                VideosBatch videosBatch = getVideosBatch(newState, newItem);

                if (videoCallback != null) {
                    videoCallback.prepareVideos(videosBatch.videos);
                }
            } else {
                callback.prepareItem(newItem);
            }
        }

        // Once play has moved past a batch's first video in NTP mode, the player's position within
        // the batch is realigned.
        if (ntpSync && currentVideosBatch != null
                && !currentVideosBatch.firstState.isEqual(playlistState)) {
            checkVideoBatchPosition();
        }
    }

    /**
     * Linear search over allPlaylists; null when no playlist has the ID.
     */
    private @Nullable Playlist getPlaylistByID(String playlistID) {
        Optional<Playlist> playlist = allPlaylists.stream().filter(
                (p) -> p.getID().equals(playlistID)
        ).findFirst();
        return playlist.orElse(null);
    }

    /**
     * Builds the state for playing an item, or null when it can't play now. Scheduled entries skip
     * the date-range check. A playlist item gets the first playable entry of its nested playlist,
     * without looping, so a nested playlist with nothing playable is skipped as a whole.
     */
    private @Nullable PlaylistState initializeState(int index, int repeat, PlaylistItem item,
            boolean forScheduledPlaylist, @Nullable Calendar currentCal) {
        if ((!forScheduledPlaylist && !item.isWithinRange(currentCal)) || !item.isPlayable()) {
            return null;
        }

        if (item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())) {
            Playlist nestedPlaylist = getPlaylistByID(item.getForeignItemID());
            PlaylistState nestedState = getNextState(nestedPlaylist, new PlaylistState(), false,
                    currentCal);
            if (nestedState == null)
                return null;

            return new PlaylistState(index, repeat, nestedState);
        } else {
            return new PlaylistState(index, repeat, null);
        }
    }

    /**
     * The key joins the two strings without a separator.
     */
    private ArrayList<PlaylistItem> getCachedSupportingItems(Playlist playlist, String parentID) {
        String cacheKey = playlist.getID() + parentID;
        ArrayList<PlaylistItem> supportingItems = supportingItemsMap.get(cacheKey);
        if (supportingItems == null) {
            supportingItems = playlist.getSupportingItems(parentID);
            supportingItemsMap.put(cacheKey, supportingItems);
        }
        return supportingItems;
    }

    /**
     * Uses TrueTime only in NTP mode and once it has synced; otherwise it uses the device clock.
     */
    private Calendar getCurrentCalendar() {
        return ntpSync && TrueTime.isInitialized()
                ? DateTimeHelper.dateToCalendar(TrueTime.now())
                : Calendar.getInstance();
    }

    /**
     * Order: advance inside the nested playlist first, then repeat the same index, then, unless
     * the item is scheduled, take the next unscheduled playable index. Nested playlists never
     * wrap, so when one ends control returns to the outer level.
     */
    private @Nullable PlaylistState getNextState(
            Playlist playlist,
            PlaylistState state,
            boolean goToStartIfEnd,
            @Nullable Calendar currentCal
    ) {
        if (playlist == null)
            return null;

        var supportingItems = getCachedSupportingItems(playlist, supportingItemsParentID);

        if (supportingItems.isEmpty())
            return null;

        PlaylistItem currentItem = ListHelper.getOrNull(supportingItems, state.currentIndex);

        if (currentItem != null) {
            if (currentItem.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())
                    && state.nestedPlaylistState != null) {
                Playlist nestedPlaylist = getPlaylistByID(currentItem.getForeignItemID());
                PlaylistState nestedPlaylistState = getNextState(nestedPlaylist,
                        state.nestedPlaylistState, false, currentCal);
                if (nestedPlaylistState != null)
                    return new PlaylistState(state.currentIndex, state.currentRepeat,
                            nestedPlaylistState);
            }

            // Repeat counts plays: with Repeat 3 the item plays at repeat 1, 2 and 3 before moving
            // on.
            if (currentItem.Repeat > state.currentRepeat) {
                @Nullable PlaylistState newState = initializeState(state.currentIndex,
                        state.currentRepeat + 1, currentItem, false, currentCal);
                if (newState != null)
                    return newState;
            }

            // A scheduled item never falls through to its siblings; null here sends playNextItem
            // back to the saved position.
            if (isScheduledRecursive(playlist, state)) {
                return null;
            }
        }

        // Checks size positions after the current one, so with wrapping the current index is
        // checked last. Example: 3 items, current 2: without wrapping the first test fails at 3 <
        // 3 and null is returned; with wrapping index 0 is tried first.
        for (int i = 0; i < supportingItems.size(); i++) {
            if (goToStartIfEnd || state.currentIndex + i + 1 < supportingItems.size()) {
                int nextIndex = (state.currentIndex + i + 1) % supportingItems.size();
                PlaylistItem nextItem = supportingItems.get(nextIndex);

                // Scheduled items are reached only through initScheduledItems, never by plain
                // advance.
                if (nextItem.Schedule == null) {
                    @Nullable PlaylistState newState = initializeState(nextIndex, 1, nextItem,
                            false, currentCal);
                    if (newState != null)
                        return newState;
                }
            }
        }

        return null;
    }

    /**
     * Follows the nested chain down to the media item; a playlist item without a nested state
     * gives null.
     */
    private @Nullable PlaylistItem getItemFromState(Playlist playlist, PlaylistState state) {
        PlaylistItem item = ListHelper.getOrNull(
                getCachedSupportingItems(playlist, supportingItemsParentID),
                state.currentIndex);
        if (item == null) return null;

        if (item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())) {
            if (state.nestedPlaylistState != null) {
                return getItemFromState(getPlaylistByID(item.getForeignItemID()),
                        state.nestedPlaylistState);
            }
            return null;
        }

        return item;
    }

    /**
     * True when the item at any level of the chain has a Schedule.
     */
    private boolean isScheduledRecursive(Playlist playlist, PlaylistState state) {
        PlaylistItem item = ListHelper.getOrNull(
                getCachedSupportingItems(playlist, supportingItemsParentID),
                state.currentIndex);

        if (item == null)
            return false;

        if (item.Schedule != null) {
            return true;
        }

        if (item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get()) && state.nestedPlaylistState != null) {
            return isScheduledRecursive(getPlaylistByID(item.getForeignItemID()),
                    state.nestedPlaylistState);
        }

        return false;
    }

    public PlaylistItem getCurrentItem() {
        return getItemFromState(playlist, playlistState);
    }

    /**
     * Length of one pass over unscheduled, in-range, playable items, times each Repeat, counting
     * nested playlists in full. Example: a 10000 ms item repeated twice plus a nested playlist of
     * one 5000 ms item gives 25000.
     */
    private long getPlaylistDuration(Playlist playlist) {
        if (playlist == null)
            return 0;

        long duration = 0;
        for (var item : playlist.getNonScheduledSupportingItems(supportingItemsParentID)) {
            if (!item.isWithinRange(null) || !item.isPlayable()) {
                continue;
            }
            duration += (item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())
                    ? getPlaylistDuration(getPlaylistByID(item.getForeignItemID()))
                    : item.getDurationOrDefault()) * item.Repeat;
        }

        return duration;
    }

    /**
     * Walks one pass without wrapping and records cumulative end times. Example: durations 10000,
     * 5000 and 20000 give keys 10000, 15000 and 35000 and start offsets 0, 10000 and 15000.
     */
    private void constructDurationTreeMap(Playlist playlist) {
        TreeMap<Long, PlaylistState> state = new TreeMap<>();
        HashMap<String, NTPResyncInfo> resyncInfoMap = new HashMap<>();
        PlaylistState playlistState = new PlaylistState();
        long currentTotal = 0;
        int i = 0;
        while ((playlistState = getNextState(playlist, playlistState, false, null)) != null) {
            PlaylistItem playlistItem = getItemFromState(playlist, playlistState);
            if (playlistItem == null)
                break;
            // The start offset is recorded before adding this item's duration, and the key after
            // adding it.
            resyncInfoMap.put(playlistState.getKey(), new NTPResyncInfo(currentTotal, i++));
            currentTotal += playlistItem.getDurationOrDefault();
            state.put(currentTotal, playlistState);
        }
        durationTreeMap = state;
        ntpResyncInfoMap = resyncInfoMap;

        // Rebuilt at the next start or finish date, so items that enter or leave their range
        // change the map.
        Calendar calendar = getNextStartFinishDate(playlist, null);
        if (calendar != null) {
            long delay = calendar.getTimeInMillis() - getCurrentCalendar().getTimeInMillis();
            durationTreeMapHandler.postDelayed(() -> constructDurationTreeMap(playlist), delay);
        }
    }

    /**
     * Position in the pass is taken modulo the pass length. Example: pass 35000 and position 12000
     * give target 14000, whose ceiling key 15000 is the second item.
     */
    private @Nullable Map.Entry<Long, PlaylistState> getStateNtpSync() {
        if (durationTreeMap.isEmpty())
            return null;
        long targetTime = (getCurrentCalendar().getTimeInMillis() + NTP_OFFSET_MILLIS)
                % durationTreeMap.lastKey();
        return getStateFromNTPTarget(targetTime);
    }

    /**
     * Time until the end of the item the look-ahead picks, wrapping past the pass end. Example:
     * pass 35000 at position 34000 gives target 1000 and key 10000, so delay is -24000+35000 =
     * 11000, matching the item that playNextItem just chose.
     */
    private long getNtpNextItemDelayMillis() {
        long currentTime = getCurrentCalendar().getTimeInMillis();
        long mapDuration = durationTreeMap.lastKey();
        long currentTimeInLoop = currentTime % mapDuration;
        long targetTime = (currentTime + NTP_OFFSET_MILLIS) % mapDuration;
        long delay = getStateFromNTPTarget(targetTime).getKey() - currentTimeInLoop;
        if (delay < 0) {
            delay += mapDuration;
        }
        return delay;
    }

    /**
     * The target is below lastKey after the modulo, so a ceiling entry exists whenever the map is
     * not empty.
     */
    private Map.Entry<Long, PlaylistState> getStateFromNTPTarget(long targetTime) {
        return durationTreeMap.ceilingEntry(targetTime);
    }

    /**
     * Earliest future StartDate or FinishDate among playable items in this playlist and the
     * playlists it nests; the calendar passed in is returned unchanged for a null playlist.
     */
    private @Nullable Calendar getNextStartFinishDate(Playlist playlist,
            @Nullable Calendar calendar) {
        if (playlist == null) {
            return calendar;
        }

        for (var item : getCachedSupportingItems(playlist, supportingItemsParentID)) {
            if (!item.isPlayable()) {
                continue;
            }

            if (item.StartDate != null && item.StartDate.after(getCurrentCalendar())) {
                calendar = DateTimeHelper.minNoneNullCalendar(calendar, item.StartDate);
            }

            if (item.FinishDate != null && item.FinishDate.after(getCurrentCalendar())) {
                calendar = DateTimeHelper.minNoneNullCalendar(calendar, item.FinishDate);
            }

            if (item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())) {
                calendar = DateTimeHelper.minNoneNullCalendar(calendar,
                        getNextStartFinishDate(getPlaylistByID(item.getForeignItemID()), calendar));
            }
        }

        return calendar;
    }

    /**
     * Tells the video player which video of the batch should play now and how far into the batch
     * the clock says it should be.
     */
    void checkVideoBatchPosition() {
        // End of the target entry minus the current item's length gives the target item's start
        // within the pass.
        long targetTime = getStateNtpSync().getKey() - getCurrentItem().getDurationOrDefault();
        long batchPosition;
        int batchIndex;
        // A batch that wrapped past the pass end adds one full pass to both values. Example: pass
        // 35000, batch first item starting at 15000 in position 2 of 3, current at position 0 with
        // targetTime 0: index 0-2+3 = 1, and position 0+(35000-15000) = 20000.
        if (currentVideosBatch.firstState.isAfter(playlistState)) {
            batchIndex = ntpResyncInfoMap.get(playlistState.getKey()).index
                    - ntpResyncInfoMap.get(currentVideosBatch.firstState.getKey()).index
                    + ntpResyncInfoMap.size();
            batchPosition = targetTime + (durationTreeMap.lastKey()
                    - ntpResyncInfoMap.get(currentVideosBatch.firstState.getKey()).startsAtMs);
        } else {
            batchIndex = ntpResyncInfoMap.get(playlistState.getKey()).index
                    - ntpResyncInfoMap.get(currentVideosBatch.firstState.getKey()).index;
            batchPosition = targetTime
                    - ntpResyncInfoMap.get(currentVideosBatch.firstState.getKey()).startsAtMs;
        }

        if (videoCallback != null) {
            videoCallback.checkVideoBatchPosition(batchPosition, batchIndex, 0);
        }
    }

    /**
     * Only the earliest upcoming schedule is armed; playNextItem arms the one after it when the
     * scheduled subtree ends.
     */
    private void initScheduledItems() {
        cancelScheduledItems();
        ScheduledItemInfo itemInfo = getNextScheduledItem(playlist, null, null);
        if (itemInfo != null) {
            long timeInMillis = getCurrentCalendar().getTimeInMillis();
            long calTimeInMillis = itemInfo.scheduledTime.getTime();
            long timeDiffInMillis = calTimeInMillis - timeInMillis;
            nextScheduledState = itemInfo.scheduledItemState;
            // An occurrence already under way (time difference zero or below) plays at once.
            if (timeDiffInMillis > 0) {
                scheduledItemHandler.postDelayed(this::playScheduledItem, timeDiffInMillis);
            } else {
                playScheduledItem();
            }
        }
    }

    private void cancelScheduledItems() {
        scheduledItemHandler.removeCallbacksAndMessages(null);
        nextScheduledState = null;
    }

    /**
     * Saving the current position first lets playNextItem return to it after the scheduled item.
     */
    private void playScheduledItem() {
        if (nextScheduledState != null) {
            backupPlaylistState = playlistState;
            playItemFromState(nextScheduledState);
        }
    }

    /**
     * Turns five-field cron into Quartz's six fields by adding a zero seconds field. Example: "30
     * 8 * * 1-5" becomes "0 30 8 ? * 1-5". Any other field count gives null, and the item then has
     * no cron time.
     */
    private @Nullable String transformCron(@Nullable String cronStr) {
        if (cronStr == null) return null;

        var cronParts = cronStr.split(" ");
        if (cronParts.length != 5) return null;

        // Quartz needs "?" in day-of-month or day-of-week, so a "*" day-of-week becomes "?",
        // otherwise a "*" day-of-month does.
        if (cronParts[4].equals("*")) {
            cronParts[4] = "?";
        } else if (cronParts[2].equals("*")) {
            cronParts[2] = "?";
        }

        return "0" +
                " " + cronParts[0] +
                " " + cronParts[1] +
                " " + cronParts[2] +
                " " + cronParts[3] +
                " " + cronParts[4];
    }

    /**
     * Earliest cron occurrence in this playlist and the playlists it nests, with the state that
     * plays it. startAfter and finishBefore carry the enclosing item's date window down to nested
     * items.
     */
    private @Nullable ScheduledItemInfo getNextScheduledItem(
            Playlist playlist,
            @Nullable Calendar startAfter,
            @Nullable Calendar finishBefore
    ) {
        ScheduledItemInfo res = null;
        var supportingItems = getCachedSupportingItems(playlist, supportingItemsParentID);
        for (int i = 0; i < supportingItems.size(); i++) {
            try {
                PlaylistItem item = supportingItems.get(i);

                if (!item.isBeforeFinish(null) || !item.isPlayable()) {
                    continue;
                }

                String cronStr = transformCron(item.Schedule);

                // The item's own dates are combined with the enclosing window handed down by the
                // caller.
                Calendar itemStart = DateTimeHelper.maxNoneNullCalendar(item.StartDate, startAfter);
                Calendar itemFinish = DateTimeHelper.minNoneNullCalendar(item.FinishDate, finishBefore);

                if (cronStr != null) {
                    // Searching from a point one play length plus one second back also finds an
                    // occurrence that began recently and is still playing. It is then returned
                    // with a past time, so initScheduledItems plays it at once.
                    Calendar cal = getCurrentCalendar();
                    if (itemStart != null && cal.before(itemStart)) {
                        cal = itemStart;
                    }
                    cal.add(Calendar.MILLISECOND, (int) -((item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())
                            ? getPlaylistDuration(getPlaylistByID(item.getForeignItemID()))
                            : item.getDurationOrDefault()) * item.Repeat));
                    cal.add(Calendar.SECOND, -1);


                    Date date = cal.getTime();

                    CronExpression cronExpression = new CronExpression(cronStr);

                    Date validTimeAfter = cronExpression.getNextValidTimeAfter(date);
                    // An occurrence at most one second after the search point ended by now, so the
                    // one after it is taken.
                    if (validTimeAfter.getTime() - date.getTime() <= 1000) {
                        validTimeAfter = cronExpression.getNextValidTimeAfter(validTimeAfter);
                    }

                    // This continue also skips the nested-playlist search below for this item.
                    if (itemFinish != null && validTimeAfter.after(itemFinish.getTime())) {
                        continue;
                    }

                    // Only a strictly earlier time replaces the result, so on a tie the lower
                    // index wins.
                    if (res == null || validTimeAfter.before(res.scheduledTime)) {
                        // The state can be null, for example for a nested playlist with nothing
                        // playable; playScheduledItem then does nothing when the time comes.
                        PlaylistState newState = initializeState(i, 1, item, true, null);
                        res = new ScheduledItemInfo(validTimeAfter, newState);
                    }
                }

                if (item.Type.equals(PlaylistItem.TYPE.PLAYLIST.get()) && item.isBeforeFinish(null)
                        && item.isPlayable()) {
                    Playlist nestedPlaylist = getPlaylistByID(item.getForeignItemID());
                    if (nestedPlaylist == null) continue;

                    ScheduledItemInfo tmpRes = getNextScheduledItem(nestedPlaylist,
                            itemStart, itemFinish);

                    // The nested result is wrapped under this index with repeat 1, so the outer
                    // chain leads down to the scheduled item.
                    if (tmpRes != null && (res == null || tmpRes.scheduledTime.before(res.scheduledTime))) {
                        PlaylistState newState = new PlaylistState();
                        newState.currentIndex = i;
                        newState.currentRepeat = 1;
                        newState.nestedPlaylistState = tmpRes.scheduledItemState;

                        res = new ScheduledItemInfo(tmpRes.scheduledTime, newState);
                    }
                }
            } catch (ParseException e) {
                // A cron string Quartz rejects drops only this item from the search.
                continue;
            }
        }

        return res;
    }
}
