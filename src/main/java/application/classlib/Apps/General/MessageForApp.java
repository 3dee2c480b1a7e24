package application.classlib.Apps.General;

/**
 * A script for the running campaign app, posted on RxBus.
 */
public class MessageForApp {
    public String command;

    public MessageForApp(String command) {
        this.command = command;
    }
}
