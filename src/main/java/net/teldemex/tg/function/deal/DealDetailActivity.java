/*
 * Shows one deal identified by the DEALID extra. onCreate builds the image options, wires the
 * favourite, buy and seller buttons, and starts two independent loads: DealLoadTask fills the deal
 * field and calls showDeal, while CommentLoadTask fills the comment list. Favouriting goes to the
 * server through FavoriteTask for a logged-in account; for a guest it appends the deal to the
 * DealList stored in DataCache under "DataCache.collection". Both paths end in favoriteAdded.
 * Buying passes the loaded Deal to SubmitOrderActivity, and the seller row builds a Seller from
 * the deal's seller fields for SellerDetailActivity.
 */
package net.teldemex.tg.function.deal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.cache.DataCache;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.datasource.DealDataSource;
import net.teldemex.tg.service.datasource.EvaluationListDataSource;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;
import net.teldemex.tg.service.model.DealTag;
import net.teldemex.tg.service.model.Evaluation;
import net.teldemex.tg.service.model.Seller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One deal (extra DEALID): price, tags, pictures, seller and comments; favourite it or buy it.
 * A guest's favourites are kept in DataCache under "DataCache.collection" until login.
 */
public class DealDetailActivity extends BaseActivity {
	private Context context = this;
	private String dealId;
	/**
	 * Null until DealLoadTask succeeds; the favourite and buy handlers check for this and do
	 * nothing before then.
	 */
	private Deal deal;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.deal_detail);
		setTitleText(R.string.deal_detail_title);
		dealId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.DEALID");
		// The loading placeholder shows while an image is fetched; empty and failed URLs both fall
		// back to the none thumbnail; images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(true).cacheOnDisk(true).build();

		findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFavorite();
			}
		});
		findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deal == null) {
					return;
				}
				Intent intent = new Intent(context, SubmitOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.DEAL", deal);
				startActivity(intent);
			}
		});
		findViewById(R.id.seller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The seller screen gets a Seller assembled from the deal's own seller fields
				// rather than from a separate fetch.
				Seller seller = new Seller();
				seller.id = deal.sellerid;
				seller.sellername = deal.sellername;
				seller.selleraddress = deal.selleraddress;
				seller.sellerphone = deal.sellerphone;
				Intent intent = new Intent(context, SellerDetailActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
				startActivity(intent);
			}
		});

		// Only DealLoadTask hides the loading indicator; the comment load runs alongside it and
		// never touches the indicator.
		showLoading();
		new DealLoadTask().execute();
		new CommentLoadTask().execute();
	}

	/**
	 * Both loads send the same id parameter, and each call builds a fresh list, so the two tasks
	 * never share one.
	 */
	private List<NameValuePair> idQuery() {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		query.add(new BasicNameValuePair("id", dealId));
		return query;
	}

	private void showDeal() {
		((TextView) findViewById(R.id.name)).setText(deal.name);
		((TextView) findViewById(R.id.intro)).setText(deal.intro);
		((TextView) findViewById(R.id.nowprice)).setText("￥" + CommonUtils.formatNumber("" + deal.nowprice));
		TextView price = (TextView) findViewById(R.id.price);
		price.setText("￥" + CommonUtils.formatNumber("" + deal.price));
		// Adds the strike-through flag to the original price while keeping the view's other paint
		// flags.
		price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) findViewById(R.id.sells)).setText("已售" + deal.sells_count);

		LinearLayout tags = (LinearLayout) findViewById(R.id.tags);
		// Tags, images and comments are cleared before being filled, so a second showDeal does not
		// duplicate rows.
		tags.removeAllViews();
		for (DealTag tag : deal.tags) {
			TextView tagView = new TextView(this);
			tagView.setText(tag.name);
			tagView.setPadding(0, 0, 16, 0);
			tags.addView(tagView);
		}

		LinearLayout images = (LinearLayout) findViewById(R.id.images);
		images.removeAllViews();
		ArrayList<String> imgs = new ArrayList<String>();
		// Prefers the image list and falls back to the single img when the list is null or empty;
		// when both are absent, no image is shown.
		if (deal.imgs != null && deal.imgs.size() > 0) {
			imgs.addAll(deal.imgs);
		} else if (deal.img != null && deal.img.length() > 0) {
			imgs.add(deal.img);
		}
		// Pictures are 180 dp high and 1.5 times as wide: at density 2.0 that is 360 pixels high
		// and 540 wide.
		int height = (int) (180 * getResources().getDisplayMetrics().density);
		for (String img : imgs) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			images.addView(imageView, new LinearLayout.LayoutParams(height * 3 / 2, height));
			ImageLoader.getInstance().displayImage(ApiUrl.getInstance(this).getImageParams450(img), imageView,
					imageOptions);
		}

		View seller = findViewById(R.id.seller);
		// The seller row is hidden when the deal carries no seller id.
		seller.setVisibility(deal.sellerid == null ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.seller_name)).setText(deal.sellername);
		((TextView) findViewById(R.id.seller_address)).setText(deal.selleraddress);
		((TextView) findViewById(R.id.favorite)).setText(isFavorite() ? R.string.deal_favorited : R.string.deal_favorite);
		findViewById(R.id.detail_content).setVisibility(View.VISIBLE);
	}

	/** Fills the R.id.comments list of a deal or seller screen, one row per comment. */
	public static void showComments(Activity activity, ArrayList<Evaluation> evaluations) {
		LinearLayout comments = (LinearLayout) activity.findViewById(R.id.comments);
		comments.removeAllViews();
		// A null list leaves the cleared container empty.
		if (evaluations == null) {
			return;
		}
		for (Evaluation evaluation : evaluations) {
			View row = activity.getLayoutInflater().inflate(R.layout.listitem_comment, comments, false);
			((TextView) row.findViewById(R.id.user)).setText(evaluation.user_name);
			((TextView) row.findViewById(R.id.content)).setText(evaluation.content);
			comments.addView(row);
		}
	}

	/**
	 * Returns the guest favourites, or a fresh empty DealList when nothing is stored; the fresh
	 * list is saved only once a deal is added to it.
	 */
	private DealList cachedFavorites() {
		DealList cached = (DealList) DataCache.getInstance(this).get("DataCache.collection");
		return cached == null ? new DealList() : cached;
	}

	private boolean isFavorite() {
		// A logged-in user's state comes from the deal's favorite flag, where null counts as
		// false; a guest's comes from the cached list, where contains relies on Deal's equals.
		if (AccountCache.hasAccount(this)) {
			return deal.favorite != null && deal.favorite;
		}
		return cachedFavorites().listDeal.contains(deal);
	}

	private void addFavorite() {
		if (deal == null) {
			return;
		}
		// If the deal is already a favourite, the user only gets a toast: no second request and no
		// duplicate cached entry.
		if (isFavorite()) {
			CommonUtils.showToast(this, R.string.deal_favorited, Toast.LENGTH_SHORT);
		} else if (AccountCache.hasAccount(this)) {
			new FavoriteTask().execute();
		} else {
			// For a guest, the whole list is read, appended to and written back, and the screen
			// updates at once without a network call.
			DealList cached = cachedFavorites();
			cached.listDeal.add(deal);
			DataCache.getInstance(this).put("DataCache.collection", cached);
			favoriteAdded();
		}
	}

	private void favoriteAdded() {
		// Setting the flag lets isFavorite report true for a logged-in user without reloading the
		// deal.
		deal.favorite = true;
		((TextView) findViewById(R.id.favorite)).setText(R.string.deal_favorited);
		CommonUtils.showToast(this, R.string.deal_favorite_ok, Toast.LENGTH_SHORT);
	}

	class DealLoadTask extends AsyncTask<Void, Void, DealDataSource> {
		@Override
		protected DealDataSource doInBackground(Void... params) {
			return DataRepository.getInstance(context).getDeal(idQuery());
		}

		@Override
		protected void onPostExecute(DealDataSource result) {
			hideLoading();
			// A result with code "ok" but no deal is handled like an error.
			if (result.code.equals("ok") && result.deal != null) {
				deal = result.deal;
				showDeal();
			} else {
				CommonUtils.showError(context, result);
			}
		}
	}

	class CommentLoadTask extends AsyncTask<Void, Void, EvaluationListDataSource> {
		@Override
		protected EvaluationListDataSource doInBackground(Void... params) {
			return DataRepository.getInstance(context).getEvaluations(idQuery());
		}

		@Override
		protected void onPostExecute(EvaluationListDataSource result) {
			// A failed comment load leaves the comments area as it was and shows no error.
			if (result.code.equals("ok")) {
				showComments(DealDetailActivity.this, result.evaluationList.listEvaluation);
				((TextView) findViewById(R.id.comment_count)).setText(getString(R.string.deal_comments) + "("
						+ result.evaluationList.listEvaluation.size() + ")");
			}
		}
	}

	class FavoriteTask extends AsyncTask<Void, Void, BaseDataSource> {
		@Override
		protected BaseDataSource doInBackground(Void... params) {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			// The server receives the deal id under the name pid.
			query.add(new BasicNameValuePair("pid", deal.id));
			return DataRepository.getInstance(context).addFavorite(query);
		}

		@Override
		protected void onPostExecute(BaseDataSource result) {
			if (result.code.equals("ok")) {
				favoriteAdded();
			} else {
				CommonUtils.showError(context, result);
			}
		}
	}
}
