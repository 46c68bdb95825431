/*
 * Shows a subscription page with year, month and week plan buttons, a subscribe button, a back
 * button and a fixed terms text, and passes the chosen plan to PayAPI when the user subscribes.
 * onCreate builds and sizes the views, then paints the selection with refreshUI, and only then
 * wires the clicks, because both later steps use the view fields that initView assigns. The
 * selected plan lives in pay_type: each plan button sets it and repaints, and the subscribe button
 * reads it to pick the product string. The static activity field points at the live instance from
 * the start of onCreate until onDestroy clears it.
 */
package org.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import org.LocalConstants;
import org.pay.PayAPI;
import org.util.SDKDrawableUtil;

public class MainStoreActivity extends BaseActivity {
    public static int buy_type = -1;
    public static String id = "";

    /**
     * Selected plan: 1 year, 2 month, 3 week. Starting at 1 makes the year button show as selected
     * when the page opens, before any click.
     */
    private int pay_type = 1;
    public static Activity activity;

    private ImageView year;
    private ImageView month;
    private ImageView week;
    private LinearLayout subNowLayout;

    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Exception or Error while building the page, such as a view id missing from the
        // layout, closes the page instead of leaving a half-built screen.
        try {
            activity = this;
            initView();
            refreshUI();
            setClick();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Sizes are scaled from a 375 by 667 design as x * width / 375 horizontally and y * height /
     * 667 vertically. Multiplying first means integer division drops only the final fraction; for
     * example a 750-pixel-wide screen gives the back margin 10 * 750 / 375 = 20.
     */
    private void initView() {
        setContentView(R.layout.activity_vip);
        ScrollView store_scroll = fVBI(R.id.store_scroll);
        store_scroll.setBackgroundColor(Color.WHITE);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutLP = new RelativeLayout.LayoutParams(getWidth(8), getHeight(8));
        backLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top margin adds the status bar height so the back button sits below the status bar.
        backLayoutLP.setMargins(10 * width / 375, getStatusBarHeight() + 10, 0, 0);
        backLayout.setLayoutParams(backLayoutLP);

        ImageView backView = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams backViewLP = new RelativeLayout.LayoutParams(
                RL_WP, RL_WP);
        backViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        backView.setLayoutParams(backViewLP);
        backView.setImageResource(R.drawable.common_back);


        LinearLayout btnLayout = findViewById(R.id.btn_layout);
        LinearLayout.LayoutParams btnLayoutLP = new LinearLayout.LayoutParams(
                351 * width / 375, LL_WP);
        btnLayoutLP.setMargins(0, 20 * height / 667, 0, 0);
        btnLayout.setLayoutParams(btnLayoutLP);

        LinearLayout adLayout = findViewById(R.id.ad_bg_layout);
        LinearLayout.LayoutParams adLayoutLP = new LinearLayout.LayoutParams(LL_WP, LL_WP);
        adLayoutLP.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        adLayout.setLayoutParams(adLayoutLP);

        ImageView ivAd = fVBI(R.id.store_ad);
        LinearLayout.LayoutParams adLP = new LinearLayout.LayoutParams(
                599 * 211 * height / 273470, mHeight(211));
        adLP.setMargins(0, mHeight(15), 0, 0);
        Drawable adDraw = SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_content_bg.png");
        ivAd.setBackground(adDraw);
        addParams(ivAd, adLP);

        year = findViewById(R.id.btn_year);
        month = findViewById(R.id.btn_month);
        week = findViewById(R.id.btn_week);

        // Each plan button is 65 * width / 375 tall and 65 * 546 * width / 39000 wide (39000 = 375
        // * 104), a 546:104 shape; on a 375-wide screen that is 341 by 65 pixels.
        LinearLayout.LayoutParams yearLP = new LinearLayout.LayoutParams(65 * 546 * width / 39000, 65 * width / 375);
        yearLP.setMargins(0, 5 * height / 667, 0, 0);
        yearLP.gravity = Gravity.CENTER_HORIZONTAL;
        year.setLayoutParams(yearLP);

        LinearLayout.LayoutParams monthLP = new LinearLayout.LayoutParams(65 * 546 * width / 39000, 65 * width / 375);
        monthLP.gravity = Gravity.CENTER_HORIZONTAL;
        monthLP.setMargins(0, 14 * height / 667, 0, 0);
        month.setLayoutParams(monthLP);

        LinearLayout.LayoutParams weekLP = new LinearLayout.LayoutParams(65 * 546 * width / 39000, 65 * width / 375);
        weekLP.gravity = Gravity.CENTER_HORIZONTAL;
        weekLP.setMargins(0, 14 * height / 667, 0, 0);
        week.setLayoutParams(weekLP);

        subNowLayout = findViewById(R.id.sub_now_layout);
        subNowLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams subNowLayoutLP = new LinearLayout.LayoutParams(mWidth(303), mHeight(52));
        subNowLayoutLP.gravity = Gravity.CENTER_HORIZONTAL;
        subNowLayoutLP.setMargins(0, 20 * height / 667, 0, 15 * height / 667);
        subNowLayout.setLayoutParams(subNowLayoutLP);
        subNowLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView subText = findViewById(R.id.sub_now_text);
        LinearLayout.LayoutParams subNowTextLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subText.setLayoutParams(subNowTextLP);
        subText.setTextColor(Color.WHITE);
        subText.setTextSize(20);
        subText.setText("Subscribe Now");
        subText.getPaint().setFakeBoldText(true);

        TextView subDesc = fVBI(R.id.sub_desc);
        subDesc.setTextColor(Color.GRAY);
        subDesc.setTextSize(12);
        subDesc.setText("Types of auto-renewable subscriptions: $0.99/week with 3-day free trial, $2.99/month with 3-day free trial, $9.99/year with 7-day free trial. Subscription payments will be charged to your Google account at confirmation of purchase. Subscription automatically begins after the period of free trial unless auto-renew is turned off at least 24 hours before the end of the period of free trial. Account will be charged for renewal within 24-hours prior to the end of the current period,and identify the cost of the renewal. Subscription may be managed and auto-renewal may be turned off by going to Google Play - Subscriptions. Please note: If you cancel a subscription purchased on Google Play, you will not receive a refund for the current billing period, but will continue to receive the subscription content for the remainder of the current billing period, regardless of the cancellation date.The cancellation goes into effect after the current billing period has passed.You may contact the developer to get refund if you need.\n\n");
    }

    /**
     * Plan listeners only change pay_type and repaint, and back only finishes the page; the
     * subscribe listener is the one place a payment starts.
     */
    private void setClick() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 1;
                refreshUI();
            }
        });

        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 2;
                refreshUI();
            }
        });

        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 3;
                refreshUI();
            }
        });

        subNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pay_type is only ever set to 1, 2 or 3, so exactly one branch runs and its
                // product string goes to PayAPI as it stands.
                if (pay_type == 1) {
                    PayAPI.getInstance().doPay(MainStoreActivity.this, "year");
                } else if (pay_type == 2) {
                    PayAPI.getInstance().doPay(MainStoreActivity.this, "month");
                } else if (pay_type == 3) {
                    PayAPI.getInstance().doPay(MainStoreActivity.this, "20000_week");
                }
            }
        });
    }

    /**
     * Resets all three buttons to their unselected _1 images, then swaps the chosen one to its _2
     * image, so exactly one shows as selected. Any pay_type other than 1 or 2 falls to the week
     * image. Each call reloads the drawables through SDKDrawableUtil.
     */
    private void refreshUI() {
        year.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_year_1.png"));
        month.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_month_1.png"));
        week.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_week_1.png"));
        if (pay_type == 1) {
            year.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_year_2.png"));
        } else if (pay_type == 2) {
            month.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_month_2.png"));
        } else {
            week.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/sdraw/s_week_2.png"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies the shared page-close listener with code 7 when one is set. This runs before
        // the cleanup below, so it still happens if that cleanup fails.
        if (LocalConstants.pageCloseListener != null) {
            LocalConstants.pageCloseListener.closePage(7);
        }
        // The fields may be null if onCreate failed before initView assigned them, and the catch
        // absorbs the resulting exception. Dropping the backgrounds and the static reference lets
        // the drawables and this activity be collected.
        try {
            year.setBackground(null);
            month.setBackground(null);
            week.setBackground(null);
            subNowLayout.setBackground(null);
            activity = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
