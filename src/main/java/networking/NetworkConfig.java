package networking;

/**
 * Where the device listens for the LAN announcements (servers, butlers, peer players) and sends its own.
 */
public class NetworkConfig {

    public static final String any_address = "0.0.0.0";
    public static final int udpPort = 8888;

    public enum ServerState {
        Online, Offline, Error
    }
}
