/*
 * Lays out children in boxes sized as fractions of this layout's own width and height, and
 * measures each child exactly to its box during onLayout. A child can instead start at the right
 * or bottom edge of the child laid out before it, so the order of children matters. A
 * RelativeViewHelper handles padding, attributes and the size-dependent background; each
 * constructor creates it before any attribute is read. Layout params come from XML, including a
 * relativeBounds string parsed by parseBounds.
 */
package com.galratec.relativeui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import shared.graphics.drawable.creator.DrawableCreator;
import com.galratec.classic.msc.R;

public class HxRelativeLayout extends ViewGroup {

    private final RelativeViewHelper relativeViewHelper;

    public HxRelativeLayout(Context context) {
        super(context);

        // The setter calls ViewGroup's setPadding directly, skipping the override below, which
        // only forwards to the helper; this is the path by which the helper applies padding to the
        // view.
        this.relativeViewHelper = new RelativeViewHelper(this, new RelativeViewHelper.PaddingSetter() {
            @Override
            public void setPadding(int left, int top, int right, int bottom) {
                HxRelativeLayout.super.setPadding(left, top, right, bottom);
            }
        });
    }

    public HxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.relativeViewHelper = new RelativeViewHelper(this, new RelativeViewHelper.PaddingSetter() {
            @Override
            public void setPadding(int left, int top, int right, int bottom) {
                HxRelativeLayout.super.setPadding(left, top, right, bottom);
            }
        });

