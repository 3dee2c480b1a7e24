package application.classlib.Apps.TvAdvisor;

/**
 * A TV advisor message between a client and a player (UDP / TCP 43000, as JSON after a prefix).
 */
public class TvAdvisorMessage {
    public static final String PING = "PING";
    public static final String ALIVE = "ALIVE";
    public static final String TV_ADV_COMMAND = "TV_ADV_COMMAND";

    public String TYPE;
    public String msg;
    public String ServerIp;
}
