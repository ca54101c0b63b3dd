/*
 * A slider whose progress is a float from 0 to 1, held and drawn by a SliderDrawHelper. Touches
 * map to a progress using the thumb offset and track length the helper recorded in its last draw,
 * then are clamped, optionally snapped to steps, stored, and reported to the change listener;
 * touch down and touch up or cancel also notify the start and end listeners. onSizeChanged hands
 * the helper the content size from the RelativeViewHelper so the drawables are rebuilt.
 */
package com.galratec.relativeui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galratec.relativeui.views.wrapped.RelativeWrappedView;

import shared.graphics.drawable.creator.DrawableCreator;

public class RelativeSlider extends RelativeWrappedView {

    public interface ProgressChangedListener {
        void onProgressChanged(float currentProgress, boolean fromUser);
    }

    public interface ProgressEndedListener {
        void onProgressEnded(float currentProgress);
    }

    public interface ProgressStartedListener {
        void onProgressStarted(float currentProgress);
    }

    private final SliderDrawHelper helper;
    private ProgressChangedListener progressListener;
    private ProgressEndedListener endedListener;
    private ProgressStartedListener startedListener;

    /**
     * At 1 or below, including the default -1, no snapping; with n above 1, progress snaps to n
     * evenly spaced values including 0 and 1.
     */
    private int steps = -1;

    public RelativeSlider(Context context) {
        super(context);
        this.helper = new SliderDrawHelper(this);
    }

    public RelativeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.helper = new SliderDrawHelper(this);

        initFromAttributes(attrs);
    }

    public RelativeSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.helper = new SliderDrawHelper(this);

        initFromAttributes(attrs);
    }

    private static float clamp(float progress, float min, float max) {

        if (progress < min)
            progress = min;

        if (progress > max)
            progress = max;

        return progress;
    }

    /**
     * Uses values from the helper's latest draw, so before a draw, or while a drawable is missing,
     * length is 0 and the result is 0. Example horizontal: offset 20, length 200, x 120 gives 0.5.
     * Vertical is inverted so the bottom is 0. The result can fall outside 0 to 1; callers clamp.
     */
    private float progressFromTouch(MotionEvent event) {
        float progress;

        boolean isHorizontal = helper.getOrientation() != SliderDrawHelper.SLIDER_ORIENT_VERTICAL;

        int offset = helper.getThumbOffset();
        int length = helper.getProgressLength();

        if (length == 0) {
            progress = 0;
        } else if (isHorizontal) {
            progress = (event.getX() - offset) / length;
        } else {
            progress = 1 - (event.getY() - offset) / length;
        }

        return progress;
    }

    /**
     * The listener gets the stored value and is called even when the value did not change.
     */
    private void updateProgress(float progress, boolean fromUser) {
        progress = clamp(progress, 0.0f, 1.0f);

        helper.setProgress(progress);
        invalidate();

        if (progressListener != null)
            progressListener.onProgressChanged(helper.getProgress(), fromUser);
    }

    private void initFromAttributes(AttributeSet attrs) {
        helper.readAttributes(attrs);
    }

    /**
     * Example with 5 steps: intervals 4, progress 0.6 becomes round(2.4) / 4 = 0.5.
     */
    private void setProgressWithSteps(float progress, boolean fromUser) {
        progress = clamp(progress, 0.0f, 1.0f);

        if (steps > 1) {
            float intervals = steps - 1;

            progress = Math.round(progress * intervals) / intervals;
        }

        updateProgress(progress, fromUser);
    }

    public float getProgress() {
        return helper.getProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        helper.draw(canvas, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        RelativeViewHelper relativeViewHelper = getRelativeViewHelper();

        int contentWidth = (int)relativeViewHelper.getContentWidth(w);
        int contentHeight = (int)relativeViewHelper.getContentHeight(h);

        helper.updateSizes(contentWidth, contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while disabled, but change nothing.
        if (!isEnabled())
            return true;

        float progress = progressFromTouch(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The started callback gets the value this touch stores: clamped and snapped to steps.
                if (startedListener != null)
                    startedListener.onProgressStarted(steps > 1 ? Math.round(clamp(progress, 0.0f, 1.0f) * (steps - 1))
                            / (float)(steps - 1) : clamp(progress, 0.0f, 1.0f));

                setProgressWithSteps(progress, true);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressWithSteps(progress, true);
                break;
            // Up and cancel do not apply the event position; the end listener gets the value from
            // the last down or move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (endedListener != null)
                    endedListener.onProgressEnded(getProgress());
                break;
        }

        return true;
    }

    public void setOnSizeChangedProgressDrawableCreator(DrawableCreator progressCreator) {
        helper.setProgressCreator(progressCreator);
    }

    public void setOnSizeChangedThumbDrawableCreator(DrawableCreator thumbCreator) {
        helper.setThumbCreator(thumbCreator);
    }

    public void setOnSliderProgressChangedListener(ProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnSliderProgressEndedChangingListner(ProgressEndedListener listener) {
        endedListener = listener;
    }

    public void setOnSliderProgressStartedChangingListner(ProgressStartedListener listener) {
        startedListener = listener;
    }

    public void setProgress(float progress) {
        setProgressWithSteps(progress, false);
    }

    public void setProgressFromUser(float progress) {
        setProgressWithSteps(progress, true);
    }

    public void setProgressIgnoringSteps(float progress) {
        // Still clamped to 0..1, and reported as not from the user.
        updateProgress(progress, false);
    }

    public void setSteps(int steps) {
        // The current progress is not re-snapped; the new count applies from the next set or
        // touch.
        this.steps = steps;
    }
}
