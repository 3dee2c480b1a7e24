package application.productmedev;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import application.helpers.AlertDialogManager;
import application.helpers.EncryptionUtility;
import application.helpers.HandleMessages;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.models.AlarmImage;

/**
 * Anti-theft alarm opened by the charger, headset and SIM receivers (and by MainActivity while
 * "Alarming" is set). It shows the synced alarm image and sounds the alarm at full volume through
 * MyApplication.mPlayer until the user's password is entered; then the previous mode returns.
 */
public class AlarmActivity extends Activity {

    EditText passBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_alarm);

        AlarmImage image = AlarmImage.getAlarmImage(Prefs.getString(PDec.ALARM_IMAGE, ""));
        if (image != null) {
            ((ImageView) findViewById(R.id.alarmImage)).setImageBitmap(BitmapFactory.decodeFile(image.getFilePath()));
        }
        passBox = findViewById(R.id.alarmPassBox);
        findViewById(R.id.alarmUnlockBtn).setOnClickListener(v -> Unlock());
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAlarm();
    }

    /**
     * Starts the looping alarm sound unless it already sounds.
     */
    private void startAlarm() {
        if (MyApplication.mPlayer != null && MyApplication.mPlayer.isPlaying()) return;
        MediaPlayer player = null;
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            player.setDataSource(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
            player.setLooping(true);
            player.prepare();
            player.start();
            MyApplication.mPlayer = player;
        } catch (Exception ignored) {
            if (player != null) player.release();
        }
    }

    private void Unlock() {
        String password = "";
        try {
            password = EncryptionUtility.decrypt(MyApplication.getPmUser()._Password, EncryptionUtility.key);
        } catch (Exception ignored) {
        }
        String typed = passBox.getText().toString().trim();
        passBox.setText("");
        if (!typed.isEmpty() && password.equals(typed)) {
            // Stops the sound, clears every alarm flag and returns to the mode before the alarm.
            HandleMessages.ExecuteMsg(HandleMessages.TAG_PREVIOUS_MODE);
            finish();
        } else {
            AlertDialogManager.showAlertDialog(this, "Alarm", "Wrong Password. Please try again.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
