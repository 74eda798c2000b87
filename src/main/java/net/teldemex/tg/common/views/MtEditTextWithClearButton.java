package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it holds text and has focus.
 */
public class MtEditTextWithClearButton extends EditText {

	public MtEditTextWithClearButton(Context context) {
		super(context);
		ClearButton.attach(this);
	}

	public MtEditTextWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ClearButton.attach(this);
	}

	public MtEditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ClearButton.attach(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return ClearButton.clearOnTap(this, event) || super.onTouchEvent(event);
	}
}
