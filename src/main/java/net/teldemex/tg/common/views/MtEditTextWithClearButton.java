package net.teldemex.tg.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it holds text and has focus.
 */
public class MtEditTextWithClearButton extends EditText {
	private Drawable clearButton;

	public MtEditTextWithClearButton(Context context) {
		super(context);
		init();
	}

	public MtEditTextWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MtEditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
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
				ClearButton.show(MtEditTextWithClearButton.this, clearButton);
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				ClearButton.show(MtEditTextWithClearButton.this, clearButton);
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

	/** The shared clear-button drawing for both Mt* text views. */
	static class ClearButton {
		static Drawable create(Context context) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(0xffcccccc);
			int size = (int) (16 * context.getResources().getDisplayMetrics().density);
			d.setSize(size, size);
			d.setBounds(0, 0, size, size);
			return d;
		}

		static void show(EditText view, Drawable button) {
			Drawable[] ds = view.getCompoundDrawables();
			boolean on = view.isFocused() && view.length() > 0;
			view.setCompoundDrawables(ds[0], ds[1], on ? button : null, ds[3]);
		}

		static boolean hit(EditText view, MotionEvent event) {
			Drawable right = view.getCompoundDrawables()[2];
			return right != null && event.getAction() == MotionEvent.ACTION_UP
					&& event.getX() > view.getWidth() - view.getPaddingRight() - right.getBounds().width();
		}
	}
}
