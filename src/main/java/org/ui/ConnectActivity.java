/*
 * Runs the main connect screen for a VPN tunnel driven through MySSRApi, with a free-time
 * countdown, video rewards and ads. onCreate builds the views, publishes this activity and its
 * AdCallback in static fields, then wires the taps. A tap on the connect button goes through
 * vpnStartConnect, which checks the network and remaining free time, then posts START_CONNECT or
 * START_AUTO_CONNECT to the main-thread handler. connectServer hands a host, port and password to
 * MySSRApi, and the outcome returns through the callback's connectSucess, connectFail and
 * vpnPermissionNotGranted methods. isConnecting, isAutoConnect and the static host and server
 * fields are the state these paths share.
 */
package org.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.LocalConstants;
import org.Logger;
import org.ad.AdSDKApi;
import org.norvevia.Common;
import org.norvevia.HomeBiz;
import org.norvevia.OnlinController;
import org.norvevia.ServerBiz;
import org.norvevia.ServerListBiz;
import org.norvevia.VideoBiz;
import org.taldevex.AdCallback;
import org.taldevex.OneButtonListener;
import org.taldevex.PageCloseListener;
import org.taldevex.PayListener;
import org.taldevex.TwoButtonListener;
import org.dordabex.Channel;
import org.pay.PayAPI;
import org.calrafen.MySSRApi;
import org.ui.dialog.CustomDialog;
import org.util.SDKDrawableUtil;

public class ConnectActivity extends BaseAppActivity implements PayListener {

    /**
     * Message codes for the handler; each value picks one switch case, and START_AUTO_CONNECT and
     * START_CONNECT are removed from the queue when the user cancels a pending connect.
     */
    private static final int REFRESH_TIME = 4;
    private static final int REFRESH_VIDEO = 7;
    private static final int SHOW_NATIVE = 8;

    private static final int STOP_ANI = 2;
    private static final int STOP_ANI_AUTO = 5;
    private static final int START_CONNECT = 3;
    private static final int START_AUTO_CONNECT = 1;

    /**
     * Created in startRun and cancelled and nulled in cancelTimer, so it is null whenever no
     * countdown is running.
     */
    private Timer mTimer;
    /**
     * Row that offers free time for watching a video; it is hidden for VIP users and when video is
     * not required.
     */
    private RelativeLayout getTimeLayout;

    public ImageView imgVip;
    /**
     * Static so changeConnectImg and the click handler share one button; its background switches
     * between the connect and connected icons.
     */
    public static ImageView btnImg;
    public static RelativeLayout rlConnect;
    /**
     * initChannel compares curSelectServer with lastSelectServer to see whether the chosen server
     * changed while a tunnel is up; connectSucess also writes lastSelectServer.
     */
    public static String curSelectServer = "";
    public static String lastSelectServer = "";
    /**
     * When channelName equals the smart_connect string, connecting takes the automatic path; host
     * is the address that connectServer passes to MySSRApi.configService.
     */
    public static String channelName = "";
    public static String host = "";
    /**
     * Preferences file "full_ad_close"; the callback's onClose stores the time an ad was closed in
     * it.
     */
    private SharedPreferences adCloseSpf = null;
    /**
     * Channel shown and connected; null makes initChannel fall back to a smart-connect placeholder
     * channel.
     */
    private Channel curSelectChannel = null;

    private RelativeLayout relativeLayout;
    /**
     * True from a connect tap until success, failure, cancel or a permission refusal; while it is
     * set, a second tap opens the connecting dialog instead of starting again.
     */
    private boolean isConnecting = false;
    /**
     * Cleared by the permission-refused callback so that the next initChannel skips its refresh
     * once and sets this back to true.
     */
    private boolean isVpnPermissionNotGranted = true;
    private TextView connectState = null;
    private static String curConnectHost = "";
    /**
     * Set when the server list opens; the next permission-refused callback then only clears it
     * instead of resetting the connect state, and onResume clears it as well.
     */
    public boolean toOtherPage = false;

    private FrameLayout admobNativeLayout = null;
    /**
     * index counts timer ticks to choose how many dots follow showText; countDownTimer is non-null
     * only while that animation runs.
     */
    private int index = 0;
    private CountDownTimer countDownTimer = null;
    private String showText = "";

