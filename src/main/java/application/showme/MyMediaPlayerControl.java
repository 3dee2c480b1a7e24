/*
 * Adapts the media player held by the CampaignActivity singleton to Android's MediaController
 * control interface. Each call looks up the singleton afresh and checks both it and its
 * mediaPlayer for null, doing nothing or returning 0 or false when either is missing, so the
 * controller can be queried before a player exists or after it is released. Buffering is not
 * tracked, and pausing and seeking in both directions are always reported as allowed.
 */
package application.showme;

import android.widget.MediaController;

import application.productmedev.CampaignActivity;

public class MyMediaPlayerControl implements MediaController.MediaPlayerControl {

    /**
     * The null checks are repeated on every call because the activity can release and replace
     * mediaPlayer at any time.
     */
    public void start() {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            CampaignActivity.getInst().mediaPlayer.start();
        }
    }
    public void pause() {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            CampaignActivity.getInst().mediaPlayer.pause();
        }
    }
    /**
     * A duration of 0 without a player lets the controller draw an empty progress bar instead of
     * failing.
     */
    public int getDuration() {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            return CampaignActivity.getInst().mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }
    public int getCurrentPosition() {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            return CampaignActivity.getInst().mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }
    public void seekTo(int pos) {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            CampaignActivity.getInst().mediaPlayer.seekTo(pos);
        }
    }
    public boolean isPlaying() {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            return CampaignActivity.getInst().mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }
    /**
     * Fixed at 0, so the controller never shows a buffered portion.
     */
    public int getBufferPercentage() {
        return 0;
    }
    /**
     * These capability flags do not depend on the player, so the controller keeps its pause and
     * seek buttons enabled even when no player is present.
     */
    public boolean canPause() {
        return true;
    }
    public boolean canSeekBackward() {
        return true;
    }
    public boolean canSeekForward() {
        return true;
    }
    /**
     * Returns 0 when no player exists, which callers must not treat as a real audio session.
     */
    public int getAudioSessionId() {
        if (CampaignActivity.getInst() != null && CampaignActivity.getInst().mediaPlayer != null) {
            return CampaignActivity.getInst().mediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }
}
