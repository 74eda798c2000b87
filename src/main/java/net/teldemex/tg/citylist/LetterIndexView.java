/*
 * Draws "#" and A–Z evenly down its height and maps the y of a touch to one of those 27 symbols.
 * Down and move report the symbol through the callback; any other action asks the callback to hide
 * the overlay.
 */
package net.teldemex.tg.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.teldemex.tg.service.callback.CityLetterCallback;

/**
 * The letter bar beside the city list: touching a letter reports it, lifting the finger ends it.
 */
public class LetterIndexView extends View {

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CityLetterCallback callback;

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff666666);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setCallback(CityLetterCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = getHeight() / (float) LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			// Each baseline sits three quarters of the way into its cell. At height 540 each cell
			// is 20, so 'A' draws at y 35.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 0.75f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (callback == null || getHeight() == 0) {
			return false;
		}
		// For example, y 45 at height 540 gives 45*27/540 = 2.25, so index 2, which is 'B'. The
		// clamp keeps touches dragged past either end on '#' or 'Z'.
		int index = (int) (event.getY() * LETTERS.length() / getHeight());
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			callback.showLetter(LETTERS.charAt(index));
			break;
		default:
			callback.hideOverlay();
			break;
		}
		return true;
	}
}
