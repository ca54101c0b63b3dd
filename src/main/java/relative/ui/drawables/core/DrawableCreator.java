package relative.ui.drawables.core;

import android.graphics.drawable.Drawable;

/**
 * Makes a drawable for a given size in pixels.
 */
public interface DrawableCreator {

    /**
     * Sizes are in pixels; the shape creators scale their relative values by them.
     */
    Drawable createDrawable(int width, int height);
}
