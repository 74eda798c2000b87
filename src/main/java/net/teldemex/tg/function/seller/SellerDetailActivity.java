/*
 * Shows the seller passed in EXTRA_SELLER at once, then fetches its full record by id and redraws
 * with the reply. showSeller can run twice, so it clears the deal rows before refilling them. The
 * call button goes through callSeller and dial to the dialer, and the pay-bill button passes
 * whichever seller is current to PayBillActivity.
 */
package net.teldemex.tg.function.seller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.function.order.PayBillActivity;
import net.teldemex.tg.service.datasource.SellerDataSource;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Seller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One seller (extra EXTRA_SELLER): its details from the server, its deals and comments; call it
 * or pay a bill there.
 */
public class SellerDetailActivity extends BaseActivity {
	private Context context = this;
	/**
	 * Replaced by the fetched record on success; the pay-bill and call buttons read this field
	 * when clicked, so they use the newest data.
	 */
	private Seller seller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.seller_detail);
		seller = (Seller) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
		// The seller from the list may have no name yet, so null becomes an empty title.
		setTitleText(seller.sellername == null ? "" : seller.sellername);

		findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callSeller();
			}
		});
		findViewById(R.id.pay_bill).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayBillActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
				startActivity(intent);
			}
		});
		// Draws the partial record first so the screen is filled while the full one loads.
		showSeller();
		showLoading();
		new SellerLoadTask().execute();
	}

	private void showSeller() {
		((TextView) findViewById(R.id.name)).setText(seller.sellername);
		((TextView) findViewById(R.id.address)).setText(seller.selleraddress);
		((TextView) findViewById(R.id.phone)).setText(seller.sellerphone);
		((TextView) findViewById(R.id.trade_time)).setText(seller.trade_time);
		((RatingBar) findViewById(R.id.avg_score_rating)).setRating(seller.commentscore);
		((TextView) findViewById(R.id.rating_count)).setText(seller.commentnums == null ? "" : seller.commentnums + "评价");
		// Any non-null is_paybill shows the pay-bill button; only null hides it.
		findViewById(R.id.pay_bill).setVisibility(seller.is_paybill == null ? View.GONE : View.VISIBLE);
		// Without an image name the image view keeps its layout default.
		if (seller.img != null && seller.img.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defalut_image_square)
					.showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(ApiUrl.getInstance(this).getImageParams450(seller.img),
					(ImageView) findViewById(R.id.image), options);
		}

		LinearLayout deals = (LinearLayout) findViewById(R.id.deals);
		// Clearing first keeps the second call, after the fetch, from duplicating the deal rows.
		deals.removeAllViews();
		if (seller.sellerproduct != null) {
			for (final Deal deal : seller.sellerproduct) {
				View row = getLayoutInflater().inflate(R.layout.listitem_filter, deals, false);
				((TextView) row.findViewById(R.id.text)).setText(deal.name + "  ￥"
						+ CommonUtils.formatNumber("" + deal.nowprice));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.openDeal(context, deal, deal.id);
					}
				});
				deals.addView(row);
			}
		}
		// The comments section is drawn by DealDetailActivity's helper from this seller's
		// evaluations.
		DealDetailActivity.showComments(this, seller.sellerEvaluations);
	}

	/** Dials the phone; several numbers separated by commas are offered in a list first. */
	private void callSeller() {
		// A blank or null phone gets a toast instead of an empty dial.
		if (seller.sellerphone == null || seller.sellerphone.trim().length() == 0) {
			CommonUtils.showToast(this, R.string.seller_no_phone, Toast.LENGTH_SHORT);
			return;
		}
		// "123, 456" splits into "123" and " 456", and dial trims the second; "123," gives one
		// entry, because split drops trailing empty strings.
		final String[] phones = seller.sellerphone.split(",");
		if (phones.length == 1) {
			dial(phones[0]);
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.seller_call)
					.setItems(phones, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dial(phones[which]);
						}
					}).show();
		}
	}

	private void dial(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
	}

	class SellerLoadTask extends AsyncTask<Void, Void, SellerDataSource> {
		@Override
		protected SellerDataSource doInBackground(Void... params) {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("id", seller.id));
			return DataRepository.getInstance(context).fetchSeller(query);
		}

		@Override
		protected void onPostExecute(SellerDataSource result) {
			hideLoading();
			// On failure the partial record already drawn stays, and the error is shown on top of
			// it.
			if (result.code.equals("ok") && result.seller != null) {
				seller = result.seller;
				setTitleText(seller.sellername);
				showSeller();
			} else {
				CommonUtils.showError(context, result);
			}
		}
	}
}
