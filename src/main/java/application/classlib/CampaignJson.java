package application.classlib;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The old-schema campaigns, kept in CampaignJson.txt in the files folder.
 */
public class CampaignJson {

    public ArrayList<Campaign> _Campaigns = new ArrayList<>();

    /**
     * A missing or unreadable file gives null.
     */
    public static CampaignJson ReadJson(Context context) {
        try (Reader reader = new InputStreamReader(context.openFileInput("CampaignJson.txt"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, CampaignJson.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean SaveJson(Context context) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput("CampaignJson.txt", Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