    /**
     * Static handles set in initData; the SHOW_NATIVE case checks mActivity for null before using
     * it.
     */
    public static Activity mActivity;
    public static ConnectActivity mHome;
    /**
     * Set to the current time each time a connect is posted or a smart server is chosen.
     */
    public static long app_startTimeStamp = 0l;
    /**
     * True while the smart-connect path is active; connectFail then calls autoConnect again
     * instead of showing the failure dialog.
     */
    private boolean isAutoConnect = false;

    private TextView tvLeftTime = null;

    public static AdCallback mListener;

    private ImageView vipButton = null;

    /**
     * The first tap on the free-time row shows an explanation dialog; later taps go straight to
     * showVideo.
     */
    private boolean isShowVideoDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Exception or Error raised during setup is printed and swallowed, so a failure part
        // way through leaves the later steps of onCreate undone.
        try {
            // With an update flagged, the update dialog is shown and onCreate returns before any
            // view, listener, timer or handler message is set up.
            if (LocalConstants.isUpdate) {
                CustomDialog.getInstance().appUpdate(ConnectActivity.this);
                return;
            }
            // The server list is loaded from local data only when ss_data is null or empty.
            if (LocalConstants.ss_data == null || LocalConstants.ss_data.equals("")) {
                ServerBiz.getInstance().initLocalServerList(LocalConstants.appContext, true);
            } else {
                Logger.i("已经加载服务器");
            }
            HomeBiz.getInstance().initData(ConnectActivity.this,width);
            // Order matters: initData calls setLeftTime, which needs tvLeftTime from initView, and
            // setClick attaches listeners to views that initView looks up.
            initView();
            initData();
            setClick();
            PayAPI.getInstance().setPayListener(this);
            // Non-VIP users get the countdown timer and a native ad request; startRun also checks
            // isNeedVideo itself.
            if (!LocalConstants.isVip) {
                startRun();
                if (null!=handler){
                    handler.sendEmptyMessage(SHOW_NATIVE);
                }
            } else {
                getTimeLayout.setVisibility(View.GONE);
            }
            // A global hook: whenever another page reports closing with an ad id, this activity
            // shows that ad.
            LocalConstants.pageCloseListener = new PageCloseListener() {
                @Override
                public void closePage(int ad_id) {
                    super.closePage(ad_id);
                    AdSDKApi.getInstance().showAd(ConnectActivity.this, ad_id);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        mActivity = ConnectActivity.this;
        mHome = this;
        // callback is a field initializer, so it already exists when onCreate reaches this point
        // and can be handed out here and to initSSR.
        mListener = callback;
        VideoBiz.getInstance().initData(this);
        setLeftTime();
        adCloseSpf = getSharedPreferences("full_ad_close",
                Activity.MODE_PRIVATE);
        HomeBiz.getInstance().checkNewUser();
        // The same callback goes to the tunnel library, so its connect, fail and disconnect events
        // arrive in the callback methods below.
        MySSRApi.initSSR(this,callback);
        HomeBiz.getInstance().initBroadcastReceiver();
    }

    /**
     * Sizes scale from a 375 by 667 reference layout with integer division; for example, with
     * width 1080 the connect circle is 1080*150/375 = 432 px square, and with height 1334 its top
     * margin is 1334*30/667 = 60 px.
     */
    private void initView() {
        setContentView(R.layout.connect);
        getSupportActionBar().hide();
        // Toggles the global openUdp flag and keeps the checked state in step with it; the button
        // is set to GONE a few lines below.
        final RadioButton button = fVBI(R.id.udp);
        button.setOnClickListener(v -> {
            if (LocalConstants.openUdp) {
                button.setChecked(false);
                LocalConstants.openUdp = false;
            } else {
                button.setChecked(true);
                LocalConstants.openUdp = true;
            }
        });
        imgVip = findViewById(R.id.img_vip);
         vipButton = findViewById(R.id.vip);
        // The drawable is loaded by SDKDrawableUtil from an assets path, not from a resource id.
        vipButton.setBackground(SDKDrawableUtil.getInstance().
                getDrawable(this,"assets/config/img/cdraw/home_vip_img.png"));
        button.setVisibility(View.GONE);
        btnImg = findViewById(R.id.open_click);
        btnImg.setBackground(SDKDrawableUtil.getInstance().
                getDrawable(this,"assets/config/img/cdraw/icon_connect.png"));
        tvLeftTime = fVBI(R.id.user_free_time);
        tvLeftTime.setTextColor(Color.WHITE);
        tvLeftTime.setTextSize(17);
        tvLeftTime.getPaint().setFakeBoldText(true);

        rlConnect = findViewById(R.id.connect_relative);
        LinearLayout.LayoutParams lpConnect = new LinearLayout.LayoutParams(
                width * 150 / 375, width * 150 / 375);
        lpConnect.setMargins(0, height * 30 / 667, 0, 0);
        lpConnect.gravity = Gravity.CENTER_HORIZONTAL;
        rlConnect.setLayoutParams(lpConnect);

        relativeLayout = findViewById(R.id.channel_chose);
        LinearLayout.LayoutParams ltChannel = new LinearLayout.LayoutParams(
                mWidth(280), mHeight(40));
        ltChannel.setMargins(0, height * 30 / 667, 0, 0);
        relativeLayout.setLayoutParams(ltChannel);
        relativeLayout.setBackgroundResource(R.drawable.connect_select_server);

        ImageView imgMore = findViewById(R.id.home_more);
        RelativeLayout.LayoutParams rlMore = new RelativeLayout.LayoutParams(RL_WP,
                RL_WP);
        // The arrow sits at the right edge of the server-choice row, vertically centred, with a
        // right margin of 18/375 of the width.
        rlMore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlMore.addRule(RelativeLayout.CENTER_VERTICAL);
        rlMore.setMargins(0, 0, width * 18 / 375, 0);
        imgMore.setImageResource(R.drawable.common_enter);
        imgMore.setLayoutParams(rlMore);

        getTimeLayout = findViewById(R.id.get_vip_layout);
        LinearLayout.LayoutParams ltGetTime = new LinearLayout.LayoutParams(
                mWidth(280), mHeight(55));
        ltGetTime.setMargins(0, height * 20 / 667, 0, 0);
        getTimeLayout.setLayoutParams(ltGetTime);
        getTimeLayout.setBackgroundResource(R.drawable.connect_get_free_time);
        // initView hides the row only when video is not required; onCreate hides it separately for
        // VIP users.
        if (!LocalConstants.isNeedVideo){
            getTimeLayout.setVisibility(View.GONE);
        }
        ImageView imgVideo = findViewById(R.id.get_vip_img);
        RelativeLayout.LayoutParams rlVideo = new RelativeLayout.LayoutParams(width * 40 / 375, width * 40 / 375);
        rlVideo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlVideo.addRule(RelativeLayout.CENTER_VERTICAL);
        rlVideo.setMargins(mWidth(18), 0, 0, 0);
        imgVideo.setLayoutParams(rlVideo);
        imgVideo.setBackground(SDKDrawableUtil.getInstance().
                getDrawable(this,"assets/config/img/cdraw/home_video_bg.png"));

        TextView tvVideo = findViewById(R.id.get_vip_text);
        LinearLayout.LayoutParams ltVideo = new LinearLayout.LayoutParams(
                LL_WP, LL_WP);

        tvVideo.setText(getString(R.string.get_free_time));
        tvVideo.setLayoutParams(ltVideo);
        tvVideo.setTextColor(Color.WHITE);

        connectState = findViewById(R.id.connect_state);
        LinearLayout.LayoutParams ltState = new LinearLayout.LayoutParams(
                LL_WP, LL_WP);
        ltState.gravity = Gravity.CENTER_HORIZONTAL;
        ltState.setMargins(0, height * 15 / 667, 0, 0);
        connectState.setTextSize(20);
        // The grey 0xff707070 is the idle colour, the same one stopLoadingText applies for
        // tap_to_connect.
        connectState.setTextColor(0xff707070);
        connectState.getPaint().setFakeBoldText(true);
        connectState.setLayoutParams(ltState);
        // Container that the SHOW_NATIVE case fills with ad id 9.
        admobNativeLayout = findViewById(R.id.admob_native_ad);
    }

    private void showVipImg() {
        imgVip.setBackground(SDKDrawableUtil.getInstance().
                getDrawable(this,"assets/config/img/sdraw/vip.png"));
        imgVip.setVisibility(View.VISIBLE);
    }

    /**
     * VIP users and users who need no video just get the row hidden. Otherwise the video plays if
     * it is ready; if not, a loading dialog opens and REFRESH_VIDEO retries once after 3000 ms.
     */
    private void showVideo(){
        if (LocalConstants.isVip||!LocalConstants.isNeedVideo){
            getTimeLayout.setVisibility(View.GONE);
            return;
        }
        if (AdSDKApi.getInstance().checkCanPlay(ConnectActivity.this)) {
            AdSDKApi.getInstance().showVideo(ConnectActivity.this);
        } else {
            CustomDialog.getInstance().showLoadingDialog(mActivity);
            handler.sendEmptyMessageDelayed(REFRESH_VIDEO, 3000);
        }
    }

    private void setClick() {

        vipButton.setOnClickListener(view -> {
            startActivity(new Intent(ConnectActivity.this,MainStoreActivity.class));
        });
        // The China-user branch does not connect: it drops any tunnel, plays the animation, and
        // after 3000 ms STOP_ANI shows the connect-failed dialog.
        btnImg.setOnClickListener(view -> {
            if (LocalConstants.isChinaUser) {
                isConnecting = false;
                vpnDisconnect();
                HomeBiz.getInstance().startAni();
                handler.sendEmptyMessageDelayed(STOP_ANI, 3000);
            } else {
                // When HomeBiz.checkConnectClick returns false, the tap is ignored.
                if (HomeBiz.getInstance().checkConnectClick()) {
                    if (isConnecting) {
                         showConnectingPage();
                    } else {
                        // isConnecting is set before the connected check; the disconnect branch
                        // resets it, and vpnStartConnect sets it again or resets it on an early
                        // return.
                        isConnecting = true;
                        if (MySSRApi.isConnected()) {
                            isConnecting = false;
                            vpnDisconnect();
                        } else {
                            vpnStartConnect();
                        }
                    }
                }
            }

        });
        getTimeLayout.setOnClickListener(view -> {
            if (!isShowVideoDialog){
                isShowVideoDialog = true;
                CustomDialog.getInstance().showVideoDialog(ConnectActivity.this, new OneButtonListener() {
                    @Override
                    public void clickConfirm() {
                        showVideo();
                    }
                });
            } else {
                showVideo();
            }
        });
        // The server list opens with request code 1 and its result is forwarded to MySSRApi in
        // onActivityResult; onResume then runs initChannel to show the server picked there.
        relativeLayout.setOnClickListener(view -> {
            if (HomeBiz.getInstance().checkCommonClick()) {
                toOtherPage = true;
                Intent intent = new Intent(this, ServersActivity.class);
                startActivityForResult(intent,1);
            }
        });
    }

    /**
     * Only the first call creates the timer; a call while the timer runs just replaces showText,
     * so the dots go on with the new text. Trace: the text starts with "."; tick 1 gives index 1
     * and "..", tick 2 gives "...", tick 3 gives index 3 and ".", so every 500 ms the dots cycle
     * through one, two and three.
     */
    private void refreshLoadingText(String text) {
        try {
            showText = text;
            if (countDownTimer == null) {
                index = 0;
                connectState.setTextColor(0xff25f8b9);
                runOnUiThread(() -> connectState.setText(showText + "."));
                // 1000*60*60*24 = 86,400,000 ms still fits in an int; onFinish is empty, so after
                // a day the dots stop changing.
                countDownTimer = new CountDownTimer(1000 * 60 * 60 * 24,
                        500) {
                    @Override
                    public void onTick(long l) {
                        runOnUiThread(() -> {
                            index++;
                            if (index % 3 == 0)
                                connectState.setText(showText + ".");
                            else if (index % 3 == 1)
                                connectState.setText(showText + "..");
                            else if (index % 3 == 2)
                                connectState.setText(showText + "...");
                        });

                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the final text and cancels and nulls the timer so the next refreshLoadingText starts a
     * new animation; for text ids other than connected and tap_to_connect, the current colour
     * stays, for example the green set by refreshLoadingText.
     */
    private void stopLoadingText(int txt) {
        runOnUiThread(() -> {
            if (txt == R.string.connected) {
                connectState.setTextColor(0xff02e5e0);
            } else if (txt == R.string.tap_to_connect) {
                connectState.setTextColor(0xff707070);
            }
            connectState.setText(getString(txt));
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });
    }

    /**
     * Zero or negative remaining time shows "00:00:00"; otherwise VideoBiz formats the text.
     */
    private void setLeftTime() {
        runOnUiThread(() -> {
            if (VideoBiz.getInstance().getLeftTimeLong() <= 0) {
                tvLeftTime.setText("00:00:00");
            } else {
                tvLeftTime.setText(VideoBiz.getInstance().getLeftTime(this));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, including the server list's request code 1, to the tunnel
        // library.
        MySSRApi.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Resets the selection to a smart-connect placeholder with country "default_country" and shows
     * it; the cancel button of the failure dialog calls this.
     */
    private void setAutoConnect() {
        runOnUiThread(() -> {
            channelName = getString(R.string.smart_connect);
            curSelectChannel = null;
            Channel autoConnect = new Channel();
            autoConnect.setCityRodeInfo(getString(R.string.smart_connect));
            autoConnect.setCountryName("default_country");
            HomeBiz.getInstance().showFirst(autoConnect);
        });
    }

    /**
     * Picks the channel to show. With no clicked channel it uses the current one or a placeholder;
     * a clicked item brings its city and host; a smart-connect click brings a placeholder;
     * otherwise it uses the current channel or a placeholder.
     */
    private void initChannel() {
        try {
            if (isVpnPermissionNotGranted) {
                Channel channel = null;
                if (ServerListBiz.getInstance().clickChannel == null) {
                    channelName = getString(R.string.smart_connect);
                    channel = curSelectChannel;
                    if (channel == null) {
                        channel = new Channel();
                        channel.setCityRodeInfo(getString(R.string.smart_connect));
                        channel.setCountryName("default_country");
                    }
                } else {
                    // connectSucess clears isClickItem and isClickSmart, so a server picked in the
                    // list wins here until a connect succeeds.
                    if (ServerListBiz.getInstance().isClickItem) {
                        channel = ServerListBiz.getInstance().clickChannel;
                        channelName = channel.getCityRodeInfo();
                        host = channel.getHost();
                    } else if (ServerListBiz.getInstance().isClickSmart) {
                        channelName = getString(R.string.smart_connect);
                        channel = new Channel();
                        channel.setCityRodeInfo(getString(R.string.smart_connect));
                        channel.setCountryName("default_country");
                    } else {
                        channel = curSelectChannel;
                        if (channel == null) {
                            channel = new Channel();
                            channel.setCityRodeInfo(getString(R.string.smart_connect));
                            channel.setCountryName("default_country");
                        }
                    }
                }
                HomeBiz.getInstance().showFirst(channel);
                setLeftTime();
                // While a connect is in progress, the button image, the state text and the server
                // check are left alone.
                if (!isConnecting) {
                    if (MySSRApi.isConnected()) {
                        changeConnectImg(true);
                        stopLoadingText(R.string.connected);
                    } else {
                        changeConnectImg(false);
                        stopLoadingText(R.string.tap_to_connect);
                    }
                    // Example: last "" and current "A" sets last to "A" and stops a running
                    // tunnel; a later resume with current "A" does nothing; current "B" sets last
                    // to "B" and stops the tunnel again.
                    if ("".equals(lastSelectServer)) {
                        if (!"".equals(curSelectServer)) {
                            lastSelectServer = curSelectServer;
                            if (MySSRApi.isConnected()) {
                                HomeBiz.getInstance().userClickDisconnect();
                                MySSRApi.stopSSR();
                                isConnecting = false;
                                changeConnectImg(false);
                                stopLoadingText(R.string.tap_to_connect);
                                HomeBiz.getInstance().stopAnim();
                            }
                        }
                    } else {
                        if (!"".equals(curSelectServer)) {
                            if (!lastSelectServer.equals(curSelectServer)) {
                                lastSelectServer = curSelectServer;
                                if (MySSRApi.isConnected()) {
                                    HomeBiz.getInstance().userClickDisconnect();
                                    MySSRApi.stopSSR();
                                    isConnecting = false;
                                    changeConnectImg(false);
                                    stopLoadingText(R.string.tap_to_connect);
                                    HomeBiz.getInstance().stopAnim();
                                }
                            }
                        }
                    }
                }
            } else {
                // A preceding permission refusal makes this resume skip the refresh and re-arm the
                // flag for next time.
                isVpnPermissionNotGranted = true;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private void connectServer() {
        // firstConnect runs before the host check, so it runs even when the connect ends up
        // failing.
        HomeBiz.getInstance().firstConnect(this);
        try {
            Logger.i("CommonLog----------------"+"->" + "host" + host);
            // An empty or null host ends the attempt with the failure UI and the failure dialog.
            if (null == host || "".equals(host)) {
                HomeBiz.getInstance().stopAnim();
                connectError();
                showConnectFailDialog();
            } else {
                // One random index chooses both port and password, so the two stay paired; for
                // example, with three ports num is 0, 1 or 2. An empty list or a non-numeric port
                // throws, and the catch below prints the exception.
                int num = new Random().nextInt(LocalConstants.port.length());
                String port = LocalConstants.port.getString(num);
                String password = LocalConstants.password.getString(num);
                MySSRApi.configService(this,host,Integer.valueOf(port),password,LocalConstants.method);
                MySSRApi.startSSR(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's confirm button cancels the attempt that is in progress.
     */
    private void showConnectingPage() {
        CustomDialog.getInstance().showConnectDialog(ConnectActivity.this, new OneButtonListener() {
            @Override
            public void clickConfirm() {
                isConnecting = false;
                // A connect still waiting to start is dropped too, and a late failure of the
                // cancelled smart connect tries no other server.
                isAutoConnect = false;
                handler.removeMessages(START_AUTO_CONNECT);
                handler.removeMessages(START_CONNECT);
                HomeBiz.getInstance().userClickDisconnect();
                // false means no ad is shown, unlike the user-disconnect path.
                stopConnect(false);
            }
        });
    }

    /**
     * A user disconnect shows ad 8 through stopConnect(true); on smart connect it also drops the
     * current channel and reruns initChannel so the placeholder appears again.
     */
    private void vpnDisconnect() {
        HomeBiz.getInstance().userClickDisconnect();
        stopConnect(true);
        if (getString(R.string.smart_connect).equals(channelName)) {
            curSelectChannel = null;
            initChannel();
        }
    }

    private void vpnStartConnect() {
        // With no network, the error dialog opens and isConnecting is reset so the next tap can
        // try again.
        if (!Common.isNetworkConnected(this)) {
            isConnecting = false;
            CustomDialog.getInstance().showNetError(ConnectActivity.this);
            return;
        }
        // A non-VIP user who needs video and has no time left gets a dialog whose confirm button
        // opens the video flow.
        if (!LocalConstants.isVip&&LocalConstants.isNeedVideo) {
            if (VideoBiz.getInstance().getLeftTimeLong()<=0){
                isConnecting = false;
                CustomDialog.getInstance().showNoTimeDialog(this, new OneButtonListener() {
                    @Override
                    public void clickConfirm() {
                        showVideo();
                    }
                });
                return;
            }
        }
        isConnecting = true;
        changeConnectImg(false);
        HomeBiz.getInstance().userClickConnect();
        HomeBiz.getInstance().startAni();
        // On the smart path the first connect waits 2000 ms and sets the global isConnected flag,
        // so later smart connects wait 1000 ms.
        if (getString(R.string.smart_connect).equals(channelName)) {
            isAutoConnect = true;
            ServerBiz.getInstance().resetSmartConnect();
            refreshLoadingText(getString(R.string.start_connecting));
            if (!LocalConstants.isConnected) {
                LocalConstants.isConnected = true;
                handler.sendEmptyMessageDelayed(START_AUTO_CONNECT,2000);
            } else {
                handler.sendEmptyMessageDelayed(START_AUTO_CONNECT,1000);
            }
        } else {
            isAutoConnect = false;
            // For a chosen server, host was already set by initChannel from the clicked item; only
            // the channel is recorded here.
            curSelectChannel = ServerListBiz.getInstance().clickChannel;
            refreshLoadingText(getString(R.string.start_connecting));
            app_startTimeStamp = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(START_CONNECT, 1000);
        }
    }

    /**
     * Asks ServerBiz for a smart-connect channel. connectFail calls this again while isAutoConnect
     * is set, so each failure retries until getSmartConnect returns null, which ends with the
     * failure dialog.
     */
    private void autoConnect() {
        try {
            Channel channel = ServerBiz.getInstance().getSmartConnect();
            if (channel == null) {
                connectError();
                showConnectFailDialog();
            } else {
                curSelectChannel = channel;
                host = curSelectChannel.getHost();
                app_startTimeStamp = System.currentTimeMillis();
                handler.sendEmptyMessage(START_CONNECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the flags, the state text, the animation and the button to the idle state without
     * showing a dialog.
     */
    private void connectError() {
        isConnecting = false;
        MySSRApi.isConnect = false;
        stopLoadingText(R.string.tap_to_connect);
        HomeBiz.getInstance().stopAnim();
        changeConnectImg(false);
    }

    /**
     * Stops the tunnel and resets the button and animation; only isStop true shows ad 8.
     */
    private void stopConnect(boolean isStop) {
        changeConnectImg(false);
        HomeBiz.getInstance().stopAnim();
        MySSRApi.stopSSR();
        if (isStop) {
            AdSDKApi.getInstance().showAd(this,8);
        }
    }

    /**
     * Posted to the UI thread so that the callback paths can call it as well.
     */
    private void changeConnectImg(final boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    btnImg.setBackground(SDKDrawableUtil.getInstance().
                            getDrawable(ConnectActivity.this,"assets/config/img/cdraw/icon_connected.png"));
                } else {
                    btnImg.setBackground(SDKDrawableUtil.getInstance().
                            getDrawable(ConnectActivity.this,"assets/config/img/cdraw/icon_connect.png"));
                }
            }
        });
    }

    /**
     * Confirm opens the server list with request code 1; cancel switches the selection to smart
     * connect.
     */
    private void showConnectFailDialog() {
        CustomDialog.getInstance().showConnectFailDialog(ConnectActivity.this,new TwoButtonListener() {
            @Override
            public void clickConfirm() {
                Intent intent = new Intent(ConnectActivity.this,ServersActivity.class);
                startActivityForResult(intent,1);
            }

            @Override
            public void clickCancel() {
                setAutoConnect();
            }
        });
    }

    private AdCallback callback = new AdCallback() {
        @Override
        public void vpnPermissionNotGranted() {
            try {
                if (toOtherPage) {
                    toOtherPage = false;
                } else {
                    if (isConnecting) {
                        isConnecting = false;
                        isVpnPermissionNotGranted = false;
                        stopLoadingText(R.string.tap_to_connect);
                        HomeBiz.getInstance().stopAnim();
                        if (getString(R.string.smart_connect).equals(channelName)) {
                            curSelectChannel = null;
                        }
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
            catch (Error e) {
                e.printStackTrace();
            }
        }



        @Override
        public void vpnStartSucess() {
        }

        @Override
        public void connectSucess() {
            try {
                // curConnectHost keeps the host for later reports from connectFail, and
                // lastSelectServer is set to the same host.
                curConnectHost = host;
                lastSelectServer = host;
                // Clearing the picker flags makes initChannel fall back to curSelectChannel on
                // later resumes.
                if (ServerListBiz.getInstance().isClickSmart) {
                    ServerListBiz.getInstance().isClickSmart = false;
                }
                if (ServerListBiz.getInstance().isClickItem) {
                    ServerListBiz.getInstance().isClickItem = false;
                }
                isConnecting = false;
                stopLoadingText(R.string.connected);
                changeConnectImg(true);
                HomeBiz.getInstance().stopAnim();
                HomeBiz.getInstance().showFirst(curSelectChannel);
                HomeBiz.getInstance().vpnConnectSuccess(ConnectActivity.this,curSelectChannel);
            }  catch (Exception e) {
                e.printStackTrace();
            }
            catch (Error e) {
                e.printStackTrace();
            }
        }

        @Override
        public void disconnect() {
            try {
                // Only the state text is reset here; the button image is not changed.
                stopLoadingText(R.string.tap_to_connect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            catch (Error e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose() {
            SharedPreferences.Editor editor = adCloseSpf.edit();
            editor.putLong(
                    "ad_close_time", System.currentTimeMillis());
            // commit writes the close time synchronously before returning.
            editor.commit();
        }

        @Override
        public void onVideoSuccess() {
            // Adds the configured video reward time, then restarts the countdown and refreshes the
            // display.
            VideoBiz.getInstance()
                    .addTime(OnlinController
                            .getInstance()
                            .getMoudle(ConnectActivity.this)
                            .getAll_video_time());
            startRun();
            setLeftTime();
        }

        @Override
        public void onVideoSkip() {

        }

        // Ad-side payment success; the PayListener version below also shows the VIP badge.
        @Override
        public void onPaySuccess() {
            try {
                LocalConstants.isVip = true;
                getTimeLayout.setVisibility(View.GONE);
            }  catch (Exception e) {
                e.printStackTrace();
            }
            catch (Error e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connectFail() {
            try {
                // Reports curConnectHost, which only connectSucess sets.
                HomeBiz.getInstance().vpnConnectFail(curConnectHost);
                if (isAutoConnect) {
                    autoConnect();
                } else {
                    MySSRApi.isConnect = false;
                    isConnecting = false;
                    stopLoadingText(R.string.tap_to_connect);
                    HomeBiz.getInstance().stopAnim();
                    changeConnectImg(false);
                    showConnectFailDialog();
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
            catch (Error e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PayAPI.getInstance().onResume();
            MySSRApi.onResume();
            toOtherPage = false;
            // toOtherPage is cleared before initChannel refreshes the selection and the button for
            // the current tunnel state.
            initChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            MySSRApi.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            MySSRApi.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // The free-time countdown stops with the page.
            cancelTimer();
            HomeBiz.getInstance().onDestroy();
            // Stops the tunnel before the library's own onDestroy and the payment cleanup.
            MySSRApi.stopSSR();
            MySSRApi.onDestroy(this);
            PayAPI.getInstance().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so each case can touch views directly, and the Timer thread can
     * post REFRESH_TIME here.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_AUTO_CONNECT:
                    autoConnect();
                    break;
                // Reached only from the China-user tap branch, 3000 ms after that tap.
                case STOP_ANI:
                    HomeBiz.getInstance().stopAnim();
                    CustomDialog.getInstance().showConnectFailDialog(ConnectActivity.this, new TwoButtonListener() {
                        @Override
                        public void clickConfirm() {
                            startActivityForResult(new Intent(ConnectActivity.this,ServersActivity.class),1);
                        }

                        @Override
                        public void clickCancel() {
                            setAutoConnect();
                        }
                    });
                    break;
                case START_CONNECT:
                    connectServer();
                    break;
                // Runs once per second while the countdown is active; at zero or below it stops
                // the tunnel without an ad, and the timer keeps ticking.
                case REFRESH_TIME:
                    VideoBiz.getInstance().computeTime();
                    setLeftTime();
                    if (VideoBiz.getInstance().getLeftTimeLong()<=0) {
                        stopConnect(false);
                    }
                    break;
                case STOP_ANI_AUTO:
                    HomeBiz.getInstance().stopAnim();
                    break;
                // The single retry from showVideo. If the video is still not ready and the
                // remaining time is below the threshold, for example 120 against 300, the no-load
                // time is granted and the countdown restarts; with 600 against 300 the not-ready
                // dialog opens instead.
                case REFRESH_VIDEO:
                    CustomDialog.getInstance().closeLoadingDialog();
                    if (AdSDKApi.getInstance().checkCanPlay(ConnectActivity.this))
                        AdSDKApi.getInstance().showVideo(ConnectActivity.this);
                    else {
                        if (VideoBiz.getInstance().getLeftTimeLong()<OnlinController
                                .getInstance().getMoudle(ConnectActivity.this).getSurplus_threshold_time()){
                            CustomDialog.getInstance().showVideoFailAddTimeDialog(ConnectActivity.this);
                            VideoBiz.getInstance()
                                    .addTime(OnlinController
                                            .getInstance()
                                            .getMoudle(ConnectActivity.this)
                                            .getNo_loaded_time());
                            startRun();
                            setLeftTime();
                        } else {
                            CustomDialog.getInstance().showVideoNotReadyDialog(ConnectActivity.this);
                        }
                    }
                    break;
                // Native ad id 9 goes into the container found in initView.
                case SHOW_NATIVE:
                    if(null!=mActivity) {
                        AdSDKApi.getInstance().showNativeAd(mActivity, 9, admobNativeLayout);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing, so this activity and its
        // tunnel stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startRun() {
        // Only non-VIP users who need video get a countdown; anyone else just has a running timer
        // cancelled.
        if (!LocalConstants.isVip&&LocalConstants.isNeedVideo) {
            cancelTimer();
            // A cancelled Timer cannot be scheduled again, so cancelTimer nulls the field and a
            // fresh Timer is built here.
            if (mTimer == null) {
                mTimer = new Timer();
            }
            TimerTask task = new TimerTask() {
                public void run() {
                    // Each tick checks the flags again, so becoming VIP or no longer needing video
                    // stops the timer from its own thread.
                    if (LocalConstants.isVip||!LocalConstants.isNeedVideo){
                        cancelTimer();
                    } else {
                        Message msg = Message.obtain();
                        msg.what = REFRESH_TIME;
                        handler.sendMessage(msg);
                    }
                }
            };
            // Delay 0 and period 1000 ms, so the first REFRESH_TIME is posted at once.
            mTimer.schedule(task, 0, 1000);
        } else {
            cancelTimer();
        }
    }

    /**
     * Any failure while cancelling is swallowed; the field is nulled only after cancel returns.
     */
    public void cancelTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {

        } catch (Error error) {

        }
    }

    @Override
    public void onPaySuccess(String s, String s1) {
        try {
            LocalConstants.isVip = true;
            showVipImg();
            getTimeLayout.setVisibility(View.GONE);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayFailed(int i) {

    }
}
