/*
 * Lists three screen orientations, each carrying a one-letter code that get returns.
 */
package application.classlib;

public class OrientationType {
    public enum ORIENTATION {
        LANDSCAPE("l"),
        PORTRAIT("p"),
        AUTO("a");

        private final String value;

        public String get() {
            return value;
        }

        private ORIENTATION(String value) {
            this.value = value;
        };

    }
}
