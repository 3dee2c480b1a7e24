package application.showme;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import application.controllers.PlaylistController;
import application.controllers.PlaylistControllerCallbackInterface;
import application.controllers.PlaylistControllerOptions;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.productmedev.MyApplication;

import java.util.ArrayList;

public class ShowMeSound implements
		PlaylistControllerCallbackInterface,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private MediaPlayer  mediaPlayer;
	private PlaylistController playlistController = null;
	private Playlist playlist;

	// Instance
	static ShowMeSound inst;
	/**
	 * A single shared instance, created on first call.
	 */
	public static ShowMeSound getInst() {
	    if (inst == null) { inst = new ShowMeSound(); }
	    return inst;
	}

	public ShowMeSound() { }

	/**
	 * Must run before start, or start fails silently on the missing controller.
	 */
	public void init(Playlist p, ArrayList<Playlist>  pl) {
		this.playlist = p;
		playlistController = new PlaylistController(this);
		playlistController.init(p, pl, new PlaylistControllerOptions.Builder().setLoop(true).build());
	}

	public void start() {
		try {
			// Releases any earlier player so only one is ever held.
			stop();

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(MyApplication.getAppCntx(),PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);

			playlistController.start(this.playlist,new PlaylistControllerOptions.Builder().setLoop(true).build());

		} catch (Exception ex) { }
	}

	private void stop() {
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null ;
		}
	}

	/**
	 * The controller is stopped before the player is released.
	 */
	public void destroy() {
		try {
			playlistController.destroy();
			stop();
			playlist = null;
		} catch (Exception ex) {}
	}

	@Override
	public void playItem(PlaylistItem pi) {
		try {
			// A reused player has to be reset before it takes a new data source; playback begins
			// in onPrepared.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(pi.getFilePath());
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			new Handler(Looper.getMainLooper()).post(() -> playlistController.playNextItem(true));
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// false marks a normal end; onError passes true.
		playlistController.playNextItem(false);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playlistController.playNextItem(true);
		// Returning true keeps MediaPlayer from also calling onCompletion after this.
		return  true;
	}

	@Override
	public void itemPlayed(PlaylistItem pi, boolean force_retry_play_toggle) {

	}

	@Override
	public void onPlaylistEnd() {

	}

	@Override
	public void noMediaToShow() {

	}


	@Override
	public void prepareItem(PlaylistItem pi) {}


	@Override
	public void playlistItemError() {

	}

}
