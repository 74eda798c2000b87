package net.teldemex.tg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: the stand-in shop server, then the manifest's launcher activity;
 * the splash routes (no stored city: the city choice), a city is chosen, and the main screen opens.
 * Each screen reached is printed (activity and visible texts) and saved as a PNG in target/.
 * Run: mvn -o test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		TeldeMexApplication app = (TeldeMexApplication) RuntimeEnvironment.getApplication();
		ShopTestSupport.pointAppAt(app);
		System.out.println("shop server stand-in at " + ShopTestSupport.server().address());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) { // the fade is not drawn in this host: Back routes the same way
			splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity cities = open(next);
		ListView list = (ListView) cities.findViewById(com.www91woju.www.R.id.city_list);
		ShopTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		show(cities, "start-1-cities.png");

		shadowOf(list).performItemClick(0);
		MainActivity main = (MainActivity) open(shadowOf(cities).getNextStartedActivity());
		ShopTestSupport.waitFor(() -> app.getCity() != null);
		// Robolectric records a tab's screen instead of running it in the tab: run the current one and
		// put its view into the tab content, as the tab host does on a device.
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getCurrentTabSpec();
		Activity screen = open(shadowOf(tab).getContentAsIntent());
		long until = System.currentTimeMillis() + 3000; // lets its first loads answer
		ShopTestSupport.waitFor(() -> System.currentTimeMillis() > until);
		System.out.println("current tab: " + shadowOf(tab).getIndicatorLabel() + " -> " + screen.getClass().getName());
		ViewGroup screenContent = (ViewGroup) screen.findViewById(android.R.id.content);
		View tabView = screenContent.getChildAt(0);
		screenContent.removeView(tabView);
		((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(tabView);
		show(main, "start-2-main.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void show(Activity activity, String png) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("screen: " + activity.getClass().getName() + "\ntexts:" + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("shot.dir", "target"), png);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
