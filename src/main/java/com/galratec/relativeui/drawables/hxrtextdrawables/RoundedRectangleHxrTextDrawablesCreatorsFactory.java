/*
 * Configures a RoundedRectangleCreator from whichever of relativeCornerRadius, relativePadding and
 * color are present, leaving the creator's own defaults for absent keys.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import relative.ui.drawables.core.DrawableCreator;
import relative.ui.drawables.core.shapes.RoundedRectangleCreator;

import java.util.HashMap;

public class RoundedRectangleHxrTextDrawablesCreatorsFactory extends HxrTextDrawablesCreatorsFactory {

    @Override
    public DrawableCreator createCreator(HashMap<String, String> options) {
        RoundedRectangleCreator builder =
                new RoundedRectangleCreator();
        if ( hasKey("relativeCornerRadius") ) {
            builder.setCornerRadii(getCornerRadii("relativeCornerRadius"));
        }
        if ( hasKey("relativePadding") ) {
            // Padding uses the same one-to-three-token grammar as a radius, such as "4 ofWidth".
            builder.setPadding(getRadius("relativePadding"));
        }
        if ( hasKey("color") ) {
            // A color that cannot be parsed becomes 0.
            builder.setColor(getColor("color", 0));
        }
        return builder;
    }
}
