/*
 * A subscription offer screen. It shows a three-page image carousel with dot indicators and
 * feature texts that change with the page, a buy button that starts payment, and a close button.
 * onCreate runs in this order: set the layout, initView sizes the views and caches the text views
 * and buttons, refreshUI builds the pages and dots and starts an auto-advance thread, and setClick
 * attaches listeners. The order matters, because setClick depends on views from initView and on
 * mImgList from refreshUI. onDestroy stops the thread through isRunning, tells pageCloseListener
 * that page 6 closed, and clears the static instance.
 */
package org.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vpn.secure.fast.R;

import java.util.ArrayList;

import org.LocalConstants;
import org.rallazo.LoopViewAdapter;
import org.pay.PayAPI;
import org.util.SDKDrawableUtil;

public class FirstStoreActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static FirstStoreActivity activity;
	private Button btnClose;
	private ViewPager viewPager;
	private ArrayList<ImageView> mImgList;
	/**
	 * Index of the dot currently highlighted, always between 0 and the page count minus one.
	 */
	private int previousSelectedPosition = 0;// 上一个页面位置
	/**
	 * The carousel thread checks this on each pass; onDestroy sets it false so the loop ends after
	 * its current sleep.
	 */
	boolean isRunning = false;

	private LinearLayout buyBtn = null;
	private TextView tv1 = null;
	private TextView tv2 = null;
	private TextView tv3 = null;
	private LinearLayout ll_dots_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			//用于导航栏的隐藏
			Window window = FirstStoreActivity.this.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Immersive mode with the navigation bar hidden, applied before the content view is
			// set.
			layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			window.setAttributes(layoutParams);
			setContentView(R.layout.activity_push);
			activity = this;
			initView();
			refreshUI();
			setClick();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		} catch (Error e){
			e.printStackTrace();
			this.finish();
		}
	}

	private void initView(){
		ScrollView storeScroll = fVBI(R.id.store_scroll);
		storeScroll.setBackgroundColor(Color.WHITE);
		LinearLayout topLayout = this.findViewById(R.id.layout_top);
		FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		// Top margin of 42 on the 667 reference; height 1920 gives 80640 / 667 = 120 pixels.
		topLayoutParams.setMargins(0, height * 42 / 667,0,0);
		topLayout.setLayoutParams(topLayoutParams);
		LinearLayout textLayout = this.findViewById(R.id.text_content);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		textLayout.setLayoutParams(tlp);

		viewPager = this.findViewById(R.id.loopviewpager);
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// 375 / 375 makes the pager the full screen width.
		pagerParams.width = (width * 375 / 375);
		// 359 / 667 of the screen height; height 1920 gives 689280 / 667 = 1033 pixels.
		pagerParams.height = (height * 359 / 667);
		pagerParams.setMargins(0,mHeight(10),0,0);
		viewPager.setLayoutParams(pagerParams);

		ll_dots_container = this.findViewById(R.id.ll_dots_loop);

		TextView priceTrial = this.findViewById(R.id.price_trial);
		LinearLayout.LayoutParams priceTrialParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		priceTrialParams.setMargins(0,height * 20 / 667,0,0);
		priceTrial.setLayoutParams(priceTrialParams);
		priceTrial.setTextSize(14);
		priceTrial.setTextColor(0xff37587a);

		buyBtn = this.findViewById(R.id.pay_layout);
		buyBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buyBtnParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The button is 303 / 375 of the width; width 1080 gives 327240 / 375 = 872 pixels.
		buyBtnParams.width = (width * 303 / 375);
		buyBtnParams.height = (height * 52 / 667);
		buyBtnParams.gravity =Gravity.CENTER;
		buyBtnParams.setMargins(0,height * 20 / 667,0,0);
		buyBtn.setLayoutParams(buyBtnParams);
		buyBtn.setBackgroundResource(R.drawable.connect_get_free_time);

		TextView priceTrialText = this.findViewById(R.id.pay_button_text);
		priceTrialText.setTextSize(20);
		priceTrialText.getPaint().setFakeBoldText (true);
		priceTrialText.setTextColor(0xffffffff);

		btnClose = this.findViewById(R.id.close_push);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int statusBarHeight = this.getStatusBarHeight();
		closeParams.width = mWidth(53);
		closeParams.height = mHeight(53);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Right-aligned, with a top margin equal to the status bar height so it sits below the
		// bar, and a right margin of one twentieth of the width.
		closeParams.setMargins(0,statusBarHeight,width/20,0);
		btnClose.setLayoutParams(closeParams);
		btnClose.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/pdraw/p_close_icon.png"));

		tv1 = this.findViewById(R.id.text_1);
		tv1.setTextColor(0xff37587a);
		tv1.setTextSize(28);
		tv1.getPaint().setFakeBoldText (true);
		tv2 = this.findViewById(R.id.text_2);
		tv2.setTextColor(0xff85aed8);
		tv2.setTextSize(18);
		tv2.getPaint().setFakeBoldText (true);
		tv3 = this.findViewById(R.id.text_3);
		tv3.setTextColor(0xff85aed8);
		tv3.setTextSize(18);
		tv3.getPaint().setFakeBoldText (true);
		// Starts with the page 0 texts to match the carousel's first page.
		refreshTextView(0);

		TextView subDesc = this.fVBI(R.id.sub_desc);
		subDesc.setTextColor(0xFF888888);
		subDesc.setTextSize(12);
		subDesc.setText("Types of auto-renewable subscriptions: $1.99/week with 3-day free trial, $5.99/month with 3-day free trial, $17.99/year with 7-day free trial. Subscription payments will be charged to your Google account at confirmation of purchase. Subscription automatically begins after the period of free trial unless auto-renew is turned off at least 24 hours before the end of the period of free trial. Account will be charged for renewal within 24-hours prior to the end of the current period,and identify the cost of the renewal. Subscription may be managed and auto-renewal may be turned off by going to Google Play - Subscriptions. Please note: If you cancel a subscription purchased on Google Play, you will not receive a refund for the current billing period, but will continue to receive the subscription content for the remainder of the current billing period, regardless of the cancellation date.The cancellation goes into effect after the current billing period has passed.You may contact the developer to get refund if you need.\n\n\n\n\n");
	}
	/**
	 * Positions other than 0, 1 and 2 leave the three texts as they are.
	 */
	private void refreshTextView(int pos){
		if(pos == 0){
			tv1.setText(getString(R.string.fast_and_stable));
			tv2.setText(getString(R.string.dozens_of_servers));
			tv3.setText(getString(R.string.ensure_stable));
		}else if(pos == 1){
			tv1.setText(getString(R.string.unlimited_flow));
			tv2.setText(getString(R.string.really_unlimited_traffic));
			tv3.setText(getString(R.string.unlimited_connection));
		}else if(pos == 2){
			tv1.setText(getString(R.string.protect_you_privacy));
			tv2.setText(getString(R.string.protect_personal_data));
			tv3.setText(getString(R.string.prevent_data));
		}
	}
	private void setClick(){
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the product id string to PayAPI together with this activity.
				PayAPI.getInstance().doPay(FirstStoreActivity.this,
						"20000_week");
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirstStoreActivity.this.finish();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The modulo keeps the dot index within the page count; the old dot is reset
				// before the new one is highlighted, and then the new index is stored for the next
				// change.
				int selectPos = position % mImgList.size();
				ll_dots_container.getChildAt(previousSelectedPosition).setBackground(
						SDKDrawableUtil.getInstance().getDrawable(FirstStoreActivity.this, "assets/config/img/pdraw/p_hidden_bg.png"));
				ll_dots_container.getChildAt(selectPos).setBackground(
						SDKDrawableUtil.getInstance().getDrawable(FirstStoreActivity.this, "assets/config/img/pdraw/pic_show_bg.png"));
				// 更新上一个页面位置为当前页面位置
				previousSelectedPosition = selectPos;
				// Receives the raw page position, and only positions 0 to 2 change the texts.
				refreshTextView(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void refreshUI() {
		String[] imgStr = {
				"assets/config/img/pdraw/p_ani_logo_1.png",
				"assets/config/img/pdraw/p_ani_logo_2.png",
				"assets/config/img/pdraw/p_ani_logo_3.png" };
		mImgList = new ArrayList<>();
		// Three passes, one per entry in imgStr; each adds one page image and one unselected dot,
		// so the dot count always equals mImgList.size().
		for (int i = 0; i < 3; i++) {
			ImageView view = new ImageView(this);
			view.setImageDrawable(SDKDrawableUtil.getInstance().getDrawable(this, imgStr[i]));
			mImgList.add(view);
			//轮播图下边的小圆点
			ImageView point = new ImageView(this);
			point.setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/pdraw/p_hidden_bg.png"));
			// Each dot is 29 by 8 on the reference layout, with a left gap of 6 and a top gap of
			// 16 on the 667 reference.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth(29), mHeight(8));
			params.setMargins(mWidth(6),height*16/667,0,0);
			ll_dots_container.addView(point,params);
		}
		// Highlights the first dot and resets the stored index so the first page change clears the
		// right dot.
		ll_dots_container.getChildAt(0).setBackground(SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/pdraw/pic_show_bg.png"));
		previousSelectedPosition = 0;

		viewPager.setAdapter(new LoopViewAdapter(mImgList));

		/** 创建子线程实现自动轮播 **/
		new Thread(){
			@Override
			public void run() {
				isRunning = true;
				while (isRunning)
				{
					try
					{
						// Every three seconds it moves to the next page; the move is posted with
						// runOnUiThread because ViewPager must be changed on the UI thread.
						Thread.sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								// Wraps from the last page to the first; with three images, item 2
								// goes to 0.
								if (viewPager.getCurrentItem() == mImgList.size() - 1) {
									viewPager.setCurrentItem(0);
								} else {
									viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
								}
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止自动轮播线程
		isRunning = false;
        // Calls the listener only if one is registered, passing 6.
        if(LocalConstants.pageCloseListener != null){
			LocalConstants.pageCloseListener.closePage(6);
        }
		activity = null;
	}
}
