package shared.ui.res;

import com.galratec.classic.msc.R;

/**
 * The slider's and the relative layout's styleables that aapt generates from res/values/attrs.xml.
 */
public final class Styleable {

    public static final int[] HxRelativeSlider = R.styleable.HxRelativeSlider;
    public static final int HxRelativeSlider_hxr_sliderOrientation = R.styleable.HxRelativeSlider_hxr_sliderOrientation;
    public static final int HxRelativeSlider_hxr_sliderProgress = R.styleable.HxRelativeSlider_hxr_sliderProgress;
    public static final int HxRelativeSlider_hxr_progressDrawableSubtractsThumbSize = R.styleable.HxRelativeSlider_hxr_progressDrawableSubtractsThumbSize;
    public static final int HxRelativeSlider_hxr_progressDrawableRelativeSizeStrategy = R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeSizeStrategy;
    public static final int HxRelativeSlider_hxr_progressDrawableRelativeWidth = R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeWidth;
    public static final int HxRelativeSlider_hxr_progressDrawableRelativeHeight = R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeHeight;
    public static final int HxRelativeSlider_hxr_progressDrawableRelativeSizeRatio = R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeSizeRatio;
    public static final int HxRelativeSlider_hxr_thumbDrawableRelativeSizeStrategy = R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeSizeStrategy;
    public static final int HxRelativeSlider_hxr_thumbDrawableRelativeWidth = R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeWidth;
    public static final int HxRelativeSlider_hxr_thumbDrawableRelativeHeight = R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeHeight;
    public static final int HxRelativeSlider_hxr_thumbDrawableRelativeSizeRatio = R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeSizeRatio;
    public static final int HxRelativeSlider_hxr_foregroundProgressDrawablesCreator = R.styleable.HxRelativeSlider_hxr_foregroundProgressDrawablesCreator;
    public static final int HxRelativeSlider_hxr_progressDrawablesCreator = R.styleable.HxRelativeSlider_hxr_progressDrawablesCreator;
    public static final int HxRelativeSlider_hxr_thumbDrawablesCreator = R.styleable.HxRelativeSlider_hxr_thumbDrawablesCreator;
    public static final int HxRelativeSlider_hxr_thumbStaticDrawable = R.styleable.HxRelativeSlider_hxr_thumbStaticDrawable;

    public static final int[] HxRelativeLayout_LayoutParams = R.styleable.HxRelativeLayout_LayoutParams;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_scaleType = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_scaleType;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_scaleGravity = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_scaleGravity;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_fitRatio = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_fitRatio;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_relativeX = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeX;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_relativeY = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeY;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_relativeWidth = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeWidth;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_relativeHeight = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeHeight;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextVertical = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextVertical;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextHorizontal = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextHorizontal;
    public static final int HxRelativeLayout_LayoutParams_hxr_layout_relativeBounds = R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeBounds;
}
