package lib.relative.res;

import com.galratec.classic.msc.R;

/**
 * The relative views' and texts' styleables that aapt generates from res/values/attrs.xml.
 */
public final class RelativeStyleable {

    public static final int[] HxRelativeView = R.styleable.HxRelativeView;
    public static final int HxRelativeView_hxr_relativePadding = R.styleable.HxRelativeView_hxr_relativePadding;
    public static final int HxRelativeView_hxr_relativePaddingLeft = R.styleable.HxRelativeView_hxr_relativePaddingLeft;
    public static final int HxRelativeView_hxr_relativePaddingTop = R.styleable.HxRelativeView_hxr_relativePaddingTop;
    public static final int HxRelativeView_hxr_relativePaddingRight = R.styleable.HxRelativeView_hxr_relativePaddingRight;
    public static final int HxRelativeView_hxr_relativePaddingBottom = R.styleable.HxRelativeView_hxr_relativePaddingBottom;
    public static final int HxRelativeView_hxr_backgroundDrawablesCreatorRelativeInsets = R.styleable.HxRelativeView_hxr_backgroundDrawablesCreatorRelativeInsets;
    public static final int HxRelativeView_hxr_backgroundDrawablesCreator = R.styleable.HxRelativeView_hxr_backgroundDrawablesCreator;

    public static final int[] HxRelativeText = R.styleable.HxRelativeText;
    public static final int HxRelativeText_hxr_textRelativeSize = R.styleable.HxRelativeText_hxr_textRelativeSize;
    public static final int HxRelativeText_hxr_textRelativeWidth = R.styleable.HxRelativeText_hxr_textRelativeWidth;
    public static final int HxRelativeText_hxr_textRelativeHeight = R.styleable.HxRelativeText_hxr_textRelativeHeight;
    public static final int HxRelativeText_hxr_textForAdjustment = R.styleable.HxRelativeText_hxr_textForAdjustment;
}
