package application.classlib.Apps;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The apps of one old-schema content or campaign, kept in <name>_AppsJson.txt in the files folder.
 */
public class AppsJson {

    public static String AppsJsonFilename = "AppsJson.txt";

    public ArrayList<PmApp> Apps = new ArrayList<>();

    /**
     * prefix ends with "_", e.g. "Content_". A missing or unreadable file gives null.
     */
    public static AppsJson ReadJson(Context context, String prefix) {
        try (Reader reader = new InputStreamReader(context.openFileInput(prefix + AppsJsonFilename), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, AppsJson.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * name is the content or campaign name without the "_", e.g. "Content".
     */
    public boolean SaveJson(Context context, String name) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(name + "_" + AppsJsonFilename, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
