package application.overlay;

/**
 * Top-left position of the overlay on screen, in pixels.
 */
public class CornerPoint {
    public int X;
    public int Y;

    public CornerPoint() {
    }

    public CornerPoint(int x, int y) {
        X = x;
        Y = y;
    }
}
