package shared.graphics.drawable.creator;

import android.content.Context;
import android.content.res.TypedArray;

import com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactory;
import com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactoryResolver;

/**
 * Drawable creators from layout attributes.
 */
public final class DrawableCreators {

    /**
     * The attribute holds the parameter text that {@link HxrTextDrawablesCreatorsFactoryResolver}
     * parses, e.g. {@code type RoundedRectangle, color #3F51B5, relativeCornerRadius 0.2}.
     *
     * @return the creator of the factory it names, or null for an unknown type
     */
    public static DrawableCreator fromAttribute(Context context, TypedArray a, int index) {
        // A missing attribute gives null text, which is passed to the resolver as is.
        String params = a.getString(index);
        HxrTextDrawablesCreatorsFactory factory =
                new HxrTextDrawablesCreatorsFactoryResolver().resolve(context, null, params);
        if (factory == null) {
            return null;
        }
        // getCreator() runs once, here; the method reference then calls that same creator on every
        // use.
        return factory.getCreator()::createDrawable;
    }
}
