package application.classlib.Apps.TvAdvisor;

import java.util.ArrayList;

/**
 * A video category of the TV advisor; its files sit in a folder named by ID.
 */
public class VideoCategory {
    public String ID;
    public ArrayList<Video> Videos;
}
