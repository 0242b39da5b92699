package com.milaren.getshitdone;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView for the timers whose text shrinks until it fits the view.
 */
public class AutoResizeTextView extends TextView {
	/* Smallest text size in pixels the text is shrunk to */
	private static final float MIN_TEXT_SIZE = 8;
	
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Shrinks the text size a pixel at a time until the current text fits the width and height
	 * inside the padding; before the first layout the view has no size and nothing changes.
	 */
	public void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0)
			return;
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = getTextSize();
		// The font spacing stands for one line's height, so the text is fitted to a single line;
		// at MIN_TEXT_SIZE the loop stops even if the text still does not fit.
		while (size > MIN_TEXT_SIZE && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
			size--;
			paint.setTextSize(size);
		}
		// The size is given in pixels because getTextSize returned pixels; the default unit of
		// setTextSize is scaled points.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
