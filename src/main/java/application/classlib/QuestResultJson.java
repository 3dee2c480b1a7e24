package application.classlib;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Questionnaire results: the list sent with the interval data, the JSON the web view hands over,
 * and the file QuestResultJson.txt in the app's files folder.
 */
public class QuestResultJson {

    private static final String FILE_NAME = "QuestResultJson.txt";

    public ArrayList<QuestResult> _QuestResults = new ArrayList<>();

    /**
     * An unreadable or empty file gives an empty instance.
     */
    public static QuestResultJson ReadJson(Context context) {
        QuestResultJson ret = null;
        try (Reader reader = new InputStreamReader(context.openFileInput(FILE_NAME), StandardCharsets.UTF_8)) {
            ret = new Gson().fromJson(reader, QuestResultJson.class);
        } catch (Exception ex) {
        }
        return ret != null ? ret : new QuestResultJson();
    }
}
