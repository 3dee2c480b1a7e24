/*
 * Reconciles stored button icons with a remote list. A null or empty remote list deletes every
 * local icon and its file. Otherwise ListComparator.findExtraItems, using ButtonIcon::compare,
 * yields the icons to delete and the icons to insert, and each insert first fetches its file when
 * FilesSync.mustDownload asks for it. Any exception stops the pass and is reported through the
 * callback.
 */
package application.synchronize;

import application.helpers.DownloadManager;
import application.helpers.ListComparator;
import application.library.models.ButtonIcon;
import application.library.repositories.ButtonIconRepository;

import java.util.ArrayList;

public class ButtonIconsSync {
  public static void synchronize(ArrayList<ButtonIcon> remote, SynchronizeCallback callback) {
    try {
      ArrayList<ButtonIcon> local = ButtonIconRepository.getAll();
      if (remote == null || remote.isEmpty()) {
        for (ButtonIcon icon : local) {
          FilesSync.deleteFile(icon.getFilePath());
          ButtonIconRepository.delete(icon);
        }
      } else {
        ArrayList<ButtonIcon> toDelete = ListComparator.findExtraItems(remote, local, ButtonIcon::compare);
        for (ButtonIcon icon : toDelete) {
          FilesSync.deleteFile(icon.getFilePath());
          ButtonIconRepository.delete(icon);
        }
        ArrayList<ButtonIcon> toInsert = ListComparator.findExtraItems(local, remote, ButtonIcon::compare);
        for (ButtonIcon icon : toInsert) {
          // Starts true so an icon whose file needs no download is inserted directly, while a
          // failed download skips the insert.
          boolean allowInsert = true;
          if (FilesSync.mustDownload(icon.getFilePath(), icon._Hash)) {
            allowInsert = DownloadManager.downloadFile(icon._Path, icon.getFilePath(), false, false, false, icon._Hash, callback, true);
          }
          if (allowInsert) {
            ButtonIconRepository.insert(icon);
          }
        }
      }
    } catch (Exception ex) {
      callback.onSyncFailed("ButtonIconsSync.synchronize", null, ex);
    }
  }
}
