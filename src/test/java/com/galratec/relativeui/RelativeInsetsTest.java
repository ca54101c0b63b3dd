package com.galratec.relativeui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.galratec.classic.msc.R;
import com.galratec.relativeui.views.wrapped.RelativeWrappedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The relative insets of a creator background (hxr_backgroundDrawablesCreatorRelativeInsets), on
 * a 100x200 view.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativeInsetsTest {

    /** @return the background's insets followed by the size the creator drew for */
    private static String inset(String insets) {
        RelativeWrappedView view = new RelativeWrappedView(RuntimeEnvironment.getApplication(), Robolectric
                .buildAttributeSet()
                .addAttribute(R.attr.hxr_backgroundDrawablesCreator, "type RoundedRectangle, color #FF0000")
                .addAttribute(R.attr.hxr_backgroundDrawablesCreatorRelativeInsets, insets)
                .build());
        view.layout(0, 0, 100, 200);
        Drawable background = view.getBackground();
        Rect padding = new Rect();
        background.getPadding(padding);
        // The inner drawable is unwrapped only when an inset is non-zero; otherwise the background
        // itself is measured.
        Drawable drawn = background instanceof InsetDrawable && padding.left + padding.top + padding.right + padding.bottom != 0
                ? ((InsetDrawable) background).getDrawable() : background;
        return padding.toShortString() + " " + drawn.getIntrinsicWidth() + "x" + drawn.getIntrinsicHeight();
    }

    @Test
    public void insetFormsScaleByTheirSides() {
        // four ratios: left and right of the width, top and bottom of the height
        assertEquals("[10,20][10,40] 80x140", inset("0.1 0.1 0.1 0.2"));
        assertEquals("[0,10][0,10] 100x180", inset(" 0  0.05 0 0.05 "));
        // "lower" takes 0.1 of the smaller side (100) on all four sides; "GREATER" takes it of the
        // larger side (200), and the form name ignores case.
        assertEquals("[10,10][10,10] 80x180", inset("lower 0.1"));
        assertEquals("[20,20][20,20] 60x160", inset("GREATER 0.1"));
        // a centred square inset by 0.1 of its side
        assertEquals("[10,60][10,60] 80x80", inset("squareInside 0.1"));
        // unknown forms and bad numbers leave the background uninset
        assertEquals("[0,0][0,0] 100x200", inset("wider 0.1"));
        // Three numbers are not a valid form, just like an unknown name or a non-number.
        assertEquals("[0,0][0,0] 100x200", inset("0.1 0.1 0.1"));
        assertEquals("[0,0][0,0] 100x200", inset("lower x"));
    }
}
