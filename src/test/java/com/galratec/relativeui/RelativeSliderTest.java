/*
 * Drives a RelativeSlider with synthetic touch events and records what its three listeners
 * receive. A touch position is turned into progress along the thumb's travel, counted from the
 * left for horizontal sliders and from the bottom for vertical ones. The value is clamped to 0..1
 * and snapped to the step grid. Each test checks the listener calls, in order, against that
 * arithmetic.
 */
package com.galratec.relativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.galratec.classic.msc.R;
import com.galratec.relativeui.views.RelativeSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelativeSliderTest {

    /**
     * One list per callback, fresh for each test instance; changed stores the value and fromUser
     * together so that both are checked.
     */
    private final List<Float> started = new ArrayList<Float>();
    private final List<String> changed = new ArrayList<String>();
    private final List<Float> ended = new ArrayList<Float>();

    private RelativeSlider slider(String orientation) {
        // a 22x22 thumb on a 220x220 slider: the thumb's centre travels 198 pixels from 11
        RelativeSlider slider = new RelativeSlider(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hxr_sliderOrientation, orientation)
                .addAttribute(R.attr.hxr_thumbDrawableRelativeWidth, "0.1")
                .addAttribute(R.attr.hxr_thumbDrawableRelativeHeight, "0.1")
                .build());
        slider.setOnSliderProgressStartedChangingListner(p -> started.add(p));
        slider.setOnSliderProgressChangedListener((p, fromUser) -> changed.add(p + " " + fromUser));
        slider.setOnSliderProgressEndedChangingListner(p -> ended.add(p));
        slider.layout(0, 0, 220, 220);
        // Drawn once after layout, as on screen, before any touch is sent.
        slider.draw(new Canvas(Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888)));
        return slider;
    }

    private static boolean touch(RelativeSlider slider, int action, float x, float y) {
        // Uses down time and event time 0 and no meta state; each call obtains a new event.
        return slider.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void touchReportsProgressInZeroToOneSnappedToSteps() {
        RelativeSlider slider = slider("horizontal");
        // Five steps snap progress to 0, 0.25, 0.5, 0.75 and 1.
        slider.setSteps(5);

        // The raw value 0.7 snaps to 0.75; the move to x 300 is past the end and clamps to 1.0.
        touch(slider, MotionEvent.ACTION_DOWN, 11 + 0.7f * 198, 10);
        touch(slider, MotionEvent.ACTION_MOVE, 300, 10);
        // The up at -50 reports ended with the stored 1.0 and no change; the next down at -50
        // starts at 0.0, and setProgress(0.4) snaps to 0.5 and is reported with fromUser false and
        // no start.
        touch(slider, MotionEvent.ACTION_UP, -50, 10);
        touch(slider, MotionEvent.ACTION_DOWN, -50, 10);
        slider.setProgress(0.4f);

        // started and changed get the clamped and snapped value, ended the stored one
        assertEquals("[0.75, 0.0]", started.toString());
        assertEquals("[0.75 true, 1.0 true, 0.0 true, 0.5 false]", changed.toString());
        assertEquals("[1.0]", ended.toString());
    }

    @Test
    public void verticalSliderCountsFromTheBottomAndDisabledOneIgnoresTouches() {
        RelativeSlider slider = slider("vertical");

        // y = 11 + 0.25 * 198 is a quarter of the way down the travel, which counts as 0.75 from
        // the bottom.
        touch(slider, MotionEvent.ACTION_DOWN, 10, 11 + 0.25f * 198);
        assertEquals(0.75f, slider.getProgress(), 1e-4f);

        slider.setEnabled(false);
        // While disabled, the touch is still consumed, yet progress stays and no listener is
        // called; ended stays empty because the one earlier gesture had no up.
        assertTrue(touch(slider, MotionEvent.ACTION_DOWN, 10, 11));
        touch(slider, MotionEvent.ACTION_UP, 10, 11);
        assertEquals(0.75f, slider.getProgress(), 1e-4f);
        assertEquals(1, started.size());
        assertEquals(0, ended.size());
    }
}
