package net.teldemex.tg.common.views;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The clear button of the Mt* text views: drawn at the right end while the view has focus and
 * holds text; a tap on it empties the view.
 */
final class ClearButton implements TextWatcher, View.OnFocusChangeListener {
	private final EditText view;
	private final Drawable button;

	private ClearButton(EditText view) {
		this.view = view;
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(0xffcccccc);
		int size = (int) (16 * view.getResources().getDisplayMetrics().density);
		d.setSize(size, size);
		d.setBounds(0, 0, size, size);
		button = d;
	}

	static void attach(EditText view) {
		ClearButton clearButton = new ClearButton(view);
		view.addTextChangedListener(clearButton);
		view.setOnFocusChangeListener(clearButton);
	}

	/** For the view's onTouchEvent: true if the touch ended on the button, which empties the view. */
	static boolean clearOnTap(EditText view, MotionEvent event) {
		Drawable right = view.getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > view.getWidth() - view.getPaddingRight() - right.getBounds().width()) {
			view.setText("");
			return true;
		}
		return false;
	}

	private void show() {
		Drawable[] ds = view.getCompoundDrawables();
		boolean on = view.isFocused() && view.length() > 0;
		view.setCompoundDrawables(ds[0], ds[1], on ? button : null, ds[3]);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		show();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		show();
	}
}
