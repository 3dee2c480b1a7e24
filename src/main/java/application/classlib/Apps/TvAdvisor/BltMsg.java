package application.classlib.Apps.TvAdvisor;

/**
 * A TV advisor message between the campaign and the Bluetooth link, posted on RxBus.
 * connectionEvent -1 means no connection change.
 */
public class BltMsg {
    public boolean hasActiveTvAdvisor;
    public TvAdvisor tvadvisor;
    public int connectionEvent = -1;
    public boolean reset;
}
