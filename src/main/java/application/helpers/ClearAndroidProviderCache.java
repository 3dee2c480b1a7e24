/*
 * Background task that measures the download provider's cache directory with du via su. If the
 * reported size exceeds 3000000, it deletes the files directly inside that directory.
 */
package application.helpers;

import android.os.AsyncTask;

public class ClearAndroidProviderCache extends AsyncTask<String, Integer, Boolean> {

    public ClearAndroidProviderCache(){
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        try {
            String commandsize = "su -c du -d 0 /data/data/com.android.providers.downloads/cache | grep -v '/proc' | awk '{print $1}'";
            String cacheSize = PmHelper.getBashCommandRes(commandsize);

            if(cacheSize!=null && !cacheSize.isEmpty()){
                Long fSize = Long.parseLong(cacheSize);
                if(fSize>3000000){
                    String commandclear = "su -c rm -f /data/data/com.android.providers.downloads/cache/*";
                    PmHelper.getBashCommandRes(commandclear);
                }
            }

        } catch (Exception e) {
            // Non-numeric du output fails parseLong and ends here with false.
            return false;
        }

        return true;

    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
