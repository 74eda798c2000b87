package net.teldemex.tg;

import android.content.Context;
import android.os.Looper;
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
}
