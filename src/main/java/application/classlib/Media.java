package application.classlib;

/**
 * A media file of an old-schema content or campaign. _Name is the local file name under the files folder.
 */
public class Media {
    public String _Name;
    public String _Path;
    public String _Hash;
    public String _Type;
    public boolean _ForceDownload;
}
