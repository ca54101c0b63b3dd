package com.galratec.relativeui.views;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import lib.drawable.background.creator.BackgroundDrawableCreator;
import lib.drawable.background.creator.BackgroundDrawableCreatorFactory;
import com.galratec.classic.msc.R;

/**
 * Turns relative padding and relative background insets, given as fractions of the view's own
 * size, into pixel padding and an inset background whenever the size changes.
 */
public final class RelativeViewHelper {

	/**
	 * Receives the computed pixel padding; the wrapped views route it to the superclass so their
	 * own setPadding override does not swallow it.
	 */
	public static interface PaddingSetter {

		public void setPadding(int left, int top, int right, int bottom);
	}

	/**
	 * Inset ratios plus a mode: 1 means four separate ratios, 2 scales the smaller side, 3 the
	 * larger side, 4 centers a square and insets it.
	 */
	private static class RelativeInsets {

		private final int mode;

		private final float leftRatio;

		private final float topRatio;

		private final float rightRatio;

		private final float bottomRatio;

		private RelativeInsets(float leftRatio, float topRatio, float rightRatio,
				float bottomRatio) {
			// Any mode other than 2, 3 or 4 falls to the default branch, which uses all four
			// ratios.
			mode = 1;
			this.leftRatio = leftRatio;
			this.topRatio = topRatio;
			this.rightRatio = rightRatio;
			this.bottomRatio = bottomRatio;
		}

		private RelativeInsets(int mode, float ratio) {
			this.mode = mode;
			leftRatio = ratio;
			topRatio = ratio;
			rightRatio = ratio;
			bottomRatio = ratio;
		}

		/**
		 * Parses <code>toParse</code> and returns a new instance of
		 * {@link RelativeInsets}. <code>toParse</code> may have one of the
		 * following forms:
		 * <ul>
		 * <li>four relative values (left, top, right, bottom), e.g.
		 * {@code 0.1 0.2 0.1 0.2}</li>
		 * <li><i>squareInside</i>, e.g. {@code squareInside 0.15}</li>
		 * <li><i>lower</i>, e.g. {@code lower 0.8}</li>
		 * <li><i>greater</i>, e.g. {@code greater 1.25}</li>
		 * </ul>
		 * 
		 * @param toParse
		 * @return the parsed object or <code>null</code> if the form is not
		 *         recognized
		 */
		public static RelativeInsets parse(String toParse) throws ParseException {
			toParse = toParse.trim();
			String[] parts = toParse.split("\\s+");
			// Locale.US makes the decimal point a dot whatever the device locale, so "0.15" parses
			// the same everywhere.
			NumberFormat parser = NumberFormat.getInstance(Locale.US);
			String name;
			// A two-part string with an unknown name falls through and yields null, as does any
			// count other than two or four.
			if (parts.length == 2) {
				name = parts[0];
				float ratio = parser.parse(parts[1]).floatValue();
				if (name.equalsIgnoreCase("squareInside")) {
					return new RelativeInsets(4, ratio);
				} else if (name.equalsIgnoreCase("lower")) {
					return new RelativeInsets(2, ratio);
				} else if (name.equalsIgnoreCase("greater")) {
					return new RelativeInsets(3, ratio);
				}
			} else if (parts.length == 4) {
				float xLeft = parser.parse(parts[0]).floatValue();
				float yTop = parser.parse(parts[1]).floatValue();
				float xRight = parser.parse(parts[2]).floatValue();
				float yBottom = parser.parse(parts[3]).floatValue();
				return new RelativeInsets(xLeft, yTop, xRight, yBottom);
			}
			return null;
		}

