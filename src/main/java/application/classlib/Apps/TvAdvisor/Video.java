package application.classlib.Apps.TvAdvisor;

/**
 * A video of a category; Name is its file name.
 */
public class Video {
    public String Name;
}
