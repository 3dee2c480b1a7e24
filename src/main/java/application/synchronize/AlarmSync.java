/*
 * Keeps the stored alarm image in step with the one supplied. The current image is read back from
 * JSON in the ALARM_IMAGE preference; if its name or hash differs, its file is deleted and the
 * preference cleared. The new image's file is downloaded when FilesSync.mustDownload asks for it,
 * then the image is saved as JSON. A null image clears both file and preference, and any exception
 * goes to callback.onSyncFailed.
 */
package application.synchronize;

import application.helpers.DownloadManager;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.models.AlarmImage;

import com.google.gson.Gson;

public class AlarmSync {
  public static void synchronize(AlarmImage image, SynchronizeCallback callback) {
    try {
      if (image != null) {
        AlarmImage currentImage = AlarmImage.getAlarmImage(Prefs.getString(PDec.ALARM_IMAGE, ""));
        if (currentImage != null && (!currentImage._Name.equals(image._Name) || !currentImage._Hash.equals(image._Hash))) {
          FilesSync.deleteFile(currentImage.getFilePath());
          Prefs.setPref(PDec.ALARM_IMAGE, "");
        }
        if (FilesSync.mustDownload(image.getFilePath(), image._Hash)) {
          // The preference is rewritten only when the download succeeds, so a failed download
          // stores nothing new.
          if (DownloadManager.downloadFile(image._Path, image.getFilePath(), false, false, false, image._Hash, callback, true)) {
            Prefs.setPref(PDec.ALARM_IMAGE, new Gson().toJson(image));
          }
        } else {
          Prefs.setPref(PDec.ALARM_IMAGE, new Gson().toJson(image));
        }
      } else {
        // A null image means no alarm image, so any stored one is removed.
        AlarmImage currentImage = AlarmImage.getAlarmImage(Prefs.getString(PDec.ALARM_IMAGE, ""));
        if (currentImage != null) {
          FilesSync.deleteFile(currentImage.getFilePath());
        }
        Prefs.setPref(PDec.ALARM_IMAGE, "");
      }
    } catch (Exception ex) {
      callback.onSyncFailed("AlarmSync.synchronize", null, ex);
    }
  }
}
