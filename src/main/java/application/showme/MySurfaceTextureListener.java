/*
 * Ties the lifetime of a TextureView's surface to the Surface and media player shared on the
 * CampaignActivity singleton. When the texture becomes available a Surface is wrapped around it
 * and handed to the player; when it is destroyed the player is released before the Surface, and
 * the field is cleared. Size changes and frame updates are ignored.
 */
package application.showme;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import application.productmedev.CampaignActivity;

public class MySurfaceTextureListener implements TextureView.SurfaceTextureListener {

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        try {
            if (CampaignActivity.getInst() != null && CampaignActivity.getInst().surface != null)
            {
                // The player is released first so it stops rendering into the Surface before that
                // Surface is released; nulling the field keeps a second destroy call from
                // releasing it again.
                CampaignActivity.getInst().releaseMediaPlayer();
                CampaignActivity.getInst().surface.release();
                CampaignActivity.getInst().surface = null;
            }

        }
        catch (Exception e) {}

        // Returning true tells the TextureView to release the SurfaceTexture itself once this
        // callback returns.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Replaces the shared surface with one backed by the new texture and points the current
        // mediaPlayer at it.
        CampaignActivity.getInst().surface = new Surface(surfaceTexture);
        CampaignActivity.getInst().mediaPlayer.setSurface(CampaignActivity.getInst().surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {}

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
