/*
 * Reads drawable settings from a string-to-string option map and builds drawable creators from
 * them on demand. A caller supplies the map through setOptions. getCreator returns a creator whose
 * createDrawable first applies an optional minimumSize to both dimensions. It then asks the
 * subclass's createCreator for a fresh creator built from the same map and delegates to it, or
 * returns a drawable that draws nothing when that creator is null. The protected getters parse
 * colors, integers, radii, margins and corner radii out of the map and return fallback or zero
 * values on failure, so subclasses can read options without handling exceptions.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import relative.ui.drawables.core.DrawableCreator;
import relative.ui.drawables.core.DrawableCreatorFactory;
import relative.ui.drawables.core.RelativeMargin;
import relative.ui.drawables.core.RelativeSize;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base for factories built from a parsed option map; subclasses turn the options into a concrete
 * creator through createCreator.
 */
public abstract class HxrTextDrawablesCreatorsFactory extends DrawableCreatorFactory {

    /**
     * Created lazily by getNumberFormat with the US locale, so "." is always the decimal separator
     * whatever the device locale is.
     */
    private NumberFormat numberFormat;
    /**
     * Null until setOptions is called; hasKey reads it without a null check, so the options must
     * be set before a drawable is created.
     */
    protected HashMap<String, String> options;

    private int parseColor(final String color) {
        return Color.parseColor(color);
    }

    /**
     * Four or more whitespace-separated numbers give one size per corner, in the order top-left,
     * top-right, bottom-right, bottom-left, each with equal x and y; for example "4 4 8 8 ofWidth"
     * gives four sizes with unit 2. Fewer than four tokens are parsed by parseRadius and wrapped
     * in a one-element array.
     */
    private RelativeSize[] parseCornerRadii(String paramStr) throws ParseException {
        String[] paramsArray = paramStr.split("\\s+");
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (paramsArray.length >= 4) {
            float topLeft = numberFormat.parse(paramsArray[0]).floatValue();
            float topRight = numberFormat.parse(paramsArray[1]).floatValue();
            float bottomRight = numberFormat.parse(paramsArray[2]).floatValue();
            float bottomLeft = numberFormat.parse(paramsArray[3]).floatValue();
            // The unit is read only when there are exactly five tokens; with six or more tokens
            // the default unit 1 is used.
            int unit = ((paramsArray.length == 5) ? parseUnit(paramsArray[4]) : 1);
            return (new RelativeSize[]{new RelativeSize(unit, topLeft, topLeft),
                    new RelativeSize(unit, topRight, topRight),
                    new RelativeSize(unit, bottomRight, bottomRight),
                    new RelativeSize(unit, bottomLeft, bottomLeft) });
        } else {
            return (new RelativeSize[]{ parseRadius(paramStr) });
        }
    }

