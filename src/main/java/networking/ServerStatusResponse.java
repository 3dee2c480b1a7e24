package networking;

/**
 * Reply of a local server's /getServerStatus: ip is its base URL (scheme and port), the prefix of every local call.
 */
public class ServerStatusResponse {
    public String ip;
    public int numOfConnectedClients;
}
