/*
 * Places children inside a 400x200 HxRelativeLayout from layout attributes and checks the
 * rectangles that layout() assigns. The bounds attribute gives left, top, right and bottom as
 * fractions of the parent, so 0.1 0.2 0.6 0.7 becomes 40, 40, 240, 140. placeAsNextHorizontal
 * shifts a child so that it starts from the previous child's right edge. fitRatio shrinks the box
 * to a width-to-height ratio and gravity positions the result, while stretch fills the whole box.
 */
package com.galratec.relativeui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galratec.classic.msc.R;
import com.galratec.relativeui.views.HxRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class HxRelativeLayoutTest {

    /**
     * A new layout for each test instance; children are added in call order, and the
     * next-horizontal placement depends on that order.
     */
    private final HxRelativeLayout layout = new HxRelativeLayout(RuntimeEnvironment.getApplication());

    /**
     * Turns the attributes into the layout's own params through generateLayoutParams; the 0dp
     * sizes show that the relative bounds, not layout_width, decide the size. The fit ratio is
     * added only together with a scale type, and gravity only when one is given.
     */
    private View add(String bounds, String scaleType, String fitRatio, String gravity, boolean nextHorizontal) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "0dp")
                .addAttribute(android.R.attr.layout_height, "0dp")
                .addAttribute(R.attr.hxr_layout_relativeBounds, bounds)
                .addAttribute(R.attr.hxr_layout_placeAsNextHorizontal, String.valueOf(nextHorizontal));
        if (scaleType != null) {
            builder.addAttribute(R.attr.hxr_layout_scaleType, scaleType)
                    .addAttribute(R.attr.hxr_layout_fitRatio, fitRatio);
        }
        if (gravity != null) {
            builder.addAttribute(R.attr.hxr_layout_scaleGravity, gravity);
        }
        AttributeSet attrs = builder.build();
        View child = new View(RuntimeEnvironment.getApplication());
        layout.addView(child, layout.generateLayoutParams(attrs));
        return child;
    }

    private static Rect bounds(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    @Test
    public void childrenSitAtTheirRelativeBounds() {
        View plain = add("0.1 0.2 0.6 0.7", null, null, null, false);
        View next = add("0.05 0.2 0.15 0.7", null, null, null, true);
        // box 400x200 kept at ratio 1: 200x200, centered or pushed by gravity
        View centered = add("0 0 1 1", "fitRatio", "1", null, false);
        View right = add("0 0 1 1", "fitRatio", "1", "right", false);
        View left = add("0 0 1 1", "fitRatio", "1", "left|top", false);
        // tall box 100x200 kept at ratio 2: 100x50
        View bottom = add("0 0 0.25 1", "fitRatio", "2", "bottom", false);
        View middle = add("0 0 0.25 1", "fitRatio", "2", "right", false);
        View stretched = add("0 0 0.25 1", "stretch", "2", null, false);

        layout.layout(0, 0, 400, 200);

        assertEquals(new Rect(40, 40, 240, 140), bounds(plain));
        // The width is 0.1 of 400 = 40; the left offset of 0.05 * 400 = 20 is added to the
        // previous child's right edge at 240, giving 260..300.
        assertEquals(new Rect(260, 40, 300, 140), bounds(next));
        // A ratio of 1 in the 400x200 box gives 200x200, centred horizontally from x 100 when no
        // gravity is set.
        assertEquals(new Rect(100, 0, 300, 200), bounds(centered));
        assertEquals(new Rect(200, 0, 400, 200), bounds(right));
        assertEquals(new Rect(0, 0, 200, 200), bounds(left));
        assertEquals(new Rect(0, 150, 100, 200), bounds(bottom));
        // In the 100x200 box, ratio 2 gives 100x50; with only right gravity the width already
        // fills, and the height stays centred at 75..125.
        assertEquals(new Rect(0, 75, 100, 125), bounds(middle));
        // Stretch ignores the ratio of 2 and fills the box.
        assertEquals(new Rect(0, 0, 100, 200), bounds(stretched));
        // The measured width follows the relative bounds, 240 - 40, not the 0dp layout_width.
        assertEquals(200, plain.getMeasuredWidth());
    }
}
