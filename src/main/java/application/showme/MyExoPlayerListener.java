/*
 * Routes ExoPlayer playback events to the campaign screen. When the video dimensions first appear
 * or change, it resizes the views, unless the TV advisor size is in use. When a video ends, it
 * either advances the synced video counter or returns to the first page. On media item transitions
 * it logs finished ad points and records video proofs of play. On errors it skips to the next item
 * or resynchronises the playlist.
 */
package application.showme;

import weldetra.AdPointHeper;
import weldetra.CreateAdPointLogs;

import application.library.models.PlaylistItem;
import application.library.repositories.PlaylistItemRepository;
import application.productmedev.CampaignActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

public class MyExoPlayerListener implements Player.Listener {
    /**
     * Last reported size, static so every listener instance shares it and compares the next report
     * against it.
     */
    private static VideoSize vs;

    public void onVideoSizeChanged(VideoSize videoSize) {
        boolean sizeHasChanged = videoSizeChanged(vs, videoSize);

        if (videoSize.width > 0 && videoSize.height > 0 && sizeHasChanged) {
            if (TvAdvisorShowMe.getInst().tvAdvisorVideoSizeUsed == false)
            {
                CampaignActivity.getInst().setViewsDimensions();
            }
        }

        // Stored even for zero sizes, so a later report with identical dimensions does not resize
        // again.
        vs = videoSize;
    }

    private boolean videoSizeChanged(VideoSize vs, VideoSize v) {
        boolean changed = true;
        // With no previous size, the first report always counts as a change.
        if (vs == null) return changed;
        return !(vs.height == v.height && vs.width == v.width);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            if (CampaignActivity.getInst().playsGlobalSync == false)
            {
                try
                {
                    // Outside global sync, a finished video returns to the first page only while
                    // the playlist controller is paused; any exception here is ignored.
                    if (CampaignActivity.getInst().playlistController.isPaused == true)
                    {
                        CampaignActivity.getInst().showFirstPage();
                    }
                }
                catch (Exception e) {}
            }
            else
            {
                CampaignActivity.getInst().videoCounter++;
                // Wraps the counter around the duration list, so with three durations it runs 0,
                // 1, 2, 0.
                if (CampaignActivity.getInst().videoCounter >= CampaignActivity.getInst().VideoDurationsList.length)
                {
                    CampaignActivity.getInst().videoCounter = 0;
                }
            }
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason){
        // Cleared when the started item is an ad point, which gets an ad-point log when it
        // finishes instead of a video proof of play.
        boolean videoProofOfPlay = true;
        try
        {
            // Only an automatic transition means the previous item played to its end, so only then
            // does that finished item get an ad-point log.
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                String id = ExoPlayerManager.getInst().getPlayedExoplayerItemId();

                if (id != null && !id.isEmpty())
                {
                    PlaylistItem item = PlaylistItemRepository.findById(id);

                    if (item != null && AdPointHeper.isAdPoint(item))
                    {
                        CreateAdPointLogs createAdPointLogs = new CreateAdPointLogs();
                        createAdPointLogs.execute(item);
                    }
                }
            }

            PlaylistItem started = mediaItem != null ? PlaylistItemRepository.findById(mediaItem.mediaId) : null;
            if (started != null && AdPointHeper.isAdPoint(started))
                videoProofOfPlay = false;

            if (videoProofOfPlay && (mediaItem != null) && (mediaItem.playbackProperties != null))
            {
                // The tag is expected to carry the item id; a non-String tag throws, and the catch
                // below absorbs it.
                String itemId = (String) (mediaItem.playbackProperties.tag);
                if (itemId != null && !itemId.isEmpty())
                {
                    CampaignActivity.getInst().addVideoProofOfPlay(itemId);
                }
            }
        }
        catch (Exception e) {}
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (CampaignActivity.getInst().playsGlobalSync == false)
        {
            CampaignActivity.getInst().playlistController.playNextItem(true);
        }
        else {
            // In global sync mode, an error resynchronises playback of the first page's playlist
            // instead of skipping ahead.
            CampaignActivity.getInst().handleNtpVideoSync(CampaignActivity.getInst().activeCampaign.FirstPage.Playlist);
        }
    }
}