		/**
		 * @param parentWidth
		 *            the width which weighs as 1.0
		 * @param parentHeight
		 *            the height which weighs as 1.0
		 * @return the insets in pixels for the given width and height
		 */
		public Rect computeInsets(int parentWidth, int parentHeight) {
			int leftinset = 0;
			int topinset = 0;
			float scaled;
			switch (mode) {
			case 4: // squareInside
				// Example: 100x200 with ratio 0.1 gives top (200-100)/2 + 10 = 60 and left 10,
				// leaving an 80x80 square centered.
				if (parentWidth < parentHeight) {
					topinset = (parentHeight - parentWidth) / 2;
					scaled = parentWidth * leftRatio;
					leftinset = (int) scaled;
					topinset += leftinset;
				} else {
					leftinset = (parentWidth - parentHeight) / 2;
					scaled = parentHeight * leftRatio;
					topinset = (int) scaled;
					leftinset += topinset;
				}
				return new Rect(leftinset, topinset, leftinset, topinset);
			case 3: // greater
				// Example: 100x200 with ratio 0.1 gives 20 pixels on every side; mode 2 would give
				// 10.
				scaled = Math.max(parentWidth, parentHeight) * leftRatio;
				// parentHeight is reused here only as the single inset value.
				parentHeight = (int) scaled;
				return new Rect(parentHeight, parentHeight, parentHeight,
						parentHeight);
			case 2: // lower
				scaled = Math.min(parentWidth, parentHeight) * leftRatio;
				parentHeight = (int) scaled;
				return new Rect(parentHeight, parentHeight, parentHeight,
						parentHeight);
			default:
				// Horizontal ratios scale by width and vertical ones by height, so 0.1 0.1 0.1 0.1
				// on 100x200 gives 10, 20, 10, 20.
				leftinset = (int) (leftRatio * parentWidth);
				topinset = (int) (topRatio * parentHeight);
				int rightInset = (int) (rightRatio * parentWidth);
				int bottomInset = (int) (bottomRatio * parentHeight);
				return new Rect(leftinset, topinset, rightInset, bottomInset);
			}
		}

		/**
		 * @param viewBackground
		 * @param insets
		 *            the insets in pixels
		 * @return an {@link InsetDrawable} with the specified padding
		 *         consisting of <code>viewBackground</code> and
		 *         <code>insets</code>
		 */
		public InsetDrawable wrap(Drawable viewBackground, Rect insets) {
			return new InsetDrawable(viewBackground, insets.left, insets.top,
					insets.right, insets.bottom);
		}
	}

	private final View view;

	private float relativePaddingLeft;

	private float relativePaddingTop;

	private float relativePaddingRight;

	private float relativePaddingBottom;

	private RelativeInsets insets = null;

	private BackgroundDrawableCreator backgroundCreator;

	private final PaddingSetter paddingSetter;

	public RelativeViewHelper(View view, PaddingSetter paddingSetter) {
		this.view = view;
		this.paddingSetter = paddingSetter;
	}

	/**
	 * Pixel padding derived from the current view height; it is 0 before the first layout.
	 */
	public float getBottomPadding() {
		return view.getHeight() * relativePaddingBottom;
	}

	/**
	 * @param height
	 *            the total height in pixels
	 * @return the height in pixels available for actual content (height
	 *         minus the relative top and bottom padding)
	 */
	public float getContentHeight(int height) {
		// Ratios that add up to more than 1 would give a negative size, so the result is clamped
		// to 0.
		float relativetotalheight = 1 - relativePaddingTop - relativePaddingBottom;
		if (relativetotalheight < 0f) {
			return 0f;
		}
		return height * relativetotalheight;
	}

	public void setRelativePadding(float left, float top, float right, float bottom) {
		relativePaddingTop = top;
		relativePaddingLeft = left;
		relativePaddingRight = right;
		relativePaddingBottom = bottom;
	}

	/**
	 * Updates the padding of the view and recreates its background for the
	 * given size.
	 */
	public void updateBackground(int width, int height) {
		// Padding is set before the background is created and again after setting it, because
		// setting a background drawable can replace the view's padding with the drawable's own.
		updatePadding();
		if (backgroundCreator != null) {
			Drawable viewBackground;
			if (insets == null) {
				viewBackground = backgroundCreator.createDrawable(width, height);
			} else {
				// The creator draws for the inner size only, so the drawable is not stretched
				// under the inset; insets wider than the view make the inner size negative.
				Rect insetRect = insets.computeInsets(width, height);
				width = width - (insetRect.left + insetRect.right);
				height = height - (insetRect.top + insetRect.bottom);
				Drawable nonInsetBackground = backgroundCreator.createDrawable(width, height);
				viewBackground = insets.wrap(nonInsetBackground, insetRect);
			}
			setBackgroundCompat(viewBackground);
			updatePadding();
		}
	}

