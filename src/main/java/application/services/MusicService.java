/*
 * Runs as a started service. onStartCommand builds a list of audio files from the legacy content
 * list that exist in app storage and starts playback, unless a player already exists or the
 * HAS_2_START_MUSIC pref is off. playNext releases the current player, plays the track at the
 * index modulo the list size, and sets itself as the completion listener, so the list loops until
 * it is stopped. A receiver that is not exported handles the stop broadcast, and onDestroy
 * releases the player and unregisters that receiver.
 */
package application.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import application.classlib.Media;
import application.classlib.MediaXml;
import application.helpers.PDec;
import application.helpers.Prefs;

import java.io.File;
import java.util.ArrayList;

/**
 * Background music: when Has2StartMusic is set, plays the sound files of the synced content one
 * after another in a loop. MUSIC_SERVICE_NOTIFICATION with MusicAction=STOP (logout, sync) stops it.
 */
public class MusicService extends Service {

    public static final String ACTION = "MUSIC_SERVICE_NOTIFICATION";
    /**
     * Lower-case name endings that count as audio; each content name is lower-cased before the
     * check.
     */
    static final String[] AUDIO = {".mp3", ".wav", ".ogg", ".m4a", ".aac"};

    MediaPlayer player;
    final ArrayList<String> tracks = new ArrayList<>();
    /**
     * Counts up without limit, and the modulo in playNext maps it into range. With 3 tracks, calls
     * 0, 1, 2, 3 play tracks 0, 1, 2, 0.
     */
    int track;

    final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("STOP".equals(intent.getStringExtra("MusicAction"))) {
                stopMusic();
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(stopReceiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(stopReceiver, new IntentFilter(ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while music is playing does nothing, so the playlist is not restarted.
        if (player == null && Prefs.getBoolean(PDec.HAS_2_START_MUSIC, false)) {
            tracks.clear();
            try {
                for (Media m : MediaXml.ReadXml(this, "Content_")._Files) {
                    File f = new File(getFilesDir(), m._Name);
                    for (String ext : AUDIO)
                        if (m._Name.toLowerCase().endsWith(ext) && f.exists()) tracks.add(f.getAbsolutePath());
                }
            } catch (Exception ignored) {
            }
            track = 0;
            playNext();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    void playNext() {
        stopMusic();
        if (tracks.isEmpty()) return;
        try {
            player = new MediaPlayer();
            player.setDataSource(tracks.get(track++ % tracks.size()));
            player.setOnCompletionListener(mp -> playNext());
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopMusic();
        }
    }

    void stopMusic() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopMusic();
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
