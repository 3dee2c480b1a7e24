/*
 * Sets up, in the background, a hidden Wi-Fi network whose name is derived from the ID given as
 * the first parameter, and returns its network ID. Every saved network whose SSID begins with
 * TVADV- is removed first. An empty parameter only removes those networks. onPostExecute passes
 * the result to the current activity; it is -1 when nothing was added or an error occurred.
 */
package application.tvadvisor;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import application.helpers.PmHelper;
import application.productmedev.MyApplication;
import application.productmedev.ShowMeActivityFactory;

import java.util.ArrayList;
import java.util.List;

public class TvAdvApHandler extends AsyncTask<String, Integer, Integer>
{
    /**
     * Shared key written into every network this task creates.
     */
    private static String ApPassword = "1234567890";

    @Override
    protected Integer doInBackground(String[] objects)
    {
        try
        {
            if (!objects[0].isEmpty())
            {
                // Dashes are removed and the first 22 characters kept. A 36-character ID with four
                // dashes yields 32 characters, trimmed to 22, giving a 28-character SSID. An ID
                // shorter than 22 characters after removing dashes throws, and the task returns
                // -1.
                String deviceID = "TVADV-" + objects[0].toUpperCase().replace("-","").substring(0,22);
                WifiConfiguration wifiConfig = new WifiConfiguration();
                // Wi-Fi configuration expects literal SSIDs and keys wrapped in double quotes,
                // which is also why the match below checks for a leading quote.
                wifiConfig.SSID = "\"" + deviceID + "\"";
                wifiConfig.preSharedKey = "\"" + ApPassword + "\"";
                wifiConfig.hiddenSSID = true;

                WifiManager wifiManager = (WifiManager) MyApplication.getAppCntx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled())
                {
                    PmHelper.enableWifi(wifiManager);
                    // Waits until the supplicant answers before the saved networks are read.
                    while (!wifiManager.pingSupplicant()) {}
                }

                List<Integer> networkIDs = new ArrayList<>();
                for (WifiConfiguration config : wifiManager.getConfiguredNetworks())
                {
                    if (config.SSID != null && config.SSID.startsWith("\"TVADV-"))
                    {
                        networkIDs.add(config.networkId);
                    }
                }
                for (Integer id : networkIDs)
                {
                    wifiManager.removeNetwork(id);
                }

                // addNetwork gives -1 when it fails, and that value is passed on as the result.
                int networkId = wifiManager.addNetwork(wifiConfig);
                wifiManager.enableNetwork(networkId, true);
                wifiManager.saveConfiguration();
                return networkId;
            }
            else
            {
                WifiManager wifiManager = (WifiManager) MyApplication.getAppCntx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                List<Integer> networkIDs = new ArrayList<>();
                for (WifiConfiguration config : wifiManager.getConfiguredNetworks())
                {
                    if (config.SSID != null && config.SSID.startsWith("\"TVADV-"))
                    {
                        networkIDs.add(config.networkId);
                    }
                }
                for (Integer id : networkIDs)
                {
                    wifiManager.removeNetwork(id);
                }
                wifiManager.saveConfiguration();
            }
        }
        catch (Exception ex)
        { }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer networkId)
    {
        if (ShowMeActivityFactory.getActivity() != null)
        {
            ShowMeActivityFactory.getActivity().tvAdvApMustConnectedId(networkId);
        }
    }
}
