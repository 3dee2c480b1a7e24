package application.library;

import application.classlib.db.DatabaseHandler;

import java.lang.reflect.Field;

/** Closes and forgets the process-wide database singletons, so each test opens its own files. */
public class TestDbs {

    public static void reset() throws Exception {
        forget(PmDatabase.class, "instance");
        forget(DatabaseHandler.class, "mInstance");
    }

    private static void forget(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object db = f.get(null);
        if (db instanceof PmDatabase) ((PmDatabase) db).close();
        if (db instanceof DatabaseHandler) ((DatabaseHandler) db).close();
        f.set(null, null);
    }
}
