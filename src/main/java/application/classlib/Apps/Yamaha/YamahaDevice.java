package application.classlib.Apps.Yamaha;

/**
 * A device of the Yamaha app; none of its fields are read.
 */
public class YamahaDevice {
}
