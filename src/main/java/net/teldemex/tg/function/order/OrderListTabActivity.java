/*
 * Hosts three order lists as fragments, one per entry of FILTERS, all added at once with only the
 * current tab shown. A tab click hides the current fragment, shows the chosen one and recolours
 * the tab labels. The edit button toggles edit mode on the current fragment only, and switching
 * tabs leaves edit mode first. Fragments call refreshTab when their own list changes so the other
 * tabs reload, and a RESULT_OK from a started screen reloads the current tab and then the rest.
 */
package net.teldemex.tg.function.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.www91woju.www.R;

/**
 * 我的订单: all / unpaid / paid tabs, each an OrderListFragment with its paid filter.
 */
public class OrderListTabActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Each value is passed to its fragment as "arg": null for all orders, "0" for unpaid and "1"
	 * for paid; index i also goes in as "num", matching TAB_IDS[i].
	 */
	private static final String[] FILTERS = { null, "0", "1" };
	private static final int[] TAB_IDS = { R.id.tab_all, R.id.tab_unpaid, R.id.tab_paid };

	private OrderListFragment[] fragments = new OrderListFragment[FILTERS.length];
	/**
	 * Starts at 0, the all tab.
	 */
	private int current;
	private boolean editMode;
	private Button editButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_tabs);
		findViewById(R.id.order_back).setOnClickListener(this);
		editButton = (Button) findViewById(R.id.order_edit);
		editButton.setOnClickListener(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < FILTERS.length; i++) {
			findViewById(TAB_IDS[i]).setOnClickListener(this);
			Bundle args = new Bundle();
			args.putString("arg", FILTERS[i]);
			args.putInt("num", i);
			fragments[i] = new OrderListFragment();
			fragments[i].setArguments(args);
			ft.add(R.id.tab_content, fragments[i]);
			// All fragments are created at the start and kept, hidden ones included, so switching
			// tabs keeps each list's loaded state.
			if (i != current) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		markTab();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_back) {
			finish();
		} else if (v.getId() == R.id.order_edit) {
			setEditMode(!editMode);
		} else {
			for (int i = 0; i < TAB_IDS.length; i++) {
				if (v.getId() == TAB_IDS[i] && i != current) {
					// Leaves edit mode on the outgoing fragment before that fragment is hidden.
					setEditMode(false);
					getSupportFragmentManager().beginTransaction().hide(fragments[current])
							.show(fragments[i]).commit();
					current = i;
					markTab();
				}
			}
		}
	}

	private void setEditMode(boolean edit) {
		editMode = edit;
		editButton.setText(edit ? "完成" : "编辑");
		// Only the visible fragment receives the mode.
		fragments[current].setEditMode(edit);
	}

	private void markTab() {
		for (int i = 0; i < TAB_IDS.length; i++) {
			((TextView) findViewById(TAB_IDS[i])).setTextColor(i == current ? 0xffe8403b : 0xff333333);
		}
	}

	/**
	 * Reloads the tabs other than the given one, whose own list changed (pulled or orders deleted).
	 */
	public void refreshTab(int index) {
		for (int i = 0; i < fragments.length; i++) {
			// Skips fragments whose view is not created yet, since they have nothing to reload.
			if (i != index && fragments[i].getView() != null) {
				fragments[i].refreshOrders();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// an order screen reports RESULT_OK when the order changed (paid, refund asked)
		if (resultCode == RESULT_OK) {
			// Reloads the current tab first; refreshTab with the same index then reloads the
			// others, so each tab with a view reloads once.
			fragments[current].refreshOrders();
			refreshTab(current);
		}
	}
}
