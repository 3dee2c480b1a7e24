/*
 * Stores a quest style and its files locally. Each file is downloaded when FilesSync says it must
 * be, and it is recorded in the file repository once present. The style itself is inserted after
 * all files are handled, and failures go to the caller's callback.
 */
package application.synchronize;

import application.helpers.DownloadManager;
import application.library.models.QuestStyle;
import application.library.repositories.QuestStyleFileRepository;
import application.library.repositories.QuestStyleRepository;

public class QuestStyleSync
{
    public static void synchronize(QuestStyle _QuestStyle, SynchronizeCallback SyncCallback)
    {
        if (_QuestStyle == null) return;

        try
        {
            _QuestStyle._Files.forEach(file ->
            {
                // A file that needs no download is recorded as is. A failed download leaves the
                // file unrecorded but still lets the style be inserted.
                if (FilesSync.mustDownload(file.getFilePath(), file._Hash))
                {
                    boolean isDownloaded = DownloadManager.downloadFile(file._Path, file.getFilePath(), false, false, false, file._Hash, SyncCallback, true);
                    if (isDownloaded)
                    {
                        QuestStyleFileRepository.insert(file);
                    }
                }
                else
                {
                    QuestStyleFileRepository.insert(file);
                }
            });

            QuestStyleRepository.insert(_QuestStyle);
        }
        catch (Exception ex)
        {
            SyncCallback.onSyncFailed("QuestStyleSync.synchronize", "", ex);
        }
    }
}
