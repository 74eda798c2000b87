package net.teldemex.tg.telbind;

import android.os.Handler;
import android.os.Message;

/**
 * Hands each message's what to its listener; the listener drives the countdown by sending more.
 */
public class CountdownHandler extends Handler {

	public interface CountdownListener {
		void onCountdownTick(int what);
	}

	private CountdownListener listener;

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (listener != null) {
			listener.onCountdownTick(msg.what);
		}
	}
}
