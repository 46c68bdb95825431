/*
 * A base activity that reads the display size once in onCreate and requests a fullscreen layout
 * with a light status bar. Subclasses size their views through helpers built on the stored width
 * and height: percentages of the screen, or scaling against a 375 by 667 reference layout. It also
 * offers the status bar height, asset drawables from SDKDrawableUtil and a generic findViewById.
 */
package org.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.util.SDKDrawableUtil;

public class BaseActivity extends Activity {
	/** 屏幕参数 **/
	protected int width = 0;
	protected int height = 0;
	protected int LL_WP = ViewGroup.LayoutParams.WRAP_CONTENT;
	protected int LL_MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected int RL_WP = ViewGroup.LayoutParams.WRAP_CONTENT;
	protected int RL_MP = ViewGroup.LayoutParams.MATCH_PARENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If any step fails, width and height stay 0, and every scaling helper then returns 0.
		try {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			//全屏布局并使用浅色状态栏
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			width = outMetrics.widthPixels;
			height = outMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
	}

	/** 传入屏幕百分比计算高度 **/
	protected int getHeight(int percent) {
		// Multiplies before dividing so integer truncation happens only once; height 1920 at 50
		// percent gives 960.
		return height * percent / 100;
	}
	/** 传入屏幕百分比计算宽度 **/
	protected int getWidth(int percent) {
		return width * percent / 100;
	}

	/** 获取状态栏高度 **/
	protected int getStatusBarHeight() {
		int result = 0;
		try {
			// Looks up the platform dimension by name; an identifier of 0 means it was not found,
			// and the method returns 0.
			int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/** 传入px获取适配宽度 **/
	protected int mWidth(int pixel) {
		// Scales against a 375-wide reference; width 1080 and pixel 53 give 57240 / 375 = 152
		// after truncation.
		return width * pixel / 375;
	}

	/** 传入px获取适配高度 **/
	protected int mHeight(int pixel) {
		// Scales against a 667-high reference; height 1920 and pixel 10 give 19200 / 667 = 28
		// after truncation.
		return height * pixel / 667;
	}

	protected Drawable getImageDrawable(String fileName) {
		return SDKDrawableUtil.getInstance().getDrawable(this, fileName);
	}
	/** 参数赋值操作 **/
	protected void addParams(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
	}

	/**
	 * The unchecked cast means a wrong T fails with ClassCastException at the caller's assignment;
	 * a missing id yields null.
	 */
	@SuppressWarnings("unchecked") public <T extends View> T fVBI(int id) {
		return (T) findViewById(id);
	}
}
