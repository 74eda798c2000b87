package net.teldemex.tg.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import net.teldemex.tg.common.views.MtEditTextWithClearButton.ClearButton;

/**
 * An AutoCompleteTextView with the same clear button as MtEditTextWithClearButton.
 */
public class MtAutoCompleteTextViewWithClearButton extends AutoCompleteTextView {
	private Drawable clearButton;

	public MtAutoCompleteTextViewWithClearButton(Context context) {
		super(context);
		init();
	}

	public MtAutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MtAutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearButton = ClearButton.create(getContext());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				ClearButton.show(MtAutoCompleteTextViewWithClearButton.this, clearButton);
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				ClearButton.show(MtAutoCompleteTextViewWithClearButton.this, clearButton);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ClearButton.hit(this, event)) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