    /**
     * One number sets all four sides with no explicit unit, and two tokens are a number plus a
     * unit keyword, so "2 ofHeight" gives 2 on every side with unit 3. Four or more tokens are
     * left, top, right, bottom, with an optional fifth unit token. Three tokens fall through to a
     * zero margin.
     */
    private RelativeMargin parseMargin(String paramStr) throws ParseException {
        String[] paramsArray = paramStr.split("\\s+");
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (paramsArray.length == 1) {
            float margin = numberFormat.parse(paramsArray[0]).floatValue();
            return new RelativeMargin(margin, margin, margin, margin);
        } else if (paramsArray.length == 2) {
            float margin = numberFormat.parse(paramsArray[0]).floatValue();
            int unit = parseUnit(paramsArray[1]);
            return new RelativeMargin(unit, margin, margin, margin, margin);
        } else if (paramsArray.length >= 4) {
            float left = numberFormat.parse(paramsArray[0]).floatValue();
            float top = numberFormat.parse(paramsArray[1]).floatValue();
            float right = numberFormat.parse(paramsArray[2]).floatValue();
            float bottom = numberFormat.parse(paramsArray[3]).floatValue();
            int unit = ((paramsArray.length < 5) ? 1 : parseUnit(paramsArray[4]) );
            return new RelativeMargin(unit, left, top, right, bottom);
        } else {
            return new RelativeMargin(0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * One number gives equal x and y, and three tokens are x, y and a unit. Any other count gives
     * zero.
     */
    private RelativeSize parseRadius(String paramStr) throws ParseException {
        String[] paramsArray = paramStr.split("\\s+");
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (paramsArray.length == 1) {
            float radius = numberFormat.parse(paramsArray[0]).floatValue();
            return new RelativeSize(radius, radius);
        } else if (paramsArray.length == 2) {
            float rx = numberFormat.parse(paramsArray[0]).floatValue();
            // A second token that is not a number is read as a unit keyword instead, so "6 3"
            // gives 6 by 3, while "6 ofGreater" gives 6 by 6 with unit 5.
            try {
                float ry = numberFormat.parse(paramsArray[1]).floatValue();
                return new RelativeSize(rx, ry);
            } catch (ParseException e) {
                int unit = parseUnit(paramsArray[1]);
                return new RelativeSize(unit, rx, rx);
            }
        } else if (paramsArray.length == 3) {
            float rx = numberFormat.parse(paramsArray[0]).floatValue();
            float ry = numberFormat.parse(paramsArray[1]).floatValue();
            int unit = parseUnit(paramsArray[2]);
            return new RelativeSize(unit, rx, ry);
        } else {
            return new RelativeSize(0.0F, 0.0F);
        }
    }

    // Maps a unit keyword to its unit code; anything else is the default unit 1.
    private static int parseUnit(String unit) {
        // The comparison is case-sensitive, so "ofwidth" falls to the default unit 1.
        if ( unit.equals("ofWidth") ) {
            return 2;
        } else if ( unit.equals("ofHeight") ) {
            return 3;
        } else if ( unit.equals("ofLower") ) {
            return 4;
        } else if ( unit.equals("ofGreater") ) {
            return 5;
        } else {
            return 1;
        }
    }

    /**
     * A missing key or a string Color.parseColor rejects both end in the catch and return
     * fallback.
     */
    protected int getColor(String param, int fallback) {
        try {
            return parseColor(options.get(param));
        } catch (Throwable t) {
            return fallback;
        }
    }

    @Override
    public DrawableCreator getCreator() {
        // The subclass creator is rebuilt from the current options on every createDrawable call,
        // so option changes made after getCreator are still seen.
        return new DrawableCreator() {

            @Override
            public Drawable createDrawable(int width, int height) {
                // With minimumSize 48, a 30 by 60 request becomes 48 by 60. A value that is not a
                // number gives 0, which leaves non-negative sizes unchanged.
                if ( hasKey("minimumSize") ) {
                    int minimumSize = getIntOr("minimumSize", 0);
                    if ( width < minimumSize ) width = minimumSize;
                    if ( height < minimumSize ) height = minimumSize;
                }
                HxrTextDrawablesCreatorsFactory factory =
                        HxrTextDrawablesCreatorsFactory.this;
                DrawableCreator creator = factory.createCreator(factory.options);

                if (creator == null) {
                    return new EmptyDrawable();
                } else {
                    return creator.createDrawable(width, height);
                }
            }
        };
    }

    public abstract DrawableCreator createCreator(HashMap<String, String> options);

    /**
     * No-op hook; the resolver calls it before setOptions, so options are still unset when it
     * runs.
     */
    public void initialize(Context context) {}

    /**
     * Parses a whitespace-separated color list, such as two tokens into a two-element array. A
     * missing key or any single bad token makes the whole result an empty array, not a partial
     * one.
     */
    protected int[] getColors(String param) {
        try {
            String[] stringOfColors = options.get(param).trim().split("\\s+");
            int[] colors = new int[stringOfColors.length];
            for (int i = 0, n = stringOfColors.length; i < n; ++i) {
                colors[i] = parseColor(stringOfColors[i]);
            }
            return colors;
        } catch (Throwable t) {
            return new int[0];
        }
    }

    protected int getIntOr(String param, int fallback) {
        Integer value = getInt(param);
        return (value == null ? fallback : value);
    }

    protected Integer getInt(String param) {
        try {
            // parse reads a leading number and intValue truncates it, so "12.7" gives 12. A
            // missing key or non-numeric text gives null.
            return getNumberFormat().parse(options.get(param)).intValue();
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    protected NumberFormat getNumberFormat() {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance(Locale.US);
        }
        return numberFormat;
    }

    public void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    /**
     * A missing key reaches the split as null and lands in the catch; the fallback is a
     * one-element array of zero size, matching the single-radius shape.
     */
    protected RelativeSize[] getCornerRadii(String keyOfCornerRadii) {
        String paramStr = options.get(keyOfCornerRadii);
        try {
            return parseCornerRadii(paramStr);
        } catch (Throwable t) {
            return new RelativeSize[] { new RelativeSize(0.0F, 0.0F) };
        }
    }

    /**
     * A missing or malformed value gives a zero margin on all sides.
     */
    protected RelativeMargin getMargin(String keyOfMargin) {
        String paramStr = options.get(keyOfMargin);
        try {
            return parseMargin(paramStr);
        } catch (Throwable t) {
            return new RelativeMargin(0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * A missing or malformed value gives a zero size.
     */
    protected RelativeSize getRadius(String keyOfRadius) {
        String paramStr = options.get(keyOfRadius);
        try {
            return parseRadius(paramStr);
        } catch (Throwable t) {
            return new RelativeSize(0.0F, 0.0F);
        }
    }

    /**
     * True for keys present with an empty value, which is how flag options such as
     * swapColorsWhilePressed are tested.
     */
    protected boolean hasKey(String key) {
        return options.containsKey(key);
    }

    /**
     * Drawable returned when a subclass yields no creator: it paints nothing and ignores alpha and
     * color filters.
     */
    private static final class EmptyDrawable extends Drawable {

        @Override
        public void draw(Canvas canvas) {}

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

    }
}
