package application.classlib;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The settings of one old-schema content or campaign, kept in <prefix>ContentSettings.txt in the files folder.
 */
public class ContentSettings {

    public String _ContentName;
    public boolean _HdmiInputSelected;

    /**
     * A missing or unreadable file gives null.
     */
    public static ContentSettings ReadJson(Context context, String prefix) {
        try (Reader reader = new InputStreamReader(context.openFileInput(prefix + "ContentSettings.txt"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ContentSettings.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean SaveJson(Context context, String prefix) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(prefix + "ContentSettings.txt", Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
