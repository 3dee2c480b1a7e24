package application.overlay;

/**
 * Range of top-left positions the overlay may take, both ends inclusive.
 */
public class OverlayCornerRange {
    public int minX, maxX, minY, maxY;

    public OverlayCornerRange() {
    }

    public OverlayCornerRange(int minX, int maxX, int minY, int maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
}
