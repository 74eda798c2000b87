/*
 * Binds MyActivity's annotated fields and click handlers to the inflated layout. During onCreate
 * it registers itself with a view-change notifier, and every setContentView overload fires that
 * notifier, which calls onViewChanged. onViewChanged looks up each view by id into the inherited
 * fields, then attaches listeners that forward to onFavoritesClick, onLoginClick, onMoreClick or
 * myClick. It ends by calling initViews, so initViews always runs with fields already assigned.
 * Without this binding the view fields of MyActivity stay null.
 */
package net.teldemex.tg;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.www91woju.www.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyActivity_
    extends MyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per activity instance; it receives the registration made in init_ and is fired
     * by each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in so the static registration in init_ targets it. The
        // previous notifier is restored after super.onCreate, so other listeners are untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers before super.onCreate, where MyActivity sets its layout, so the first content
        // change already reaches onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast means a view of the wrong type fails with ClassCastException at the
        // field assignment in onViewChanged.
        return ((T) this.findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the content is set, so lookups find the new views. Each later
        // setContentView repeats the binding and calls initViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK level 5, and only for a first, non-repeated back press, does this call
        // onBackPressed. On every level it then defers to MyActivity.onKeyDown, which consumes
        // back with an exit prompt.
        if ((Build.VERSION.SDK_INT < 5)
            && (keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout gives null here. Listeners below are attached only to
        // views that are non-null.
        couponProgress = (ProgressBar) hasViews.internalFindViewById(R.id.coupon_progress);
        cartContainer = (LinearLayout) hasViews.internalFindViewById(R.id.group_cart_container);
        signContainer = (LinearLayout) hasViews.internalFindViewById(R.id.group_sign_container);
        orderContainer = (LinearLayout) hasViews.internalFindViewById(R.id.group_order_container);
        username = (TextView) hasViews.internalFindViewById(R.id.username);
        qrScanning = (LinearLayout) hasViews.internalFindViewById(R.id.qr_scanning);
        couponCountContainer = (FrameLayout) hasViews.internalFindViewById(R.id.coupon_count_container);
        // sellerFeatures and sellerReceipt are declared as plain View, so no cast is needed.
        sellerFeatures = hasViews.internalFindViewById(R.id.seller_features);
        loggedInContainer = (LinearLayout) hasViews.internalFindViewById(R.id.logined_container);
        wapScanning = (LinearLayout) hasViews.internalFindViewById(R.id.wap_scanning);
        favoriteCount = (TextView) hasViews.internalFindViewById(R.id.favorite_count);
        scoreMallContainer = (LinearLayout) hasViews.internalFindViewById(R.id.group_scoremall_container);
        couponCount = (TextView) hasViews.internalFindViewById(R.id.coupon_count);
        favoriteProgress = (ProgressBar) hasViews.internalFindViewById(R.id.favorite_progress);
        favoriteContainer = (LinearLayout) hasViews.internalFindViewById(R.id.favorite_container);
        paidOrderCount = (TextView) hasViews.internalFindViewById(R.id.paid_order_count);
        loginButton = (Button) hasViews.internalFindViewById(R.id.login);
        notLoginContainer = (LinearLayout) hasViews.internalFindViewById(R.id.has_not_login_container);
        mySellerContainer = (LinearLayout) hasViews.internalFindViewById(R.id.group_my_seller);
        coupon = (LinearLayout) hasViews.internalFindViewById(R.id.coupon);
        scoreText = (TextView) hasViews.internalFindViewById(R.id.score_text);
        lottery = (LinearLayout) hasViews.internalFindViewById(R.id.lottery);
        sellerReceipt = hasViews.internalFindViewById(R.id.seller_receipt);
        lotteryCount = (TextView) hasViews.internalFindViewById(R.id.lottery_count);
        balance = (TextView) hasViews.internalFindViewById(R.id.balance);
        if (favoriteContainer!= null) {
            favoriteContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.onFavoritesClick();
                }

            }
            );
        }
        if (loginButton!= null) {
            loginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.onLoginClick();
                }

            }
            );
        }
        // The more, yungou and shake rows have no fields; they are looked up here only to attach
        // their listeners.
        View moreView = hasViews.internalFindViewById(R.id.more);
        if (moreView != null) {
            moreView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.onMoreClick();
                }

            }
            );
        }
        // This and the rows below forward the clicked view to myClick, which chooses the action by
        // the view's id.
        if (coupon!= null) {
            coupon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (orderContainer!= null) {
            orderContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (wapScanning!= null) {
            wapScanning.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (lottery!= null) {
            lottery.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (signContainer!= null) {
            signContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (scoreMallContainer!= null) {
            scoreMallContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        View yungouView = hasViews.internalFindViewById(R.id.yungou_container);
        if (yungouView != null) {
            yungouView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (loggedInContainer!= null) {
            loggedInContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (qrScanning!= null) {
            qrScanning.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (sellerReceipt!= null) {
            sellerReceipt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        View shakeView = hasViews.internalFindViewById(R.id.group_shank_container);
        if (shakeView != null) {
            shakeView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (cartContainer!= null) {
            cartContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (sellerFeatures!= null) {
            sellerFeatures.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        // Called last, after every field is assigned and every listener attached.
        initViews();
    }

}
