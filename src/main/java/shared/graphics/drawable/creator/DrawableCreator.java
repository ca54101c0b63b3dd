package shared.graphics.drawable.creator;

import android.graphics.drawable.Drawable;

import lib.drawable.background.creator.BackgroundDrawableCreator;

/**
 * Makes a drawable for a size in pixels; it serves as a background creator too.
 */
public interface DrawableCreator extends BackgroundDrawableCreator {

    Drawable create(int width, int height);

    /**
     * Implementers write only create; background code reaches it through createDrawable.
     */
    @Override
    default Drawable createDrawable(int width, int height) {
        return create(width, height);
    }
}
