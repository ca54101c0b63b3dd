/*
 * Holds a slider's progress and orientation and draws a track, an optional foreground fill and a
 * thumb, each from a DrawableCreator given a pixel size. Sizes come from the content size through
 * two RelativeSizeSpec objects. updateSizes computes the thumb first, then the track, whose size
 * can depend on the thumb's, then recreates the foreground and invalidates. draw also records the
 * track length and thumb offset that RelativeSlider reads to map touches, so those reflect the
 * last draw.
 */
package com.galratec.relativeui.views;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import shared.graphics.drawable.creator.DrawableCreator;
import shared.graphics.drawable.creator.DrawableCreators;
import com.galratec.classic.msc.R;

/* package */ final class SliderDrawHelper {

    /* package */ static final int SLIDER_ORIENT_HORIZONTAL = 1;
    /* package */ static final int SLIDER_ORIENT_VERTICAL = 2;

    /**
     * Plain white rectangle with the requested intrinsic size, used when no creator attribute is
     * given for the track or thumb.
     */
    private static final DrawableCreator defaultCreator = new DrawableCreator() {
        @Override
        public Drawable create(int width, int height) {
            ShapeDrawable shape = new ShapeDrawable(new RectShape());
            shape.getPaint().setColor(Color.WHITE);
            shape.setIntrinsicWidth(width);
            shape.setIntrinsicHeight(height);
            return shape;
        }
    };

    private final View view;
    private DrawableCreator thumbCreator = null;
    private DrawableCreator progressCreator = null;
    private DrawableCreator foregroundCreator = null;

    /**
     * Resource used for the thumb only when thumbCreator is null.
     */
    private int thumbResId = 0;

    private Drawable thumbDrawable;
    private Drawable progressDrawable;

    private RelativeSizeSpec thumbSizeSpec = new RelativeSizeSpec();
    private RelativeSizeSpec progressSizeSpec = new RelativeSizeSpec();

    private int orientation = SLIDER_ORIENT_HORIZONTAL;

    /**
     * Not clamped here; RelativeSlider clamps before calling setProgress, but a value read from
     * XML is stored as read.
     */
    private float progress = 0;
    private boolean progressSubtractsThumb = false;

    private int progressLength = 0;
    private int thumbOffset = 0;

    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private int progressWidth = 0;
    private int progressHeight = 0;

    private Drawable foregroundDrawable = null;

    private int foregroundWidth = 0;
    private int foregroundHeight = 0;

    public SliderDrawHelper(View view) {
        this.view = view;
    }

    /**
     * The fill covers the progressed part of the track: width 300 at progress 0.4 gives a 120-wide
     * fill (a height fraction when vertical). Without force the creator is called again only when
     * that size changes; without a creator the fill is cleared.
     */
    private void updateForegroundDrawable(boolean force) {

        if (foregroundCreator != null) {
            int width;
            int height;

            if (getOrientation() == SLIDER_ORIENT_VERTICAL) {
                width = progressWidth;
                height = (int)(progressHeight * progress);
            } else {
                width = (int)(progressWidth * progress);
                height = progressHeight;
            }

            if (foregroundDrawable == null || width != foregroundWidth || height != foregroundHeight || force) {
                foregroundDrawable = foregroundCreator.create(width, height);
                foregroundWidth = width;
                foregroundHeight = height;
            }
        } else {
            foregroundDrawable = null;
            foregroundWidth = 0;
            foregroundHeight = 0;
        }
    }

    /**
     * Along the slider's axis the thumb size is removed when configured, never going below 0:
     * width 400 with a 40-wide thumb gives 360. It reads thumbWidth and thumbHeight, so the thumb
     * must be sized first.
     */
    private void updateProgressDrawable(int w, int h) {
        progressWidth = (int) progressSizeSpec.computeWidth(w, h);
        progressHeight = (int) progressSizeSpec.computeHeight(w, h);

        boolean subtractThumb = isProgressSubtractsThumb();

        if (getOrientation() == SLIDER_ORIENT_VERTICAL) {
            progressHeight = Math.max(progressHeight - (subtractThumb ? thumbHeight : 0), 0);
        } else {
            progressWidth = Math.max(progressWidth - (subtractThumb ? thumbWidth : 0), 0);
        }

        progressDrawable = progressCreator != null ? progressCreator.create(progressWidth, progressHeight) : null;

        refreshAndInvalidate();
    }

    private void updateThumbDrawable(int w, int h) {
        thumbWidth = (int) thumbSizeSpec.computeWidth(w, h);
        thumbHeight = (int) thumbSizeSpec.computeHeight(w, h);

        // A creator takes precedence over the static resource; with neither, there is no thumb and
        // draw draws nothing.
        thumbDrawable = thumbCreator != null ?
                thumbCreator.create(thumbWidth, thumbHeight) :
                    thumbResId != 0 ?
                        getView().getResources().getDrawable(thumbResId) : null;

        updateProgressDrawable(w, h);
    }

    private void refreshAndInvalidate() {
        updateForegroundDrawable(true);
        getView().invalidate();
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void updateSizes(int w, int h) {
        updateThumbDrawable(w, h);
    }

    public int getProgressLength() {
        return progressLength;
    }

    public void setProgressCreator(DrawableCreator progressCreator) {
        this.progressCreator = progressCreator;
        // Uses the view's full size; during construction that is 0, so drawables stay zero-sized
        // until onSizeChanged calls updateSizes.
        updateProgressDrawable(getView().getWidth(), getView().getHeight());
    }

    public boolean isProgressSubtractsThumb() {
        return progressSubtractsThumb;
    }

    public void setThumbCreator(DrawableCreator thumbCreator) {
        this.thumbCreator = thumbCreator;
        updateThumbDrawable(getView().getWidth(), getView().getHeight());
    }

    public int getOrientation() {
        return orientation;
    }

    public float getProgress() {
        return progress;
    }

    public View getView() {
        return view;
    }

    public void draw(Canvas canvas, int w, int h) {
        // Both the thumb and the progress drawables are needed
        if (thumbDrawable == null || progressDrawable == null) {
            progressLength = 0;
            thumbOffset = 0;

            return;
        }

        // Offsets that center the progress drawable
        int dx = (w - progressWidth) / 2;
        int dy = (h - progressHeight) / 2;

        boolean vertical = getOrientation() == SLIDER_ORIENT_VERTICAL;

        // realLength is the track size; the other is the room the thumb center can travel while
        // the thumb stays inside the view, and the smaller one is kept.
        int realLength = vertical ? progressHeight : progressWidth;
        int progressLength = vertical ? (h - thumbHeight) : (w - thumbWidth);

        if (realLength < 0)
            realLength = 0;

        if (realLength <= progressLength)
            progressLength = realLength;

        float progress = getProgress();

        this.progressLength = progressLength;

        int left;
        int top;

        // Insets the travel when the track is longer than that room. Example: width 400, thumb 40,
        // track 400 gives travel 360, overhang 20, thumbOffset 20; at progress 0.5 the thumb spans
        // 180 to 220, centered at 200.
        int halfOverhang = (realLength - progressLength) / 2;

        if (vertical) {
            left = (w - thumbWidth) / 2;

            thumbOffset = dy + halfOverhang;
            // Progress 0 puts the thumb center at the bottom end of the travel and 1 at the top.
            top = (int)(thumbOffset + progressLength - progressLength * progress) - thumbHeight / 2;
        } else {
            top = (h - thumbHeight) / 2;

            thumbOffset = dx + halfOverhang;
            left = (int)(thumbOffset + progressLength * progress) - thumbWidth / 2;
        }

        progressDrawable.setBounds(dx, dy, progressWidth + dx, progressHeight + dy);
        progressDrawable.draw(canvas);

        // Runs on each draw so the fill follows the current progress.
        updateForegroundDrawable(false);

        if (foregroundDrawable != null) {
            // A vertical foreground fills from the bottom of the track, where the thumb starts.
            int fy = vertical ? dy + progressHeight - foregroundHeight : dy;
            foregroundDrawable.setBounds(dx, fy, foregroundWidth + dx, foregroundHeight + fy);
            foregroundDrawable.draw(canvas);
        }

        // Drawn last, so the thumb is on top of the track and fill.
        thumbDrawable.setBounds(left, top, thumbWidth + left, thumbHeight + top);
        thumbDrawable.draw(canvas);
    }

    public void readAttributes(AttributeSet attrs) {
        // Only attributes present overwrite the current values. The track and thumb creators are
        // always set, falling back to defaultCreator; the track is set before the thumb, and
        // setting the thumb also recomputes the track.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.HxRelativeSlider, 0, 0);

        if (a.hasValue(R.styleable.HxRelativeSlider_hxr_sliderOrientation)) {
            orientation = a.getInt(R.styleable.HxRelativeSlider_hxr_sliderOrientation, SLIDER_ORIENT_HORIZONTAL);
        }

        if (a.hasValue(R.styleable.HxRelativeSlider_hxr_sliderProgress)) {
            progress = a.getFloat(R.styleable.HxRelativeSlider_hxr_sliderProgress, progress);
        }

        if (a.hasValue(R.styleable.HxRelativeSlider_hxr_progressDrawableSubtractsThumbSize)) {
            progressSubtractsThumb = a.getBoolean(R.styleable.HxRelativeSlider_hxr_progressDrawableSubtractsThumbSize, progressSubtractsThumb);
        }

        progressSizeSpec.readAttributes(a, R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeSizeStrategy,
                R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeWidth,
                R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeHeight,
                R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeSizeRatio);

        thumbSizeSpec.readAttributes(a, R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeSizeStrategy,
                R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeWidth,
                R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeHeight,
                R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeSizeRatio);

        if (a.hasValue(R.styleable.HxRelativeSlider_hxr_foregroundProgressDrawablesCreator)) {
            setForegroundCreator(DrawableCreators.fromAttribute(
                    view.getContext(), a, R.styleable.HxRelativeSlider_hxr_foregroundProgressDrawablesCreator));
        }

        setProgressCreator(a.hasValue(R.styleable.HxRelativeSlider_hxr_progressDrawablesCreator) ?
                DrawableCreators.fromAttribute(view.getContext(), a, R.styleable.HxRelativeSlider_hxr_progressDrawablesCreator) : defaultCreator);
        // A static drawable with a nonzero id stores thumbResId and passes a null creator, so
        // updateThumbDrawable loads the resource; otherwise the default rectangle is used.
        setThumbCreator(a.hasValue(R.styleable.HxRelativeSlider_hxr_thumbDrawablesCreator) ?
                DrawableCreators.fromAttribute(view.getContext(), a, R.styleable.HxRelativeSlider_hxr_thumbDrawablesCreator) : a.hasValue(R.styleable.HxRelativeSlider_hxr_thumbStaticDrawable) &&
                (thumbResId = a.getResourceId(R.styleable.HxRelativeSlider_hxr_thumbStaticDrawable, 0)) != 0 ? null : defaultCreator);

        a.recycle();
    }

    public void setForegroundCreator(DrawableCreator foregroundCreator) {
        this.foregroundCreator = foregroundCreator;
        refreshAndInvalidate();
    }

    /**
     * Strategy 1, the default and any value other than 2 or 3, scales width by w and height by h.
     * Strategy 2 makes height sizeRatio times the computed width; strategy 3 makes width sizeRatio
     * times the computed height. Example: w 400, strategy 2, relativeWidth 0.5, sizeRatio 0.5
     * gives 200 by 100.
     */
    private static class RelativeSizeSpec {
        private int strategy = 1;
        private float relativeWidth = 1;
        private float relativeHeight = 1;
        private float sizeRatio = 1;

        public float computeHeight(int w, int h) {
            if (strategy != 2) {
                return relativeHeight * h;
            }

            return sizeRatio * (w * relativeWidth);
        }

        public void readAttributes(TypedArray a, int strategyAttr, int relWidthAttr, int relHeightAttr, int sizeRatioAttr) {
            if (a.hasValue(strategyAttr)) {
                strategy = a.getInt(strategyAttr, 1);
            }

            if (a.hasValue(relWidthAttr)) {
                relativeWidth = a.getFloat(relWidthAttr, 1);
            }

            if (a.hasValue(relHeightAttr)) {
                relativeHeight = a.getFloat(relHeightAttr, 1);
            }

            if (a.hasValue(sizeRatioAttr)) {
                sizeRatio = a.getFloat(sizeRatioAttr, 1);
            }
        }

        public float computeWidth(int w, int h) {
            if (strategy != 3) {
                return relativeWidth * w;
            }

            return sizeRatio * (h * relativeHeight);
        }
    }
}
