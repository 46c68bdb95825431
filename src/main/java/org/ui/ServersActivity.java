/*
 * Shows the server list, lets the user pick a server or the smart-connect row, and runs a timed
 * ping round that reloads the list. onCreate builds the views, then showData loads the list from
 * ServerListBiz into a ServerAdapter, shows an ad and wires the clicks. A row pick writes
 * ConnectActivity.curSelectServer and finishes the page, and onDestroy clears that value unless
 * isClickServer was set. The ping round is a chain of delayed messages on the main-looper handler:
 * 1500 ms until pinging starts, then 8000 ms more until the dialog closes and the adapter is
 * rebuilt.
 */
package org.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import java.util.ArrayList;

import org.LocalConstants;
import org.ad.AdSDKApi;
import org.rallazo.ServerAdapter;
import org.norvevia.Common;
import org.norvevia.HomeBiz;
import org.norvevia.ServerBiz;
import org.norvevia.ServerListBiz;
import org.dordabex.Channel;
import org.calrafen.MySSRApi;
import org.ui.dialog.CustomDialog;
import org.ui.dialog.CustomPingDialog;

public class ServersActivity extends BaseActivity{
	private RelativeLayout backLayout;
	private ImageView pingImg;
	private ListView freeListView;
	private CustomPingDialog pingDialog = null;
	private RelativeLayout rlOptimal = null;
	private ImageView ivSmartConnect = null;
	private ScrollView freeListLayout = null;
	/**
	 * Set when a list row leads to a server pick; onDestroy reads it to decide whether to clear
	 * the selected server.
	 */
	boolean isClickServer = false;
	/**
	 * The same list the adapter shows, so click positions index straight into it; initData
	 * replaces it and the adapter together to keep the two in step.
	 */
	private ArrayList<Channel> freeList;
	private ServerAdapter freeListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any Exception or Error during setup closes the page instead of leaving a half-built
		// screen.
		try {
			// Cleared while the page is open; onDestroy sets it back to true.
			LocalConstants.isRefreshPingData = false;
			initView();
			showData();
		}catch (Exception e){
			e.printStackTrace();
			finish();
		}catch (Error err){
			err.printStackTrace();
			finish();
		}
	}

	/**
	 * Order matters here: initData needs the views found in initView, and setClick attaches
	 * listeners to freeListView, pingImg and rlOptimal, which must already exist.
	 */
	private void showData(){
		initData(true);
		refreshPage(false);
		//展示广告
		AdSDKApi.getInstance().showAd(ServersActivity.this, 4);
		setClick();
	}

	private void initView(){

		setContentView(R.layout.app_server_list);
		RelativeLayout top = findViewById(R.id.list_layout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the header below the status bar, with 10 more pixels of gap.
		layoutParams.setMargins(0,getStatusBarHeight() +10,0,0);

		top.setLayoutParams(layoutParams);
		backLayout = findViewById(R.id.back_listview_layout);
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(mWidth(30),mWidth(30));
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Sizes scale from a 375-unit-wide design, so with width 1080 the left margin is 1080 * 17
		// / 375 = 48 after integer division.
		backLayoutParams.setMargins(width * 17 / 375, 0, 0, 0);
		backLayout.setLayoutParams(backLayoutParams);
		ImageView backImg = findViewById(R.id.back_listview);
		RelativeLayout.LayoutParams backImgRla = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
		backImgRla.addRule(RelativeLayout.CENTER_IN_PARENT);
		backImg.setLayoutParams(backImgRla);
		backImg.setImageResource(R.drawable.common_back);
		pingImg = findViewById(R.id.start_ping);
		RelativeLayout.LayoutParams pingLayoutParams = new RelativeLayout.LayoutParams(getWidth(8),getHeight(8));
		pingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pingLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pingLayoutParams.setMargins(0,0, getWidth(5),0);
		pingImg.setLayoutParams(pingLayoutParams);
		pingImg.setImageResource(R.drawable.server_list_refresh_img);

		//标题
		TextView title = findViewById(R.id.title);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(getWidth(60),getHeight(6));
		titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		title.setLayoutParams(titleLayoutParams);
		title.setTextSize(20);
		title.setTextColor(0xFF1B3A59);
		title.setGravity(Gravity.CENTER);

		freeListView = findViewById(R.id.free_list);
		// 330 of 375 units: with width 1080 the list is 950 wide, and the centre gravity leaves
		// equal side gaps.
		LinearLayout.LayoutParams freeListLayoutParams = new LinearLayout.LayoutParams(width * 330 / 375,LL_WP);
		freeListLayoutParams.setMargins(0,mHeight(10),0,0);
		freeListLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		addParams(freeListView,freeListLayoutParams);

		LinearLayout listLayoutBg = findViewById(R.id.list_layout_bg);
		listLayoutBg.setBackgroundColor(0xFFFFFFFF);

		rlOptimal = findViewById(R.id.fast_servers);
		rlOptimal.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams rlOptimalParams = new LinearLayout.LayoutParams(
				width * 330 / 375, width * 50 / 375);
		rlOptimalParams.gravity = Gravity.CENTER_HORIZONTAL;
		rlOptimalParams.setMargins(0,mHeight(12),0,mHeight(12));
		rlOptimal.setLayoutParams(rlOptimalParams);
		rlOptimal.setBackgroundResource(R.drawable.server_list_item);

		//推荐布局文本字体
		TextView rlOptimalText = findViewById(R.id.fast_server_text);
		rlOptimalText.setTextColor(0xFF000000);
		rlOptimalText.setTextSize(16);
		//推荐布局地球图标
		ImageView rlOptimalIv = findViewById(R.id.iv_fast);
		rlOptimalIv.setImageResource(R.drawable.connect_earth_vector_blue);


		ivSmartConnect = findViewById(R.id.fast_server_img);
		// The tick shows LocalConstants.isClickSmartConnect as read at creation, and nothing on
		// this page updates it later.
		if(LocalConstants.isClickSmartConnect){
			ivSmartConnect.setImageResource(R.drawable.server_clicked);
		}else {
			ivSmartConnect.setImageResource(R.drawable.server_not_clicked);
		}

		freeListLayout = fVBI(R.id.free_list_layout);

	}

	/**
	 * Changes only the list container's visibility: true hides it and false shows it; showData
	 * passes false.
	 */
	private void refreshPage(boolean refreshData){


		if(refreshData){
			freeListLayout.setVisibility(View.GONE);
		}else{
			freeListLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reloads the list from ServerListBiz; with true it also clears isRefreshPingData and builds a
	 * fresh adapter. runOnUiThread runs the body at once on the main thread, and onCreate and the
	 * main-looper handler both call from there.
	 */
	private void initData(Boolean isRefreshPage) {
		//初始化数据
		ServerListBiz.getInstance().initData(ServersActivity.this);
		freeList = ServerListBiz.getInstance().getServerList();

		if(isRefreshPage){
			LocalConstants.isRefreshPingData = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						freeListAdapter = new ServerAdapter(ServersActivity.this, freeList);
						freeListView.setAdapter(freeListAdapter);
					}catch (Exception e){
						e.printStackTrace();
						finish();
					}catch (Error err){
						err.printStackTrace();
						finish();
					}
				}
			});
		}
	}

	private void setClick(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// VIP users may take any row; other users may take only rows whose getIsVip() is not 1,
		// and for those rows they are sent to the store. A taken row sets curSelectServer to its
		// host, reports the pick to ServerListBiz, and closes the page.
		freeListView.setOnItemClickListener((adapterView, view, i, l) -> {
			try {
				isClickServer = true;
				Channel ssConfig = freeList.get(i);
				//如果已经是VIP用户，直接跳转连接页面
				if(LocalConstants.isVip){
					//跳转连接页面
					ConnectActivity.curSelectServer = freeList.get(i).getHost();
					ServerListBiz.getInstance().clickServer(freeList,i);
					finish();
				}else{
					//如果是VIP服务器，需要用户先成为VIP才能使用
					if(ssConfig.getIsVip() == 1){
						// No server is chosen: the store opens and this page stays.
						isClickServer = false;
						Intent intent = new Intent(ServersActivity.this, MainStoreActivity.class);
						startActivity(intent);
					}else{//普通用户可以使用免费服务器
						//跳转连接页面
						ConnectActivity.curSelectServer = freeList.get(i).getHost();
						ServerListBiz.getInstance().clickServer(freeList,i);
						finish();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}catch (Error err){
				err.printStackTrace();
				finish();
			}
		});

		pingImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network the ping round does not start and no state changes.
				if(!Common.isNetworkConnected(ServersActivity.this)){
					//没网提示
					CustomDialog.getInstance().showNetError(ServersActivity.this);
					return;
				}
				// While a tunnel is up, the round starts only from the confirm dialog's callback,
				// after stopSSR and the user-disconnect record.
				if(MySSRApi.isConnected()){
					CustomDialog.getInstance().showPingDialog(ServersActivity.this, () -> {
						LocalConstants.isRefreshPingData = true;
						MySSRApi.stopSSR();
						//用户手动断开连接
						HomeBiz.getInstance().userClickDisconnect();
						//开始计算ping等待
						pingDialog = new CustomPingDialog(ServersActivity.this);
						pingDialog.show();
						// Message 10001 starts pinging after 1.5 s, and the handler then queues
						// 10002.
						handler.sendEmptyMessageDelayed(10001, 1500);
					});
				}else{
					LocalConstants.isRefreshPingData = true;
					//开始计算ping等待
					pingDialog = new CustomPingDialog(ServersActivity.this);
					pingDialog.show();
					handler.sendEmptyMessageDelayed(10001, 1500);
				}
			}
		});

		rlOptimal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//跳转连接页面
				ConnectActivity.curSelectServer = "Smart Connect";
				ServerListBiz.getInstance().clickSmart();
				finish();
			}
		});
	}

	/**
	 * Bound to the main looper, so each step runs on the UI thread. The chain is 10001 to ping,
	 * then 10002 eight seconds later to close the dialog and reload, about 9.5 s after the tap in
	 * all.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10001:
					ServerBiz.getInstance().startPing(ServersActivity.this, true);
					handler.sendEmptyMessageDelayed(10002, 8000);
					break;
				case 10002:
					// pingDialog is always assigned before 10001 is queued, and 10002 comes only
					// from 10001, so it is non-null here.
					pingDialog.dismiss();
					//停止计算ping
					LocalConstants.isCalcPing = false;
					// Reloads the list and rebuilds the adapter once the ping round ends.
					initData(true);
					break;
				case 10003:
					showData();
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending ping round dies with the page, its dialog too.
		handler.removeCallbacksAndMessages(null);
		if (pingDialog != null) {
			pingDialog.dismiss();
		}
		// Tells the listener that page 5 has closed.
		if(LocalConstants.pageCloseListener != null){
			LocalConstants.pageCloseListener.closePage(5);
		}
		// The selection is kept only when a row was picked; leaving by the back button, or later
		// after the store path, clears it.
		if(!isClickServer){
			ConnectActivity.curSelectServer = "";
		}
		// Restores the flag cleared in onCreate.
		LocalConstants.isRefreshPingData = true;
	}
}
