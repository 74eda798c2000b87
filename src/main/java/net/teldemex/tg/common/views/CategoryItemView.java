/*
 * Builds one category block from the category_item layout: a name label and, under it, the
 * subcategories in horizontal lines of three cells. Each label and cell gets an OpenDeals listener
 * that starts DealActivity with a category id and a title.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.www91woju.www.R;

import net.teldemex.tg.DealActivity;
import net.teldemex.tg.service.model.Catagory;

/**
 * One category of the all-categories screen: its name, then its subcategories three to a line.
 * A tap on either opens the deals of that category.
 */
public class CategoryItemView extends LinearLayout {

	private static final int PER_LINE = 3;

	public CategoryItemView(Context context, Catagory category) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.category_item, this, true);
		TextView name = (TextView) findViewById(R.id.category_name);
		// The id "countdown" takes its label from a string resource instead of the category's
		// name; the same label becomes the deals screen's title.
		String label = "countdown".equals(category.id) ? context.getString(R.string.category_countdown) : category.name;
		name.setText(label);
		name.setOnClickListener(new OpenDeals(category.id, label));

		LinearLayout subs = (LinearLayout) findViewById(R.id.category_subs);
		LinearLayout line = null;
		// A null sublogs list counts as empty, leaving only the name.
		int count = category.sublogs == null ? 0 : category.sublogs.size();
		for (int i = 0; i < count; i++) {
			// A new line starts at indexes 0, 3, 6 and so on, so seven subcategories fill lines of
			// 3, 3 and 1; index 0 always creates one, so line is set before any cell is added.
			if (i % PER_LINE == 0) {
				line = new LinearLayout(context);
				subs.addView(line);
			}
			Catagory sub = category.sublogs.get(i);
			// Inflated with the line as parent for its layout params but not attached (false); it
			// is added to the line below.
			TextView cell = (TextView) inflater.inflate(R.layout.category_sub_item, line, false);
			cell.setText(sub.name);
			// the leading "全部" entry carries the parent's id: its deals are titled with the parent's name
			cell.setOnClickListener(new OpenDeals(sub.id, sub.id != null && sub.id.equals(category.id) ? category.name : sub.name));
			line.addView(cell);
		}
	}

	/**
	 * Holds the id and title fixed at creation, so each view opens the deals of the category it
	 * was built for.
	 */
	private class OpenDeals implements View.OnClickListener {
		private final String id;
		private final String title;

		OpenDeals(String id, String title) {
			this.id = id;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), DealActivity.class);
			intent.putExtra("net.teldemex.tg.intent.extra.CATEGORY", id);
			intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", title);
			getContext().startActivity(intent);
		}
	}
}
