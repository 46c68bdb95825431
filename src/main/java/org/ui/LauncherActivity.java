/*
 * The splash entry activity. It first initializes FirebaseManager, then closes itself if the
 * launcher started it again on top of an existing task. Otherwise it shows the splash layout with
 * animated text, gives the loading TextView to SplashBiz and starts SplashBiz's data setup. Any
 * failure during this falls back to opening ConnectActivity. The back key is consumed here.
 */
package org.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import org.norvevia.SplashBiz;
import org.galdavo.FirebaseManager;
import org.ui.custom.PathAnimTextView;

public class LauncherActivity extends BaseActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			FirebaseManager.getInstance().init(this);
			// A launcher or main intent arriving when this is not the task root means the app's
			// task already exists, so finishing brings that task back instead of starting a second
			// splash.
			if (!this.isTaskRoot()) {
				Intent intent = this.getIntent();
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action
						.equals(Intent.ACTION_MAIN)) {
					this.finish();
					return;
				}
			}
			initView();
			SplashBiz.getInstance(LauncherActivity.this).initData();
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(this, ConnectActivity.class));
			this.finish();
		} catch (Error e) {
			e.printStackTrace();
			startActivity(new Intent(this, ConnectActivity.class));
			this.finish();
		}
	}

	private void initView() {
		this.setContentView(R.layout.activity_splash);
		PathAnimTextView pathAnimTextView=findViewById(R.id.text1);
		pathAnimTextView.startTextAnim();
		// This id comes from the SweetAlert library's R class, not the app's own.
		TextView loadText=fVBI(cn.pedant.SweetAlert.R.id.loading);
		SplashBiz.getInstance(LauncherActivity.this).refreshUI(loadText);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		try {
			SplashBiz.getInstance(LauncherActivity.this).onDestroy();
			System.gc();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns without calling super, so the default back handling never runs while the splash
		// is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
