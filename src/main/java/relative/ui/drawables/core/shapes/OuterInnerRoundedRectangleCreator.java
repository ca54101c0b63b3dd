package relative.ui.drawables.core.shapes;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import relative.ui.drawables.core.DrawableCreator;
import relative.ui.drawables.core.RelativeMargin;
import relative.ui.drawables.core.RelativeSize;

/**
 * A rounded rectangle of the first colour with a rounded rectangle of the second colour inside,
 * inset by the inner margin (relative to the whole size). Each rectangle's corner radii are
 * relative to its own size.
 */
public class OuterInnerRoundedRectangleCreator implements DrawableCreator {

    private int firstColor = Color.WHITE;
    private int secondColor = Color.BLACK;
    /**
     * One zero radius serves all four corners, so the default has square corners.
     */
    private RelativeSize[] cornerRadii = new RelativeSize[] { new RelativeSize(0, 0) };
    private RelativeMargin innerMargin = new RelativeMargin(0, 0, 0, 0);

    @Override
    public Drawable createDrawable(int width, int height) {
        RectF margin = innerMargin.toPixels(width, height);
        // Margins are cut to whole pixels toward zero, so 12.7 becomes 12. The same integers size
        // the inner shape and inset it, so the two always agree.
        int left = (int) margin.left;
        int top = (int) margin.top;
        int right = (int) margin.right;
        int bottom = (int) margin.bottom;
        // Layer 0 fills the whole size. Layer 1 is sized to what the margins leave, so its corner
        // radii are fractions of that smaller rectangle.
        LayerDrawable layers = new LayerDrawable(new Drawable[] {
                RoundedRectangleCreator.shape(cornerRadii, firstColor, width, height),
                RoundedRectangleCreator.shape(cornerRadii, secondColor,
                        width - left - right, height - top - bottom) });
        // Index 1 is the inner shape; the outer one keeps no inset.
        layers.setLayerInset(1, left, top, right, bottom);
        return layers;
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    /**
     * The array is kept as given. Fewer than four entries means only the first is used.
     */
    public void setCornerRadii(RelativeSize[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }

    public void setInnerMargin(RelativeMargin innerMargin) {
        this.innerMargin = innerMargin;
    }
}
