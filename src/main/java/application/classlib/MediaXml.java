package application.classlib;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The media list of one content or campaign, kept in <prefix>Files.txt in the files folder.
 */
public class MediaXml {

    public ArrayList<Media> _Files = new ArrayList<>();

    /**
     * A missing or unreadable file gives null.
     */
    public static MediaXml ReadXml(Context context, String prefix) {
        try (Reader reader = new InputStreamReader(context.openFileInput(prefix + "Files.txt"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, MediaXml.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public void SaveXml(Context context, String prefix) throws IOException {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(prefix + "Files.txt", Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
        }
    }
}
