package application.defaultcontent;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The default content shown when no campaign plays: its template files (under files/DefaultContent/) and the
 * data the template reads. Kept in DefaultContent.txt in the files folder.
 */
public class DefaultContent {

    public ArrayList<TemplateFile> _TemplateFiles = new ArrayList<>();
    public String _JsData;

    /**
     * A missing or unreadable file gives null.
     */
    public static DefaultContent ReadJson(Context context) {
        try (Reader reader = new InputStreamReader(context.openFileInput("DefaultContent.txt"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, DefaultContent.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean SaveJson(Context context) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput("DefaultContent.txt", Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