	/**
	 * Called for externally requested padding; it deliberately keeps nothing, so relative padding
	 * always wins.
	 */
	public void onPaddingChanged(int left, int top, int right, int bottom) {}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void applyBackground(Drawable d) {
		view.setBackground(d);
	}

	public void readAttributes(AttributeSet attrs) {
		TypedArray a = view.getContext().obtainStyledAttributes(attrs,
				R.styleable.HxRelativeView, 0, 0);

		int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.HxRelativeView_hxr_relativePadding) {
				// The shorthand sets all four sides; a side attribute processed after it in the
				// loop overrides that side.
				float relPadding = a.getFloat(R.styleable.HxRelativeView_hxr_relativePadding, 0);
				setRelativePadding(relPadding, relPadding, relPadding, relPadding);
			} else if (attr == R.styleable.HxRelativeView_hxr_relativePaddingLeft) {
				relativePaddingLeft = a.getFloat(
						R.styleable.HxRelativeView_hxr_relativePaddingLeft, 0);
			} else if (attr == R.styleable.HxRelativeView_hxr_relativePaddingTop) {
				relativePaddingTop = a.getFloat(
						R.styleable.HxRelativeView_hxr_relativePaddingTop, 0);
			} else if (attr == R.styleable.HxRelativeView_hxr_relativePaddingRight) {
				relativePaddingRight = a.getFloat(
						R.styleable.HxRelativeView_hxr_relativePaddingRight, 0);
			} else if (attr == R.styleable.HxRelativeView_hxr_relativePaddingBottom) {
				relativePaddingBottom = a.getFloat(
						R.styleable.HxRelativeView_hxr_relativePaddingBottom, 0);
			} else if (attr == R.styleable.HxRelativeView_hxr_backgroundDrawablesCreatorRelativeInsets) {
				String insetValue = a.getString(attr);
				try {
					// A bad inset string is only logged and leaves earlier insets in place; an
					// unknown form sets insets to null.
					insets = RelativeInsets.parse(insetValue);
				} catch (Throwable t) {
					Log.w(RelativeViewHelper.class.getSimpleName(), t);
				}
			} else if (attr == R.styleable.HxRelativeView_hxr_backgroundDrawablesCreator) {
				backgroundCreator = BackgroundDrawableCreatorFactory.fromAttributes(view.getContext(), a, attr);
			}
		}
		// TypedArray must be recycled once reading ends; it is not used after this point.
		a.recycle();
	}

	public void setBackgroundDrawableCreator(BackgroundDrawableCreator creator) {
		backgroundCreator = creator;
		// Passing null removes the background immediately rather than waiting for the next size
		// change.
		if (creator == null) {
			setBackgroundCompat(null);
		} else {
			updateBackground(view.getWidth(), view.getHeight());
		}
	}

	public float getLeftPadding() {
		return view.getWidth() * relativePaddingLeft;
	}

	/**
	 * @param width
	 *            the total width in pixels
	 * @return the width in pixels available for actual content (width minus
	 *         the relative left and right padding)
	 */
	public float getContentWidth(int width) {
		// Same clamping as getContentHeight, for left and right.
		float relativetotalwidth = 1 - relativePaddingLeft - relativePaddingRight;
		if (relativetotalwidth < 0f) {
			return 0f;
		}
		return width * relativetotalwidth;
	}

	protected void setBackgroundCompat(Drawable d) {
		// setBackground exists only from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			applyBackground(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	public float getRightPadding() {
		return view.getWidth() * relativePaddingRight;
	}

	public float getTopPadding() {
		return view.getHeight() * relativePaddingTop;
	}

	/**
	 * Sets the "actual" padding of the view from the relative padding and the
	 * current view size.
	 */
	public void updatePadding() {
		paddingSetter.setPadding(
				(int) getLeftPadding(),
				(int) getTopPadding(),
				(int) getRightPadding(),
				(int) getBottomPadding());
	}

}