        // Runs after the helper is assigned, because reading attributes goes through it.
        initAttributes(attrs);
    }

    public HxRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.relativeViewHelper = new RelativeViewHelper(this, new RelativeViewHelper.PaddingSetter() {
            @Override
            public void setPadding(int left, int top, int right, int bottom) {
                HxRelativeLayout.super.setPadding(left, top, right, bottom);
            }
        });

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        relativeViewHelper.readAttributes(attrs);
    }

    /**
     * Splits on whitespace and parses with a US format, so '.' is the decimal separator. One value
     * gives all four edges that value; four values give left, top, right, bottom, e.g. "0.1 0.2
     * 0.9 0.8" becomes RectF(0.1, 0.2, 0.9, 0.8). Any other count returns null, and text without a
     * leading number throws ParseException.
     */
    private static RectF parseBounds(String value) throws ParseException {
        String[] split = value.trim().split("\\s+");

        NumberFormat nf = NumberFormat.getInstance(Locale.US);

        if (split.length == 1) {
            float v = nf.parse(split[0]).floatValue();
            return new RectF(v, v, v, v);
        } else if (split.length == 4) {
            float left = nf.parse(split[0]).floatValue();
            float top = nf.parse(split[1]).floatValue();
            float right = nf.parse(split[2]).floatValue();
            float bottom = nf.parse(split[3]).floatValue();
            return new RectF(left, top, right, bottom);
        } else {
            return null;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted by generateLayoutParams(ViewGroup.LayoutParams)
        // before the child is added.
        return p instanceof RelativeLayoutParams;
    }

    @Override
    protected RelativeLayoutParams generateDefaultLayoutParams() {
        // A child without params fills the whole layout.
        return new RelativeLayoutParams(0, 0, 1, 1);
    }

    @Override
    public RelativeLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RelativeLayoutParams(getContext(), attrs);
    }

    @Override
    protected RelativeLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params' values are not copied; the result always covers the whole layout.
        return new RelativeLayoutParams(0, 0, 1, 1);
    }

    public RelativeViewHelper getRelativeViewHelper() {
        return relativeViewHelper;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: width 1000 and a child with relativeX 0.1 and relativeWidth 0.5 gets dx 100 and
        // width 500, so it spans 100 to 600.
        int childCount = getChildCount();

        int width = r - l;
        int height = b - t;

        // Right and bottom edges of the previous child in index order, used for chaining; both
        // start at 0, so a chained first child behaves like an unchained one.
        int previousRight = 0;
        int previousBottom = 0;

        float widthF = width;
        float heightF = height;

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);

            RelativeLayoutParams lp = (RelativeLayoutParams)child.getLayoutParams();

            // When chained, relativeX becomes a gap after the previous child's right edge instead
            // of an offset from the left: previous right 600 and relativeX 0.05 of 1000 give dx
            // 650.
            if (!lp.placeAsNextHorizontal)
                previousRight = 0;

            float dx = previousRight + widthF * lp.relativeX;

            if (!lp.placeAsNextVertical)
                previousBottom = 0;

            float dy = previousBottom +  heightF * lp.relativeY;

            float childWidth = widthF * lp.relativeWidth;
            float childHeight = heightF * lp.relativeHeight;

            // Scale type 2 keeps fitRatio as the width / height ratio
            if (lp.scaleType == 2) {
                float fitRatio = lp.fitRatio;

                // Guards both divisions below: a zero height would divide boxRatio by zero and a
                // zero fitRatio would divide fitHeight by zero; the child then gets zero width.
                if (fitRatio == 0 || childHeight == 0) {
                    childWidth = 0;
                } else {
                    float boxRatio = childWidth / childHeight;
                    // Gravity flags: 1 left, 2 right, 4 top, 8 bottom, none centers
                    if (boxRatio > fitRatio) {
                        // Example: a 400 by 100 box with fitRatio 2 gives fitWidth 200; with no
                        // horizontal flag dx moves by 100 to center it. The right flag takes
                        // precedence when both horizontal flags are set, and equal ratios leave
                        // the box unchanged.
                        float fitWidth = childHeight * fitRatio;
                        if ((lp.scaleGravity & 2) != 0) {
                            dx += childWidth - fitWidth;
                        } else if ((lp.scaleGravity & 1) == 0) {
                            dx += (childWidth - fitWidth) / 2;
                        }
                        childWidth = fitWidth;
                    } else if (boxRatio < fitRatio) {
                        // Example: a 100 by 400 box with fitRatio 0.5 gives fitHeight 200, moved
                        // down by 100 when centered.
                        float fitHeight = childWidth / fitRatio;
                        if ((lp.scaleGravity & 8) != 0) {
                            dy += childHeight - fitHeight;
                        } else if ((lp.scaleGravity & 4) == 0) {
                            dy += (childHeight - fitHeight) / 2;
                        }
                        childHeight = fitHeight;
                    }
                }
            }

            // Casting truncates toward zero; because previousRight is (int)dx plus this width, a
            // chained next child starts exactly at this child's right edge. After fitting, that
            // edge is the fitted child's, not the box's.
            int finalWidth = (int)childWidth;
            int finalHeight = (int)childHeight;

            // Children are measured here with EXACTLY specs, right before layout, so their size is
            // the computed box whatever they request.
            child.measure(
                    MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));

            previousRight = (int)dx + finalWidth;
            previousBottom = (int)dy + finalHeight;

            child.layout(
                    (int)dx,
                    (int)dy,
                    previousRight,
                    previousBottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        relativeViewHelper.updateBackground(w, h);
    }

    public void setOnSizeChangedBackgroundDrawableCreator(DrawableCreator backgroundCreator) {
        relativeViewHelper.setBackgroundDrawableCreator(backgroundCreator);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (relativeViewHelper != null) {
            // The field is null only while a superclass constructor runs, so such a call is
            // dropped. Super.setPadding is not called here; padding reaches the view only through
            // the helper's PaddingSetter.
            relativeViewHelper.onPaddingChanged(left, top, right, bottom);
        }
    }

    /**
     * Each field is a fraction of the parent's size; the defaults describe a box covering the
     * whole parent.
     */
    public static class RelativeLayoutParams extends ViewGroup.LayoutParams {

        float relativeX = 0;
        float relativeY = 0;
        float relativeWidth = 1;
        float relativeHeight = 1;

        /**
         * Only value 2 changes layout in onLayout; every other value stretches the child to its
         * box.
         */
        int scaleType = 1;

        int scaleGravity = 0;

        float fitRatio = 1;

        boolean placeAsNextVertical = false;
        boolean placeAsNextHorizontal = false;

        public RelativeLayoutParams(float x, float y, float width, float height) {
            // The inherited width and height are set to 0; onLayout does not read them.
            super(0, 0);

            this.relativeX = x;
            this.relativeY = y;
            this.relativeWidth = width;
            this.relativeHeight = height;
        }

        public RelativeLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HxRelativeLayout_LayoutParams);

            try {
                this.scaleType = a.getInt(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_scaleType, 1);
                this.scaleGravity = a.getInt(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_scaleGravity, 0);

                this.fitRatio = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_fitRatio, 1);

                this.relativeX = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeX, 0);
                this.relativeY = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeY, 0);
                this.relativeWidth = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeWidth, 1);
                this.relativeHeight = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeHeight, 1);

                this.placeAsNextVertical = a.getBoolean(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextVertical, false);
                this.placeAsNextHorizontal = a.getBoolean(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextHorizontal, false);

                // relativeBounds, given as left top right bottom, overrides the four values read
                // above: "0.25 0 0.75 1" gives x 0.25 and width 0.5. A single value gives zero
                // width and height. Any failure is logged and the earlier values stay.
                if (a.hasValue(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeBounds)) {
                    String bounds = a.getString(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeBounds);
                    RectF rf;
                    try {
                        rf = HxRelativeLayout.parseBounds(bounds);
                        this.relativeX = rf.left;
                        this.relativeY = rf.top;
                        this.relativeWidth = rf.right - rf.left;
                        this.relativeHeight = rf.bottom - rf.top;
                    } catch (Throwable th) {
                        Log.w(RelativeViewHelper.class.getSimpleName(), th);
                    }
                }
            } finally {
                // In finally, so the TypedArray is recycled even if reading throws.
                a.recycle();
            }
        }
    }
}
