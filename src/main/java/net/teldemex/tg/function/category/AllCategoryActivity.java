/*
 * Lists the categories held by the application object as a vertical stack of item views and ends
 * the stack with a "more deals" entry that opens DealActivity. No network request is made here:
 * the list is read once in onCreate, so categories that arrive later are not shown until the
 * screen is opened again.
 */
package net.teldemex.tg.function.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.CategoryItemView;
import net.teldemex.tg.service.model.Catagory;

public class AllCategoryActivity extends BaseActivity {
	
	private LinearLayout categoryContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		super.setContentLayout(R.layout.category_layout);
		setTitleText(getString(R.string.all_catalog));
		// loadCategories looks up ll_content, so it must run after setContentLayout has inflated
		// the layout.
		loadCategories();
	}
	
	@Override
	protected void onTopNavClick(int navIndex) {
		if(navIndex == NAV_BACK){
			this.finish();
		}
	}
	private void loadCategories(){
		categoryContainer = (LinearLayout)findViewById(R.id.ll_content);
		ArrayList<Catagory> categories = ((TeldeMexApplication)this.getApplication()).getCategories();
		// A null list is taken to mean the categories are still loading, and an empty list means
		// there are none; both only show a toast, and the more-deals entry is still added below.
		if(categories == null){
			CommonUtils.showToast(this, "获取分类数据中,请稍后！", Toast.LENGTH_SHORT);
		}else if(categories.size()<1){
			CommonUtils.showToast(this, "暂无分类", Toast.LENGTH_SHORT);
		}else {
			// the first entry and entries with id "0" are skipped
			for (int i=0;i<categories.size();i++) {
				// Index 0 is always skipped, and so is any entry whose id is "0"; with ids ["x",
				// "0", "5"], only the entry with id "5" is added.
				if(i!=0){
					if (!categories.get(i).id.equals("0")) {
						categoryContainer.addView(new CategoryItemView(this, categories.get(i)));
					}
				}
			}
		}
		//add more deal
		View moreView = LayoutInflater.from(this).inflate(R.layout.index_more_deal, null);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllCategoryActivity.this, DealActivity.class);
				startActivity(intent);
				
			}
		});
		// This is appended after the loop in every branch, so it is always the last child of the
		// container.
		categoryContainer.addView(moreView);
	}
	
}
