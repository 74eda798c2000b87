/*
 * An AutoCompleteTextView that attaches the shared ClearButton in each constructor and lets it
 * claim touches on the button before normal touch handling.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with the same clear button as MtEditTextWithClearButton.
 */
public class MtAutoCompleteTextViewWithClearButton extends AutoCompleteTextView {

	public MtAutoCompleteTextViewWithClearButton(Context context) {
		super(context);
		ClearButton.attach(this);
	}

	public MtAutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ClearButton.attach(this);
	}

	public MtAutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ClearButton.attach(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch ending on the shown button clears the text and is consumed; any other touch goes
		// to AutoCompleteTextView.
		return ClearButton.clearOnTap(this, event) || super.onTouchEvent(event);
	}
}
