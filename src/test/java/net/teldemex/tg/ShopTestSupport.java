package net.teldemex.tg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import net.teldemex.tg.common.config.AppConfig;
import org.robolectric.Shadows;
import shopserver.ShopServer;

/** Test support: one stand-in shop server per JVM, and a wait that lets AsyncTasks doing HTTP finish. */
public final class ShopTestSupport {
	private static ShopServer server;

	private ShopTestSupport() {
	}

	public static synchronized ShopServer server() {
		if (server == null) {
			try {
				server = new ShopServer().start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Points the app's API address at the stand-in server. */
	public static void pointAppAt(Context ctx) {
		AppConfig.getInstance(ctx).setApiAddress(server().address());
	}

	/** Idles the main looper until cond holds (true) or about 20 s pass (false). */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits until AsyncTask's executor runs no task and the main looper has handled their answers, so none lands in a later test. */
	public static void awaitBackgroundTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier quiet = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
		while (true) {
			if (!waitFor(quiet)) {
				throw new AssertionError("an AsyncTask still runs after its test");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (quiet.getAsBoolean()) {
				return;
			}
		}
	}
}
