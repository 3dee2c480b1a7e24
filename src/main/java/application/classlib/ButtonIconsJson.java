package application.classlib;

import android.content.Context;

import application.library.models.ButtonIcon;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The old-schema button icons, kept in ButtonIcons.txt in the files folder.
 */
public class ButtonIconsJson {

    public ArrayList<ButtonIcon> _ButtonIcons = new ArrayList<>();

    /**
     * A missing or unreadable file gives null.
     */
    public static ButtonIconsJson ReadJson(Context context) {
        try (Reader reader = new InputStreamReader(context.openFileInput("ButtonIcons.txt"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ButtonIconsJson.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean SaveJson(Context context) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput("ButtonIcons.txt", Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
