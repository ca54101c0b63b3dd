package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import lib.drawable.background.creator.BackgroundDrawableCreator;

import com.galratec.relativeui.views.RelativeViewHelper;

/**
 * Plain View whose padding and background follow its own size through RelativeViewHelper.
 */
public class RelativeWrappedView extends View {

	private final RelativeViewHelper relativeHelper = new RelativeViewHelper(this,
			new RelativeViewHelper.PaddingSetter() {
				@Override
				public void setPadding(int left, int top, int right, int bottom) {
					// Goes to the superclass directly, because this class's setPadding ignores
					// requested values.
					RelativeWrappedView.super.setPadding(left, top, right, bottom);
				}
			});

	public RelativeWrappedView(Context context) {
		super(context);
		// A plain View skips onDraw by default; clearing that flag lets subclasses draw.
		this.setWillNotDraw(false);
	}

	public RelativeWrappedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		initFromAttributes(attrs);
	}

	public RelativeWrappedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setWillNotDraw(false);
		initFromAttributes(attrs);
	}

	private void initFromAttributes(AttributeSet attrs) {
		relativeHelper.readAttributes(attrs);
	}

	/**
	 * @return the single instance of {@link RelativeViewHelper} which is created
	 *         and controlled by this {@link View}
	 */
	public RelativeViewHelper getRelativeViewHelper() {
		return relativeHelper;
	}

	/**
	 * Updates padding and background for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes padding and the background drawable for every new size.
		relativeHelper.updateBackground(w, h);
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

}
