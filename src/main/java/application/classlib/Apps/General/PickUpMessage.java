package application.classlib.Apps.General;

/**
 * A pick-up event sent between players: the id of the picked-up device and the page's JS function
 * that shows it.
 */
public class PickUpMessage {
    public String id;
    public String jsFunc;
}
