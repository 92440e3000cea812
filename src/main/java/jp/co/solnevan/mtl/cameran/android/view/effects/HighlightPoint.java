package jp.co.solnevan.mtl.cameran.android.view.effects;

/**
 * A bright pixel found in the photo: its position and its level (1 to 5, how far its
 * brightness lies above the threshold).
 */
public class HighlightPoint {

    /** Level at which a point is drawn fully opaque. */
    private static final int MAX_LEVEL = 5;

    public final int x;
    public final int y;
    public final int level;

    public HighlightPoint(int x, int y, int level) {
        this.x = x;
        this.y = y;
        this.level = level;
    }

    /**
     * Paint alpha (0-255) for the point's level, so weaker highlights draw fainter.
     */
    public int getAlpha() {
        // Example: level 3 gives 3 * 255 / 5 = 153. Levels outside 1..5 are clamped, so 6 gives
        // 255 and 0 gives 0.
        return Math.min(255, Math.max(0, level * 255 / MAX_LEVEL));
    }
}
