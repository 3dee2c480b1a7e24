package application.showme;

import application.productmedev.MyApplication;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * One app-wide player shared by all PlayerViews, and only one view shows it at a time.
 */
public class ExoPlayerManager
{
    private static ExoPlayerManager instance;
    private SimpleExoPlayer player;
    private PlayerView currentPlayerView; // Tracks the current PlayerView

    private ExoPlayerManager()
    {
        // Private constructor to prevent instantiation
        initPlayer();
    }

    /**
     * Created on first call, and the player is built along with it.
     */
    public static ExoPlayerManager getInst() {
        if (instance == null) {
            instance = new ExoPlayerManager();
        }
        return instance;
    }

    private void initPlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(MyApplication.getAppCntx()).build();
            // EXACT makes seeks land on the requested position instead of the nearest sync frame.
            player.setSeekParameters(SeekParameters.EXACT);
            player.addListener(new MyExoPlayerListener());
        }
    }

    /**
     * Rebuilds the player if it is null, so every wrapper below works through this method.
     */
    public SimpleExoPlayer getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }


    // Method to attach the player to a PlayerView
    public void attachPlayerView(PlayerView playerView) {
        if (playerView == null) {
            return; // Don't change anything if the view is null
        }

        // Detach the player from the previous PlayerView if it exists
        if (currentPlayerView != null && currentPlayerView != playerView) {
            currentPlayerView.setPlayer(null);
        }

        // Attach the player to the new PlayerView
        currentPlayerView = playerView;
        currentPlayerView.setPlayer(player);
    }


    public long getContentPosition(){
        return getPlayer().getContentPosition();
    }

    public long getCurrentPosition(){
        return getPlayer().getCurrentPosition();
    }

    public int getMediaItemCount(){
        return getPlayer().getMediaItemCount();
    }

    public MediaItem getCurrentMediaItem(){
        return getPlayer().getCurrentMediaItem();
    }

    public Timeline getCurrentTimeline(){
        return getPlayer().getCurrentTimeline();
    }

    public MediaItem getMediaItemAt(int Index){
        return getPlayer().getMediaItemAt(Index);
    }

    public void setMediaSource(ConcatenatingMediaSource concatenatingMediaSource){
        getPlayer().setMediaSource(concatenatingMediaSource);
    }

    public void setMediaItem(MediaItem mediaItem){
        getPlayer().setMediaItem(mediaItem);
    }

    public void clearMediaItems(){
        getPlayer().clearMediaItems();
    }

    public void setRepeatMode(int repeatMode){
        getPlayer().setRepeatMode(repeatMode);
    }

    public void prepare(){
        getPlayer().prepare();
    }

    public void play(){
        // Play and pause only set play-when-ready. Playback actually starts once the player is
        // prepared and has buffered.
        getPlayer().setPlayWhenReady(true);
    }

    public void pause(){
        getPlayer().setPlayWhenReady(false);
    }

    public void stop(){
        getPlayer().stop();
    }

    public void seekTo(int index, long position){
        getPlayer().seekTo(index, position);
    }

    /**
     * Reports play-when-ready, so this is true while buffering or before prepare as well.
     */
    public boolean isPlaying() {
        return getPlayer().getPlayWhenReady();
    }

    // Returns the media id of the window before the current one, wrapping to the last window
    public String getPlayedExoplayerItemId()
    {
        // Steps back one window and wraps around. With 4 windows, index 2 gives 1 and index 0
        // gives 3. An empty timeline gives null.
        int currentPlayerIndex = getPlayer().getCurrentWindowIndex();
        int windowCount = getPlayer().getCurrentTimeline().getWindowCount();
        if (windowCount == 0) {
            return null;
        }
        if(currentPlayerIndex - 1 < 0) {
            currentPlayerIndex = windowCount - 1;
        } else {
            currentPlayerIndex = currentPlayerIndex - 1;
        }

        Timeline timeline = getPlayer().getCurrentTimeline();
        Timeline.Window window = new Timeline.Window();



        timeline.getWindow(currentPlayerIndex, window);
        // Returns the mediaId that was set on that item.
        return window.mediaItem.mediaId;
    }
}
