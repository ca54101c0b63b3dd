/*
 * Builds an outer/inner rounded rectangle creator from the options, or a wrapper that produces a
 * StateListDrawable when pressed colors are requested. createCreator reads corner radii, inner
 * margin and up to three colors, defaulting to white, black and no third color. It then takes one
 * of three paths: colorsPressed, swapColorsWhilePressed or plain. PressedStateDrawableCreator
 * reuses one shape creator and reconfigures its colors before each createDrawable call, giving
 * every state its own drawable.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import relative.ui.drawables.core.DrawableCreator;
import relative.ui.drawables.core.RelativeMargin;
import relative.ui.drawables.core.RelativeSize;
import relative.ui.drawables.core.shapes.OuterInnerRoundedRectangleCreator;

import java.util.HashMap;

public class OuterInnerRoundedRectangleHxrTextDrawablesCreatorsFactory extends HxrTextDrawablesCreatorsFactory {

    @Override
    public DrawableCreator createCreator(HashMap<String, String> options) {
        RelativeSize[] defaultRadius = new RelativeSize[]{ new RelativeSize(0.0F, 0.0F) };
        RelativeMargin defaultInnerMargin = new RelativeMargin(0.0F, 0.0F, 0.0F, 0.0F);
        RelativeSize[] radius;
        // A key that is present but malformed still yields getCornerRadii's zero fallback rather
        // than defaultRadius.
        if ( hasKey("relativeCornerRadius") ) {
            radius = getCornerRadii("relativeCornerRadius");
        } else {
            radius = defaultRadius;
        }
        RelativeMargin innerMargin;
        if ( hasKey("relativeInnerMargin") ) {
            innerMargin = getMargin("relativeInnerMargin");
        } else {
            innerMargin = defaultInnerMargin;
        }

        int firstColor = Color.WHITE;
        int secondColor = Color.BLACK;
        Integer thirdColor = null;

        // Tokens fill first, second and third color in order, so one token keeps black as the
        // second color. A bad token empties the list and keeps all defaults.
        if ( hasKey("colors") ) {
            int[] colors = getColors("colors");
            if ( colors.length > 0 )
                firstColor = colors[0];
            if ( colors.length > 1 )
                secondColor = colors[1];
            if ( colors.length > 2 )
                thirdColor = colors[2];

        }

        // Checked before swapColorsWhilePressed, so this key wins when both are present. A single
        // pressed token replaces only the first color, and the pressed second color stays the
        // normal second color.
        if ( hasKey("colorsPressed" ) ) {
            int[] colors = getColors("colorsPressed");
            int pressedFirstColor = colors[0];
            int pressedSecondColor = (colors.length > 1 ? colors[1] : secondColor);
            return new PressedStateDrawableCreator(
                    firstColor, secondColor,
                    pressedFirstColor, pressedSecondColor,
                    radius, innerMargin, thirdColor);
        } else if ( hasKey("swapColorsWhilePressed") ) {
            return new PressedStateDrawableCreator(
                    firstColor, secondColor,
                    secondColor, firstColor,
                    radius, innerMargin, thirdColor);

        } else {
            // This path returns the shape creator itself without a state list, so thirdColor has
            // no effect here.
            OuterInnerRoundedRectangleCreator builder = new OuterInnerRoundedRectangleCreator();
            builder.setFirstColor(firstColor);
            builder.setSecondColor(secondColor);
            builder.setCornerRadii(radius);
            builder.setInnerMargin(innerMargin);
            return builder;
        }
    }

    /**
     * Inner class holding the resolved colors and geometry; the one builder it owns is mutated on
     * every createDrawable call.
     */
    private class PressedStateDrawableCreator implements DrawableCreator {
        final OuterInnerRoundedRectangleCreator builder = new OuterInnerRoundedRectangleCreator();
        final int firstColor;
        final int secondColor;
        final int pressedFirstColor;
        final int pressedSecondColor;
        final RelativeSize[] cornerRadii;
        final RelativeMargin innerMargin;
        final Integer thirdColor;

        public PressedStateDrawableCreator(int firstColor,
                                           int secondColor,
                                           int pressedFirstColor,
                                           int pressedSecondColor,
                                           RelativeSize[] cornerRadii,
                                           RelativeMargin innerMargin,
                                           Integer thirdColor) {
            this.firstColor = firstColor;
            this.secondColor = secondColor;
            this.pressedFirstColor = pressedFirstColor;
            this.pressedSecondColor = pressedSecondColor;
            this.cornerRadii = cornerRadii;
            this.innerMargin = innerMargin;
            this.thirdColor = thirdColor;
        }

        @Override
        public Drawable createDrawable(int width, int height) {
            // Every setting is reapplied because the previous call left the builder holding
            // pressed or disabled colors.
            builder.setCornerRadii(cornerRadii);
            builder.setInnerMargin(innerMargin);
            builder.setSecondColor(secondColor);
            builder.setFirstColor(firstColor);
            Drawable stateNormalDrawable = builder.createDrawable(width, height);
            builder.setSecondColor(pressedSecondColor);
            builder.setFirstColor(pressedFirstColor);
            Drawable statePressedDrawable = builder.createDrawable(width, height);
            // A StateListDrawable uses the first entry whose states match, so pressed plus enabled
            // must be added before enabled alone. Otherwise a pressed view would match the normal
            // entry.
            StateListDrawable defaultStateDrawable = new StateListDrawable();
            defaultStateDrawable.addState(
                    new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                    statePressedDrawable);
            defaultStateDrawable.addState(
                    new int[] { android.R.attr.state_enabled },
                    stateNormalDrawable);
            // The wildcard entry is added last and catches states the two earlier entries miss, in
            // practice a disabled view. Without a third color, no entry matches a disabled state.
            if ( thirdColor != null ) {
                builder.setSecondColor(thirdColor);
                builder.setFirstColor(thirdColor);
                Drawable stateDisabledDrawable = builder.createDrawable(width, height);
                defaultStateDrawable.addState(StateSet.WILD_CARD, stateDisabledDrawable);
            }
            return defaultStateDrawable;
        }
    }
}
