package application.classlib.Apps.Yamaha;

/**
 * A song: file Name, and Title, Artist, Duration (ms) read from its tags.
 */
public class YamahaMedia {
    public String Name;
    public String Title;
    public String Artist;
    public String Duration;
}
