package application.helpers;

/**
 * A campaign's config.json: the HTML folder the campaign uses and, as epoch millis in a string,
 * when the campaign ends.
 */
public class HtmlConfig {
    public String folderName;
    public String finishMillis;
}
