package application.helpers;

/**
 * A file of a PlayMe app: its hash (base64 SHA-1), path on the player box, local path on this
 * device, and whether it was uploaded into a temp folder.
 */
public class PlayMeFileObject {
    public String hash;
    public String path;
    public String localPath;
    public boolean inTemp;
}
