// A stand-in for the phone's camera with its QR decoder (not a real camera): it sees only the text
// that a test or the start example feeds it, and hands that text to the scan screen that has it open.
package qrcamera;

import android.os.Handler;
import android.os.Looper;

public final class QrCamera {

	public interface Callback {
		void onDecoded(String text);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static String pending;
	private static Callback callback;

	private QrCamera() {
	}

	/** Test hook: puts a QR code holding this text in front of the camera. */
	public static synchronized void feed(String text) {
		pending = text;
		deliver();
	}

	/** Starts the preview; each code seen is reported once, on the main thread. */
	public static synchronized void open(Callback cb) {
		callback = cb;
		deliver();
	}

	public static synchronized void close() {
		callback = null;
	}

	private static void deliver() {
		if (callback == null || pending == null) {
			return;
		}
		final Callback cb = callback;
		final String text = pending;
		pending = null;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				cb.onDecoded(text);
			}
		});
	}
}
