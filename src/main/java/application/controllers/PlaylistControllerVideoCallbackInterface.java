/*
 * Callbacks for a controller that plays videos in batches: prepare or play a list of items, and
 * check a batch position against a server start time.
 */
package application.controllers;

import application.library.models.PlaylistItem;

import java.util.ArrayList;

public interface PlaylistControllerVideoCallbackInterface {
    void checkVideoBatchPosition(long serverTimeStarted, int position, long startInPosition);

    void playVideos(ArrayList<PlaylistItem> currentItem);

    void prepareVideos(ArrayList<PlaylistItem> currentItem);
}
