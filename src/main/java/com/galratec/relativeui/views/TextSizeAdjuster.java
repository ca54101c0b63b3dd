/*
 * Scales a TextView's text size, in pixels, so its text fills set fractions of the view's height
 * and width after padding. Each call measures the text at a fixed reference size, scales it by
 * proportion to fit the height, then shrinks it further if the widest line would be too wide. The
 * fractions and an optional measuring text come from readAttributes or setTextForAdjustment and
 * are used by every later call.
 */
package com.galratec.relativeui.views;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.galratec.classic.msc.R;

public class TextSizeAdjuster {

	/**
	 * Share of the padded width that the widest line may take; the default holds unless the
	 * attributes override it.
	 */
	private float relativeWidth = 0.75f;

	private float relativeHeight = 0.75f;

	/**
	 * While non-null, this is measured in place of the shown text.
	 */
	private CharSequence textForAdjustment = null;

	public void adjustTextSize(TextView text, int totalwidth, int totalheight) {
		String textValue = text.getText().toString();
		// Empty shown text leaves the size unchanged, even when a measuring text is set.
		if (textValue != null && textValue.length() > 0) {
			// measure the adjustment text instead of the displayed one, if set
			if (textForAdjustment != null) {
				textValue = new StringBuilder(textForAdjustment).toString();
			}
			// adjust text size (in pixels!)
			Paint paint = new Paint(text.getPaint());
			final float referenceTextSize = 20f;
			paint.setTextSize(referenceTextSize);
			Rect bounds = new Rect();
			paint.getTextBounds(textValue, 0, textValue.length(), bounds);

			// Font spacing at the reference size times the line count gives the height of the text
			// block at that size.
			int lineheight = (int) paint.getFontSpacing();
			String[] lines = textValue.split("\\r?\\n");
			int fontheight = lineheight * lines.length;
			float desiredheight = totalheight - text.getPaddingBottom()
					- text.getPaddingTop();
			desiredheight = desiredheight * relativeHeight;
			// calculate relative new size by simple rule of three
			float newSize = desiredheight / fontheight * referenceTextSize;
			paint.setTextSize(newSize);
			// check if the text is now too wide
			int textWidth = 0;
			// we need the length of the longest line
			for (String line : lines) {
				paint.getTextBounds(line, 0, line.length(), bounds);
				int lineWidth = Math.abs(bounds.right - bounds.left);
				if (lineWidth > textWidth) {
					textWidth = lineWidth;
				}
			}
			// The variable now holds the desired width.
			desiredheight = totalwidth - text.getPaddingLeft() - text.getPaddingRight();
			desiredheight = desiredheight * relativeWidth;
			if (textWidth > desiredheight) {
				newSize = desiredheight / textWidth * newSize;
				paint.setTextSize(newSize);
			}
			// apply new size
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
		}
	}

	public void readAttributes(TextView text, AttributeSet attrs) {
		TypedArray a = text.getContext().obtainStyledAttributes(attrs,
				R.styleable.HxRelativeText, 0, 0);
		if (a.hasValue(R.styleable.HxRelativeText_hxr_textRelativeSize)) {
			// The width and height attributes are checked after this one, so when present they
			// override it.
			relativeHeight = relativeWidth = a.getFloat(
					R.styleable.HxRelativeText_hxr_textRelativeSize, 0.8f);
		}
		if (a.hasValue(R.styleable.HxRelativeText_hxr_textRelativeWidth)) {
			relativeWidth = a.getFloat(
					R.styleable.HxRelativeText_hxr_textRelativeWidth, relativeWidth);
		}
		if (a.hasValue(R.styleable.HxRelativeText_hxr_textRelativeHeight)) {
			relativeHeight = a.getFloat(R.styleable.HxRelativeText_hxr_textRelativeHeight,
					relativeHeight);
		}
		if (a.hasValue(R.styleable.HxRelativeText_hxr_textForAdjustment)) {
			textForAdjustment = a.getString(R.styleable.HxRelativeText_hxr_textForAdjustment);
		}
		a.recycle();
	}

	public void setTextForAdjustment(CharSequence text) {
		textForAdjustment = text;
	}

}
