package application.classlib.Apps.Yamaha;

import java.util.ArrayList;

/**
 * A music category; its songs sit in a folder named by ID.
 */
public class YamahaMusicCateg {
    public String ID;
    public ArrayList<YamahaMedia> Songs;
}
