package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lib.drawable.background.creator.BackgroundDrawableCreator;

import com.galratec.relativeui.views.RelativeViewHelper;
import com.galratec.relativeui.views.TextSizeAdjuster;

/**
 * TextView whose padding, background and text size follow its own size through RelativeViewHelper
 * and TextSizeAdjuster.
 */
public class RelativeWrappedTextView extends TextView {
	private final TextSizeAdjuster textSizer = new TextSizeAdjuster();

	private final RelativeViewHelper relativeHelper = new RelativeViewHelper(this,
			new RelativeViewHelper.PaddingSetter() {
				@Override
				public void setPadding(int left, int top, int right, int bottom) {
					// Goes to the superclass directly, because this class's setPadding ignores
					// requested values.
					RelativeWrappedTextView.super.setPadding(left, top, right, bottom);
				}
			});

	public RelativeWrappedTextView(Context context) {
		// Without attributes the helper keeps zero padding and no background creator.
		super(context);
	}

	public RelativeWrappedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(attrs);
	}

	public RelativeWrappedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(attrs);
	}

	private void initFromAttributes(AttributeSet attrs) {
		relativeHelper.readAttributes(attrs);
		textSizer.readAttributes(this, attrs);
	}

	/**
	 * @return the single instance of {@link RelativeViewHelper} which is created
	 *         and controlled by this view
	 */
	public RelativeViewHelper getRelativeViewHelper() {
		return relativeHelper;
	}

	/**
	 * Updates padding, background and text size for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Padding is updated before the text is sized, so the adjuster measures against the new
		// padding.
		super.onSizeChanged(w, h, oldw, oldh);
		relativeHelper.updateBackground(w, h);
		textSizer.adjustTextSize(this, w, h);
	}

	/**
	 * @param creator
	 *            the {@link BackgroundDrawableCreator} that should be notified
	 *            about size changes of this view
	 */
	public void setOnSizeChangedBackgroundDrawableCreator(BackgroundDrawableCreator creator) {
		relativeHelper.setBackgroundDrawableCreator(creator);
	}

	/**
	 * Padding is controlled by the {@link RelativeViewHelper}; explicitly set
	 * padding is only passed on to it.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// may be called by the super constructor before the helper exists
		if (relativeHelper != null) {
			relativeHelper.onPaddingChanged(left, top, right, bottom);
		}
	}

	/**
	 * Keeps here a reference of a text which is used exclusively for calculating the
	 * font size until it is set to <code>null</code>.
	 */
	public void setTextForAdjustment(CharSequence text) {
		textSizer.setTextForAdjustment(text);
		// Resizes at once using the current size; before layout that size is 0.
		textSizer.adjustTextSize(RelativeWrappedTextView.this, getWidth(), getHeight());
	}

	/**
	 * Sets the text and adjusts the text size by using
	 * {@link TextSizeAdjuster#adjustTextSize(TextView, int, int)}
	 */
	public void setTextWithAdjustedSize(CharSequence text) {
		setText(text);
		// setText alone does not resize the text; only size changes and these methods do.
		textSizer.adjustTextSize(RelativeWrappedTextView.this, getWidth(), getHeight());
	}
}
