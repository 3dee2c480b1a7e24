package application.classlib;

import java.util.ArrayList;

/**
 * The finished try-me sessions sent with the interval data.
 */
public class TryMeSessionJson {

    public ArrayList<TryMeSession> _TryMeSessions = new ArrayList<>();
}
