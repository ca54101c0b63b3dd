package relative.ui.drawables.core;

import android.graphics.RectF;

/**
 * Left, top, right and bottom margins as fractions of a size, in the units of {@link RelativeSize}
 * (unit 1: left and right of the width, top and bottom of the height).
 */
public class RelativeMargin {

    private final int unit;
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public RelativeMargin(float left, float top, float right, float bottom) {
        // Unit 1: left and right are fractions of the width, top and bottom of the height.
        this(1, left, top, right, bottom);
    }

    public RelativeMargin(int unit, float left, float top, float right, float bottom) {
        this.unit = unit;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * @return the margins in pixels for the given size
     */
    public RectF toPixels(int width, int height) {
        // With unit 4, both axes use the lower side: on 200×100, a left of 0.1 is 10 px.
        float horizontal = RelativeSize.base(unit, width, height, true);
        float vertical = RelativeSize.base(unit, width, height, false);
        // These are margin widths, not edge coordinates: right and bottom are distances in from
        // those edges.
        return new RectF(left * horizontal, top * vertical, right * horizontal, bottom * vertical);
    }
}
