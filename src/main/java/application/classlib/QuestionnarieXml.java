package application.classlib;

import android.content.Context;

import com.google.gson.Gson;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The questionnaires of one content or campaign, kept in <prefix>QuestionnarieXml.txt in the files folder.
 */
public class QuestionnarieXml {

    public ArrayList<Questionnaire> Questionnaries = new ArrayList<>();

    public boolean SaveXml(Context context, String prefix) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(prefix + "QuestionnarieXml.txt", Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
