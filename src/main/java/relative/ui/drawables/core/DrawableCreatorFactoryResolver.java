package relative.ui.drawables.core;

import android.content.Context;

/**
 * Finds the factory that a parameter text describes; null when there is none.
 */
public interface DrawableCreatorFactoryResolver<T> {

    /**
     * DrawableCreators calls this with a null name and the attribute's text.
     */
    T resolve(Context context, String name, String paramStr);
}
