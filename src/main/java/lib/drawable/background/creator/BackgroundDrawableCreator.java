package lib.drawable.background.creator;

import android.graphics.drawable.Drawable;

/**
 * Makes a view's background for the view's size in pixels.
 */
public interface BackgroundDrawableCreator {

	/**
	 * Sizes are in pixels; the shared DrawableCreator implements this through create.
	 */
	Drawable createDrawable(int width, int height);
}
