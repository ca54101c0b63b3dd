package relative.ui.drawables.core.shapes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import relative.ui.drawables.core.DrawableCreator;
import relative.ui.drawables.core.RelativeSize;

/**
 * A rectangle of one colour with rounded corners, inset by a padding; the padding is relative to
 * the whole size, the corner radii to the rectangle left inside the padding.
 */
public class RoundedRectangleCreator implements DrawableCreator {

    private RelativeSize[] cornerRadii = new RelativeSize[] { new RelativeSize(0, 0) };
    private RelativeSize padding = new RelativeSize(0, 0);
    private int color = Color.BLACK;

    /**
     * One radius for every corner, or four: top left, top right, bottom right, bottom left.
     *
     * @return the 8 radii (x and y per corner) in pixels that {@link RoundRectShape} takes
     */
    static float[] radii(RelativeSize[] cornerRadii, int width, int height) {
        float[] radii = new float[8];
        for (int i = 0; i < 4; ++i) {
            // With fewer than four entries, the first serves every corner, so two or three act
            // like one. Entries past four are ignored, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            RelativeSize radius = cornerRadii[cornerRadii.length < 4 ? 0 : i];
            // Unit 1 example: a RelativeSize of 0.2×0.2 on 100×50 gives x 20 and y 10, an elliptic
            // corner.
            radii[2 * i] = radius.getWidth(width, height);
            radii[2 * i + 1] = radius.getHeight(width, height);
        }
        return radii;
    }

    /**
     * A filled rounded rectangle of the given size and colour.
     */
    static ShapeDrawable shape(RelativeSize[] cornerRadii, int color, int width, int height) {
        // The null inset and inner radii make the rectangle solid.
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii(cornerRadii, width, height), null, null));
        shape.getPaint().setColor(color);
        // The intrinsic size matches the size the radii were computed for.
        shape.setIntrinsicWidth(width);
        shape.setIntrinsicHeight(height);
        return shape;
    }

    @Override
    public Drawable createDrawable(int width, int height) {
        // Padding is cut to whole pixels and applied on both sides. For example, 0.1 of a width of
        // 105 gives 10, leaving a shape 85 wide.
        int paddingX = (int) padding.getWidth(width, height);
        int paddingY = (int) padding.getHeight(width, height);
        // Corner radii are relative to the padded-in size, not the whole size.
        ShapeDrawable shape = shape(cornerRadii, color, width - 2 * paddingX, height - 2 * paddingY);
        return new InsetDrawable(shape, paddingX, paddingY, paddingX, paddingY);
    }

    public void setCornerRadii(RelativeSize[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }

    public void setPadding(RelativeSize padding) {
        this.padding = padding;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
