package application.defaultcontent;

/**
 * A file of the default content template; _Path is its URL. A changed _Version means download it again.
 */
public class TemplateFile {
    public String _Name;
    public String _Path;
    public String _Version;
}
