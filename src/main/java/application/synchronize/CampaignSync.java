/*
 * Stores received campaigns by walking each one from the top down: its pages, the playlist each
 * page references, and that playlist's items. Items are passed by type to the app, file,
 * questionnaire and HTML sync helpers, or to a nested playlist. Each handler returns whether its
 * part may be stored, and a parent is stored only when its children allow it. Failures are
 * reported through the callback with the failing entity's ID and then count as rejections.
 */
package application.synchronize;

import application.library.models.Campaign;
import application.library.models.CampaignDay;
import application.library.models.CampaignPage;
import application.library.models.CampaignPageTrigger;
import application.library.models.CampaignTime;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.repositories.CampaignDayRepository;
import application.library.repositories.CampaignPageRepository;
import application.library.repositories.CampaignPageTriggerRepository;
import application.library.repositories.CampaignRepository;
import application.library.repositories.CampaignTimeRepository;
import application.library.repositories.ContentSettingsRepository;
import application.library.repositories.PlaylistItemRepository;
import application.library.repositories.PlaylistRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CampaignSync {
  public static void synchronize(List<Campaign> campaigns, SynchronizeCallback callback) {
    // Each campaign has its own try, so one failing campaign is reported with its ID and the loop
    // goes on to the next.
    for (Campaign campaign : campaigns) {
      try {
        // The campaign row, its content settings and its schedule are stored only when at least
        // one page was accepted.
        boolean allowInsert = handleCampaign(campaign, callback);
        if (allowInsert) {
          CampaignRepository.insert(campaign);
          ContentSettingsRepository.insert(campaign.ContentSettings);
          handleSchedule(campaign);
        }
      } catch (Exception ex) {
        callback.onSyncFailed("CampaignSync.synchronize", campaign.getID(), ex);
      }
    }
  }

  public static boolean handleCampaign(Campaign campaign, SynchronizeCallback callback) {
    try {
      boolean hasPage = false;
      for (CampaignPage page : campaign.Pages) {
        boolean allowPageInsert = handlePage(page, campaign, callback);
        if (allowPageInsert) {
          // Triggers belong to a page when their CampaignPageID matches the page ID, ignoring
          // case, and are stored just before the page itself.
          ArrayList<CampaignPageTrigger> triggers = campaign.PageTriggers.stream()
              .filter(t -> t.getCampaignPageID().equalsIgnoreCase(page.getID()))
              .collect(Collectors.toCollection(ArrayList::new));
          if (triggers != null) {
            for (CampaignPageTrigger trigger : triggers) {
              CampaignPageTriggerRepository.insert(trigger);
            }
          }
          CampaignPageRepository.insert(page);
          hasPage = true;
        }
      }
      return hasPage;
    } catch (Exception ex) {
      callback.onSyncFailed("CampaignSync.handleCampaign", campaign.getID(), ex);
      return false;
    }
  }

  public static boolean handlePage(CampaignPage page, Campaign campaign, SynchronizeCallback callback) {
    try {
      // Uses the first playlist whose ID matches the page's PlaylistID, ignoring case; a page with
      // no matching playlist is accepted as it is.
      Playlist playlist = campaign.Playlists.stream().filter(p -> p.getID().equalsIgnoreCase(page.getPlaylistID())).findFirst().orElse(null);
      if (playlist != null) {
        boolean allowPlaylistInsert = handlePlaylist(playlist, campaign, callback);
        if (allowPlaylistInsert) {
          PlaylistRepository.insert(playlist);
          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    } catch (Exception ex) {
      callback.onSyncFailed("CampaignSync.handlePage", page.getID(), ex);
      return false;
    }
  }

  public static boolean handlePlaylist(Playlist playlist, Campaign campaign, SynchronizeCallback callback) {
    try {
      boolean allowInsert = true;
      // A playlist with null or empty items is accepted. Otherwise it needs at least one accepted
      // item, and only accepted items are stored: for 3 items with 1 accepted, that one item and
      // the playlist are stored, while with 0 accepted the playlist is rejected.
      if (playlist.PlaylistItems != null && !playlist.PlaylistItems.isEmpty()) {
        allowInsert = false;
        ArrayList<PlaylistItem> allowedItems = new ArrayList();
        for (PlaylistItem playlistItem : playlist.PlaylistItems) {
          if (handlePlaylistItem(playlistItem, playlist, campaign, callback)) {
            allowedItems.add(playlistItem);
          }
        }
        if (!allowedItems.isEmpty()) {
          PlaylistItemRepository.insertAll(allowedItems);
          allowInsert = true;
        }
      }
      if (allowInsert) {
        PlaylistRepository.insert(playlist);
        return true;
      } else {
        return false;
      }
    } catch (Exception ex) {
      callback.onSyncFailed("CampaignSync.handlePlaylist", playlist.getID(), ex);
      return false;
    }
  }

  public static boolean handlePlaylistItem(PlaylistItem playlistItem, Playlist playlist, Campaign campaign, SynchronizeCallback callback) {
    try {
      // In an APP playlist every item goes to PmAppsSync whatever its own type. In other playlists
      // the item's Type picks the handler, and URL or unmatched types are accepted with nothing to
      // sync.
      if (playlist.Type.equals(Playlist.TYPE.APP.get())) {
        return PmAppsSync.synchronize(playlistItem, campaign.Apps, callback);
      } else if (PlaylistItem.TYPE.FLAT_MEDIA_TYPES.contains(playlistItem.Type)) {
        return FilesSync.synchronize(playlistItem, callback);
      } else if (playlistItem.Type.equals(PlaylistItem.TYPE.ASKME.get())) {
        return QuestionnaireSync.synchronize(playlistItem, campaign.Questionnaires, callback);
      } else if (playlistItem.Type.equals(PlaylistItem.TYPE.HTML.get())) {
        return HtmlSync.synchronize(playlistItem, callback);
      } else if (playlistItem.Type.equals(PlaylistItem.TYPE.URL.get())) {
        return true; 
      } else if (playlistItem.Type.equals(PlaylistItem.TYPE.PLAYLIST.get())) {
        return handleNested(playlistItem, campaign, callback);
      } else {
        return true;
      }
    } catch (Exception ex) {
      callback.onSyncFailed("CampaignSync.handlePlaylistItem", playlistItem.getID(), ex);
      return false;
    }
  }

  private static boolean handleNested(PlaylistItem playlistItem, Campaign campaign, SynchronizeCallback callback) {
    // The nested playlist is found by the item's foreign item ID. When it is found, handlePlaylist
    // runs on it recursively, and the item's result is that playlist's result.
    Playlist playlist = campaign.Playlists.stream().filter(p -> p.getID().equalsIgnoreCase(playlistItem.getForeignItemID())).findFirst().orElse(null);
    if (playlist != null) {
      if (handlePlaylist(playlist, campaign, callback)) {
        PlaylistRepository.insert(playlist);
        return true;
      } else {
        return false;
      }
    } else {
      // A missing nested playlist is reported with a null exception, and the item is rejected.
      callback.onSyncFailed("CampaignSync.handleNested", playlistItem.getID() + "-nested playlist not found", null);
      return false;
    }
  }

  private static void handleSchedule(Campaign campaign) {
    // Null or empty DateTimes stores no schedule; otherwise each day's times are inserted before
    // the day itself.
    if (campaign.DateTimes != null && !campaign.DateTimes.isEmpty()) {
      for (CampaignDay day : campaign.DateTimes)  {
        for (CampaignTime time : day._Times) {
          CampaignTimeRepository.insert(time);
        }
        CampaignDayRepository.insert(day);
      }
    }
  }
}
