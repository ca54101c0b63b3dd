package relative.ui.drawables.core;

/**
 * A width and height given as fractions of a size. Units: 1 each value of its own side (width of
 * the width, height of the height), 2 of the width, 3 of the height, 4 of the lower side, 5 of the
 * greater side.
 */
public class RelativeSize {

    private final int unit;
    private final float width;
    private final float height;

    public RelativeSize(float width, float height) {
        // Unit 1: the width is a fraction of the width, the height of the height.
        this(1, width, height);
    }

    public RelativeSize(int unit, float width, float height) {
        this.unit = unit;
        this.width = width;
        this.height = height;
    }

    /**
     * The length that a value in <code>unit</code> is a fraction of; <code>horizontal</code> picks
     * the side for unit 1.
     */
    static float base(int unit, int width, int height, boolean horizontal) {
        switch (unit) {
            case 2:
                return width;
            case 3:
                return height;
            case 4:
                return Math.min(width, height);
            case 5:
                return Math.max(width, height);
            // Any other unit, including 0 or a negative one, acts as unit 1.
            default:
                return horizontal ? width : height;
        }
    }

    /**
     * With unit 4, a width of 0.5 on 200×100 gives 0.5 × 100 = 50 px.
     */
    public float getWidth(int width, int height) {
        return this.width * base(unit, width, height, true);
    }

    public float getHeight(int width, int height) {
        return this.height * base(unit, width, height, false);
    }
}
