/*
 * Runs the home screen's logic. A single shared instance stores the activity and screen width
 * passed to initData. Its other methods use them to choose between an ad and a one-time
 * recommendation screen on start, register and release a broadcast receiver, size and fill the
 * selected channel's flag, route text and ping views, and show or dismiss a connecting dialog.
 * initData must run before any method that uses the stored activity. Two flags debounce taps for
 * one second each, and several SharedPreferences files record one-way "has happened" flags.
 */
package org.norvevia;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.vpn.secure.fast.R;

import java.util.Random;

import org.LocalConstants;
import org.Logger;
import org.ad.AdSDKApi;
import org.dordabex.Channel;
import org.ixranix.MyDataReceiver;
import org.calrafen.MySSRApi;
import org.ui.RecommendActivity;
import org.ui.SuccessActivity;
import org.util.SDKDrawableUtil;

public class HomeBiz {
    //表示当前的连接状态,默认是初始化未连接过的状态
    public static int connectState = -1;
    //首页
    private static HomeBiz instance;
    //上下文
    private Activity activity = null;
    //屏幕分辨率的宽度
    private int width;
    //广播接收器
    private MyDataReceiver myBroadcastReceiver = null;
    //联网动画
    private XProgressDialog progress = null;

    //连接按钮,短时间只允许用户连接一次
    private boolean connectClick = false;
    //通用防抖动开关
    private boolean commonClick = false;
    private Handler handler = new Handler();

    String textStart="";
    String textFinish="";
    String textError="";

    private HomeBiz() {
    }

    /**
     * Created lazily, so every caller shares one activity, one width and one set of debounce
     * flags.
     */
    public static HomeBiz getInstance() {
        if (instance == null) {
            instance = new HomeBiz();
        }
        return instance;
    }


    /**
     * 数据初始化
     *
     * @param activity
     * @param width
     */
    public void initData(Activity activity, int width) {
        // Each call replaces the stored activity, so later methods act on whichever activity
        // called most recently.
        this.activity = activity;
        this.width = width;
    }

    /**
     * 首次打开应用时显示开屏广告.
     * 否则如果推荐墙还未显示过,显示推荐墙,不然显示开屏广告.
     */
    public void checkNewUser() {
        //首次打开应用,显示开屏广告
        if (LocalConstants.isFirstOpenApp) {
            AdSDKApi.getInstance().showAd(activity, 1);
        } else {
            // checkCanShowPushOffer returns true only once, because it stores its flag on that
            // call, so the recommendation screen appears on one later start and the ad is shown
            // after that.
            if (PushOfferBiz.getInstance().checkCanShowPushOffer(activity)) {
                // The start time is recorded before the recommendation screen launches.
                VideoBiz.getInstance().addStartTime(activity);
                activity.startActivity(new Intent(activity, RecommendActivity.class));
            } else {
                AdSDKApi.getInstance().showAd(activity, 1);
            }
        }
    }


