/*
 * Callbacks a playlist controller sends its host: prepare or play an item, item played, playlist
 * end, no media, or an item error.
 */
package application.controllers;

import application.library.models.PlaylistItem;

public interface PlaylistControllerCallbackInterface {
    void playItem(PlaylistItem currentItem);

    void prepareItem(PlaylistItem item);

    void onPlaylistEnd();

    void itemPlayed(PlaylistItem currentItem, boolean naturalState);

    void noMediaToShow();

    void playlistItemError();
}
