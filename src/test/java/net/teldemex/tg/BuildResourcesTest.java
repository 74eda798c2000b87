/*
 * Checks that two layouts inflate from the built resources and hold every id their screen code
 * looks up, as the view type that code casts it to. assertViews walks alternating id and type
 * arguments under one inflated root. The test then checks a few values beyond types: the image on
 * one button, the sign-in label, and the single header row of the pull list. A renamed id or a
 * swapped widget type fails here instead of as a ClassCastException or NullPointerException when
 * the screen opens.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.www91woju.www.R;

import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First-commit layouts inflate from the aapt-built resources with the ids and view types their code casts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {

	/** Pairs of (id, type): each id is found under root as that type. */
	private static void assertViews(View root, Object... idsAndTypes) {
		// Steps by two because the varargs alternate an Integer id with a Class; an odd count of
		// arguments would throw ArrayIndexOutOfBoundsException on the last missing type.
		for (int k = 0; k < idsAndTypes.length; k += 2) {
			View v = root.findViewById((Integer) idsAndTypes[k]);
			Class<?> type = (Class<?>) idsAndTypes[k + 1];
			// The message gives the pair index rather than the raw id, so k = 6 reports "id 3",
			// the fourth pair in the call.
			assertNotNull("id " + k / 2, v);
			// isInstance also accepts subclasses, so a View.class entry passes for any widget and
			// only checks that the id exists in the layout.
			assertTrue(v.getClass().getName() + " is not a " + type.getName(), type.isInstance(v));
		}
	}

	@Test
	public void layoutsInflateWithTheViewsTheirCodeLooksUp() {
		// Inflates with the application context and a null parent, so no activity is needed and
		// the root's own layout params are not applied.
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

		// LoginActivity.initViews
		View login = inflater.inflate(R.layout.account_login, null);
		assertViews(login, R.id.btn_login, Button.class, R.id.qq_login, ImageView.class,
				R.id.weixin_login, View.class, R.id.login_progress, ProgressBar.class,
				R.id.edit_username, MtAutoCompleteTextViewWithClearButton.class,
				R.id.edit_password, MtEditTextWithClearButton.class, R.id.quick_login, View.class,
				R.id.find_password, View.class, R.id.title, View.class);
		// A null drawable here means the image resource named by the layout did not reach the
		// build.
		assertNotNull(((ImageView) login.findViewById(R.id.qq_login)).getDrawable());
		// Compares against the string resource, not a literal, so the check holds in any locale
		// the resources provide.
		assertEquals(login.getContext().getString(R.string.login_signin),
				((Button) login.findViewById(R.id.btn_login)).getText().toString());

		// OrderListFragment.onCreateView: its item clicks read position - 1, past the pull header row
		View orders = inflater.inflate(R.layout.order_list, null);
		assertViews(orders, R.id.order_list, PullToRefreshListView.class, R.id.delete, Button.class,
				R.id.data_load, LinearLayout.class, R.id.empty, LinearLayout.class,
				R.id.notice, TextView.class);
		PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.order_list);
		// Exactly one header: the pull-to-refresh list adds its own header row, which is why the
		// order screen's clicks subtract one from the position.
		assertEquals(1, list.getRefreshableView().getHeaderViewsCount());
	}
}
