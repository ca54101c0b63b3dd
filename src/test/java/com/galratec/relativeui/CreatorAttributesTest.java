/*
 * Builds drawables from creator parameter strings through real views (a wrapped button, a relative
 * layout's root background and a slider) and checks them by rendering to ARGB bitmaps and sampling
 * single pixels. Each test lays the view out first, so that the relative sizes have pixels to
 * scale against. It then picks sample points just inside or just outside the edges that the
 * parameters predict. GraphicsMode NATIVE makes Robolectric rasterize for real, so getPixel
 * returns the colours actually drawn.
 */
package com.galratec.relativeui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galratec.classic.msc.R;
import com.galratec.relativeui.views.HxRelativeLayout;
import com.galratec.relativeui.views.RelativeSlider;
import com.galratec.relativeui.views.wrapped.RelativeWrappedButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Creator attributes (the parameter text of the hxrtextdrawables factories) give the drawables
 * they describe: checked on the pixels drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatorAttributesTest {

    /**
     * Sets the bounds to the whole bitmap before drawing, since a drawable paints into its bounds;
     * resetting them each time lets the same drawable be rendered again after a state change.
     */
    private static Bitmap render(Drawable d, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws the whole view at its laid-out size, so the view must be laid out first; with a zero
     * size, createBitmap would throw.
     */
    private static Bitmap render(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The attribute set carries only the background creator string; laying out builds the
     * background for width by height, and callers render it at that same size.
     */
    private static Drawable rootBackground(String creator, int width, int height) {
        HxRelativeLayout layout = new HxRelativeLayout(RuntimeEnvironment.getApplication(), Robolectric
                .buildAttributeSet().addAttribute(R.attr.hxr_backgroundDrawablesCreator, creator).build());
        layout.layout(0, 0, width, height);
        return layout.getBackground();
    }

    @Test
    public void outerInnerBackgroundHasPressedAndDisabledStates() {
        RelativeWrappedButton button = new RelativeWrappedButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.hxr_backgroundDrawablesCreator,
                        "type OuterInnerRoundedRectangle, colors #FF0000 #00FF00 #0000FF, colorsPressed #FFFF00,"
                                + " relativeInnerMargin 0.1").build());
        button.layout(0, 0, 100, 40);
        Drawable background = button.getBackground();

        // margin 0.1: 10 pixels left and right, 4 top and bottom
        Bitmap normal = render(background, 100, 40);
        // (5,20) lies in the 10-pixel left margin and (50,2) in the 4-pixel top margin, so both
        // show the first colour; (50,20) is inside the inner rectangle and shows the second.
        assertEquals(Color.RED, normal.getPixel(5, 20));
        assertEquals(Color.RED, normal.getPixel(50, 2));
        assertEquals(Color.GREEN, normal.getPixel(50, 20));

        // The same background object is drawn again, so the colour change must come from the
        // drawable reacting to the view's state; colorsPressed replaces only the outer colour, and
        // the inner part stays green.
        button.setPressed(true);
        Bitmap pressed = render(background, 100, 40);
        assertEquals(Color.YELLOW, pressed.getPixel(5, 20));
        assertEquals(Color.GREEN, pressed.getPixel(50, 20));

        // Pressed is cleared first so the disabled picture is not mixed with the pressed one; the
        // third colour then fills both the outer and the inner part.
        button.setPressed(false);
        button.setEnabled(false);
        Bitmap disabled = render(background, 100, 40);
        assertEquals(Color.BLUE, disabled.getPixel(5, 20));
        assertEquals(Color.BLUE, disabled.getPixel(50, 20));
    }

    @Test
    public void roundedRectangleTakesColourPaddingAndRadiusUnits() {
        // "0.5 ofHeight": radius 10 on 100x20, a pill; plain "0.5": radii 50 and 10, an ellipse
        Bitmap pill = render(rootBackground("type RoundedRectangle, color #0000FF, relativeCornerRadius 0.5 ofHeight", 100, 20), 100, 20);
        Bitmap ellipse = render(rootBackground("type RoundedRectangle, color #0000FF, relativeCornerRadius 0.5", 100, 20), 100, 20);
        // At (10,2) the pill's corner circle, centred at (10,10) with radius 10, is 8 pixels away,
        // so the point is painted; for the ellipse, centred at (50,10) with radii 50 and 10,
        // (40/50)² + (8/10)² = 1.28 > 1, so it is not.
        assertEquals(Color.BLUE, pill.getPixel(10, 2));
        assertEquals(Color.TRANSPARENT, ellipse.getPixel(10, 2));
        assertEquals(Color.BLUE, ellipse.getPixel(50, 2));
        // (0,0) is about 14.1 pixels from the corner centre (10,10), outside radius 10.
        assertEquals(Color.TRANSPARENT, pill.getPixel(0, 0));

        // padding 0.1: 10 pixels left and right, 2 top and bottom
        Bitmap padded = render(rootBackground("type RoundedRectangle, color #FF0000, relativePadding 0.1", 100, 20), 100, 20);
        assertEquals(Color.TRANSPARENT, padded.getPixel(5, 10));
        assertEquals(Color.TRANSPARENT, padded.getPixel(50, 1));
        // (11,3) is one pixel inside the padded edges at x 10 and y 2.
        assertEquals(Color.RED, padded.getPixel(11, 3));
    }

    @Test
    public void sliderTrackForegroundAndThumbComeFromCreators() {
        RelativeSlider slider = new RelativeSlider(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hxr_progressDrawablesCreator, "type RoundedRectangle, color #0000FF")
                .addAttribute(R.attr.hxr_foregroundProgressDrawablesCreator, "type RoundedRectangle, color #00FF00")
                .addAttribute(R.attr.hxr_thumbDrawablesCreator, "type OuterInnerRoundedRectangle, colors #FF0000 #FFFF00, relativeInnerMargin 0.25")
                .addAttribute(R.attr.hxr_progressDrawableRelativeHeight, "0.5")
                .addAttribute(R.attr.hxr_thumbDrawableRelativeWidth, "0.1")
                .build());
        slider.layout(0, 0, 200, 40);
        slider.setProgress(0.5f);

        // track 200x20 in the middle; thumb 20x40 centred at 10 + 0.5 * 180, its inner part 10x20
        Bitmap bitmap = render(slider);
        // The track takes 0.5 of the height, y 10..30, so y 5 is above it; x 150 is right of the
        // half-way progress and shows only the track, while x 50 is left of it and shows the
        // foreground.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 20));
        assertEquals(Color.GREEN, bitmap.getPixel(50, 20));
        // The thumb spans x 90..110 over the full height; its inner part, with margins of 5 and 10
        // pixels, spans x 95..105 and y 10..30, so (92,20) and (100,5) hit the outer colour and
        // (100,20) the inner one, drawn over the track.
        assertEquals(Color.RED, bitmap.getPixel(92, 20));
        assertEquals(Color.RED, bitmap.getPixel(100, 5));
        assertEquals(Color.YELLOW, bitmap.getPixel(100, 20));
    }

    @Test
    public void verticalSliderForegroundFillsFromTheBottom() {
        RelativeSlider slider = new RelativeSlider(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hxr_sliderOrientation, "vertical")
                .addAttribute(R.attr.hxr_progressDrawablesCreator, "type RoundedRectangle, color #0000FF")
                .addAttribute(R.attr.hxr_foregroundProgressDrawablesCreator, "type RoundedRectangle, color #00FF00")
                .addAttribute(R.attr.hxr_thumbDrawablesCreator, "type RoundedRectangle, color #FF0000")
                .addAttribute(R.attr.hxr_progressDrawableRelativeWidth, "0.5")
                .addAttribute(R.attr.hxr_thumbDrawableRelativeHeight, "0.1")
                .build());
        slider.layout(0, 0, 40, 200);
        slider.setProgress(0.25f);

        // track 20x200; at 0.25 the thumb sits low (135..155) and the lowest 50 pixels are filled
        Bitmap bitmap = render(slider);
        // With a thumb height of 20, the thumb's centre runs from y 190 at 0 to y 10 at 1, so 0.25
        // puts it at 190 - 0.25 * 180 = 145; the fill instead takes 0.25 of the full 200 pixels, y
        // 150..200.
        assertEquals(Color.GREEN, bitmap.getPixel(20, 190));
        assertEquals(Color.BLUE, bitmap.getPixel(20, 20));
        // (20,140) is inside the thumb at 135..155 and above the filled part, so red covers the
        // track there.
        assertEquals(Color.RED, bitmap.getPixel(20, 140));
    }
}