    /**
     * 初始化广播
     */
    public void initBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver.
        filter.addAction("bai.DataReceiver");
        myBroadcastReceiver = new MyDataReceiver();
        // Each call replaces the field, so onDestroy can unregister only the most recently
        // registered receiver.
        activity.registerReceiver(myBroadcastReceiver, filter);
    }

    /**
     * APP 退出时释放广播
     */
    public void onDestroy() {
        // The guard lets onDestroy run even if initBroadcastReceiver never did.
        if (null != myBroadcastReceiver) {
            activity.unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * 用户点击连接按钮
     */
    public void userClickConnect() {
        // Only the shared static state changes here; this method starts no connection work.
        connectState = 1;
    }

    /**
     * 用户点击断开按钮
     */
    public void userClickDisconnect() {
        connectState = 0;
    }

    /**
     * vpn连接失败
     */
    public void vpnConnectFail(String errorStr) {
        //停止SSR
        MySSRApi.stopSSR();
    }

    /**
     * Accepts the first tap and rejects any tap in the next second. For example, taps at 0 s, 0.5
     * s and 1.2 s give true, false, true.
     */
    public boolean checkConnectClick() {
        if (connectClick) {
            return false;
        }
        connectClick = true;
        // Each accepted tap starts a new thread that sleeps 1000 ms and then clears the flag, so
        // the caller is never blocked.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    connectClick = false;
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();
        return true;
    }

    /**
     * Same one-second debounce as checkConnectClick, but for general buttons, using its own flag.
     */
    public boolean checkCommonClick() {
        if (commonClick) {
            return false;
        }
        commonClick = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    commonClick = false;
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();
        return true;
    }

    /**
     * 在首页显示所选线路的国家图片、线路信息和延迟
     *
     * @param channel
     */
    public void showFirst(Channel channel) {
        // runOnUiThread runs the Runnable at once only when called on the UI thread. From any
        // other thread it runs later, outside this try, so exceptions inside it are caught here
        // only in the first case.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /************国家图片*********************/
                    //注意要根据屏幕适配来着
                    ImageView imageView = activity.findViewById(R.id.svn_coutry_img);
                    // The icon is 25/375 of the screen width, square, with 18/375 side margins.
                    // For a width of 1080 that gives 1080*25/375 = 72 px and 1080*18/375 = 51 px,
                    // because integer division truncates 51.84.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * 25 / 375, width * 25 / 375);
                    layoutParams.setMargins(width * 18 / 375, 0, width * 18 / 375, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageView.setLayoutParams(layoutParams);
                    /**************国家和地区*********************/
                    if (channel.getCountryName().equals("default_country")) {
                        imageView.setImageResource(R.drawable.connect_earth_vector);
                    } else {
                        imageView.setImageDrawable(SDKDrawableUtil.getInstance().
                                getDrawable(activity, "assets/config/img/ndraw/" + channel.getCountryName() + ".png"));
                    }
                    /***************房间信息*******************/
                    TextView coutry_info = activity.findViewById(R.id.svn_coutry_info);
                    coutry_info.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The info text is 100/375 of the screen wide (288 px at 1080) and centred,
                    // and its height wraps the text.
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width * 100 / 375, ViewGroup.LayoutParams.WRAP_CONTENT);
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    coutry_info.setLayoutParams(relativeParams);
                    // A TextView has to be selected for marquee scrolling to run.
                    coutry_info.setSelected(true);
                    coutry_info.setText(channel.getCityRodeInfo());
                    /**************延迟时间处理***********************/
                    String time = channel.getDelayTime();
                    TextView txtPing = activity.findViewById(R.id.select_country_ping);
                    // A null or empty delay hides the ping view entirely, so getPing is never
                    // called for it.
                    if (null == time || "".equals(time)) {
                        txtPing.setVisibility(View.GONE);
                    } else {
                        txtPing.setVisibility(View.VISIBLE);
                        //计算速度之后更改颜色
                        int ping = getPing(channel);
                        // Colour bands: 150 or less is green, 151–499 orange, 500 and up red. A
                        // value of 1000 or more is also shown as "--", so it appears as red "--",
                        // while 320 appears as orange "320ms".
                        if (ping <= 150) {
                            txtPing.setTextColor(Color.parseColor("#03BF16"));
                        } else if (ping > 150 && ping < 500) {
                            txtPing.setTextColor(Color.parseColor("#F59A23"));
                        } else {
                            txtPing.setTextColor(Color.parseColor("#D90030"));
                        }
                        if (ping >= 1000) {
                            txtPing.setText("--");
                        } else {
                            txtPing.setText(ping + "ms");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }


    /**
     * Reads the number before "ms", or the whole string if there is no "ms". When isCalcPing is
     * false, the number is multiplied by the channel rate and truncated. For example, "80ms" with
     * rate 1.5 gives 120, and with isCalcPing true it gives 80.
     */
    public int getPing(Channel channel) {
        try {
            if (channel.getDelayTime().contains("ms")) {
                String times[] = channel.getDelayTime().split("ms");
                if (!LocalConstants.isCalcPing) {
                    return (int) (Integer.parseInt(times[0]) * channel.getRate());
                } else {
                    return Integer.parseInt(times[0]);
                }
            } else {
                if (!LocalConstants.isCalcPing) {
                    return (int) (Integer.parseInt(channel.getDelayTime()) * channel.getRate());
                } else {
                    return Integer.parseInt(channel.getDelayTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If anything above throws, such as a null or non-numeric delay, the result is a random
        // 100–199, so the caller always gets a number.
        return new Random().nextInt(100) + 100;
    }

    /**
     * The activity passed in is used, not the stored one; the success screen gets the country name
     * and route text as extras.
     */
    public void vpnConnectSuccess(Activity activity,Channel channel){
        Intent intent = new Intent(activity, SuccessActivity.class);
        intent.putExtra("CountryName",channel.getCountryName());
        intent.putExtra("CityRodeInfo",channel.getCityRodeInfo());
        activity.startActivity(intent);
    }
    /**
     * 更新第一次连接状态
     *
     * @param activity
     */
    public void firstConnect(Activity activity) {
        // One-way flag: the first call stores true and later calls change nothing; the flag is
        // read here only for that guard.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("first_connect_file", Activity.MODE_PRIVATE);
        boolean firstConnect = sharedPreferences.getBoolean("first_connect_key", false);
        if (!firstConnect) {
            sharedPreferences.edit().putBoolean("first_connect_key", true).commit();
        }
    }

    /**
     * 更新第一次点击连接状态
     *
     * @param activity
     * @param isOpen
     */
    public void firstConnectState(Activity activity, boolean isOpen) {
        // Uses its own file and key, separate from firstConnect, with the same one-way true write;
        // isOpen does not affect what is stored.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("first_connect_state_file",
                Activity.MODE_PRIVATE);
        boolean firstConnectState = sharedPreferences.getBoolean("first_connect_state_key", false);
        if (!firstConnectState) {//第一次，设置为true
            sharedPreferences.edit().putBoolean("first_connect_state_key", true).commit();
        }
    }

    /**
     * 记录左侧栏已打开
     *
     * @param activity
     */
    public void setOpenLeft(Activity activity) {
        // isOpenLeft reads the same file and key, and returns false until this has run once.
        activity.getSharedPreferences("is_open_left_file", Activity.MODE_PRIVATE)
                .edit()
                .putBoolean("is_open_left_key", true)
                .commit();
    }

    /**
     * 左侧栏是否打开过
     *
     * @param activity
     */
    public boolean isOpenLeft(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("is_open_left_file",
                Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_open_left_key", false);
    }

    /**
     * 联网动画显示
     */
    public void startAni() {
        // Each call creates a new dialog. Calling it twice without stopAnim loses the earlier
        // reference, so stopAnim dismisses only the latest dialog.
        progress = new XProgressDialog(activity, activity.getString(R.string.start_connecting), 2);
        progress.show();
    }

    /**
     * 停止联网动画
     */
    public void stopAnim() {
        if (null != progress) {
            progress.dismiss();
            // Clearing the field lets stopAnim be called again, or before startAni, without
            // effect.
            progress = null;
        }
    }

    public void closeLeftView(DrawerLayout drawerLayout) {
        if (null != drawerLayout) {
            // Closes the left drawer with animation; a null drawer is ignored.
            drawerLayout.closeDrawer(Gravity.LEFT, true);
        }
    }

}
