package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text followed by one to three dots that keep cycling while the view is shown ("加载中...").
 */
public class PointsLoopView extends TextView {

	private static final long STEP_MS = 400;

	// set by setText, which TextView's constructor may already call: no initializers here
	private CharSequence baseText;
	private int points;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			points = points % 3 + 1;
			showPoints();
			postDelayed(this, STEP_MS);
		}
	};

	public PointsLoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		baseText = text;
		super.setText(text, type);
	}

	public void startLoop() {
		removeCallbacks(step);
		points = 0;
		post(step);
	}

	private void showPoints() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < points; i++) {
			dots.append('.');
		}
		super.setText((baseText == null ? "" : baseText.toString()) + dots.toString(), BufferType.NORMAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}
