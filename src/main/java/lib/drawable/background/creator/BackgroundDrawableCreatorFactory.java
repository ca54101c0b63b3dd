package lib.drawable.background.creator;

import android.content.Context;
import android.content.res.TypedArray;

import shared.graphics.drawable.creator.DrawableCreators;

/**
 * Background creators from layout attributes.
 */
public final class BackgroundDrawableCreatorFactory {

	/**
	 * The attribute holds the creator's parameter text; see
	 * {@link DrawableCreators#fromAttribute(Context, TypedArray, int)}.
	 */
	public static BackgroundDrawableCreator fromAttributes(Context context, TypedArray a, int index) {
		// Returns null when the attribute names an unknown type; the shared DrawableCreator is
		// accepted because it extends BackgroundDrawableCreator.
		return DrawableCreators.fromAttribute(context, a, index);
	}
}
