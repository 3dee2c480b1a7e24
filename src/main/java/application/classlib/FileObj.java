package application.classlib;

/**
 * A file sent inside a JSON body: its name and its bytes in Base64.
 */
public class FileObj {
    public String Base64ByteArray;
    public String Name;
}
