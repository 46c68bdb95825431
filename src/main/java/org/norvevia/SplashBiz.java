/*
 * Runs the splash screen. It starts the ad SDK, clears the stored channel choice, and waits on a
 * background thread before opening ConnectActivity and finishing the splash activity. The wait
 * ends with a CLOSE_PAGE message to a main-thread handler; closePageDelay cancels that route and
 * opens the next screen five seconds later instead. refreshUI animates the loading text in the
 * meantime. onDestroy stops the timer, releases the activity and drops the singleton so the next
 * getInstance binds a new activity.
 */
package org.norvevia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import org.LocalConstants;
import org.Logger;
import org.ad.AdSDKApi;
import org.ui.ConnectActivity;

public class SplashBiz {
    private static SplashBiz instance;

    private static final int CLOSE_PAGE = 2;
    private static final int DELAY_CLOSE_PAGE = 3;
    private CountDownTimer cdt;

    private Activity activity;
    /**
     * Counts timer ticks. It is never reset, so a restarted timer keeps showing the second text.
     */
    int tick = 0;
    /**
     * Cleared by closePageDelay so that the timed CLOSE_PAGE message no longer opens the next
     * screen.
     */
    private boolean isClosePage = true;

    /**
     * The activity argument is used only when no instance exists; later calls get the old instance
     * until onDestroy clears it.
     */
    public static SplashBiz getInstance(Activity activity) {
        if (instance == null) {
            instance = new SplashBiz(activity);
        }
        return instance;
    }

    private SplashBiz(Activity activity) {
        this.activity = activity;
    }

    public void initData() {

        AdSDKApi.getInstance().initAd(activity);
        // 初始化信息
        initOtherData();
    }


    /**
     * 初始化信息
     */
    public void initOtherData() {
        Logger.i("initOtherData");
        try {
            // 清除地区缓存
            SharedPreferences sharedPreferences = activity.getSharedPreferences("choose_channerl_data", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            checkAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the 24-hour timer once and starts it; it ticks every 500 ms. Ticks 1 to 9 show
     * loading_1 and later ticks show loading_2, each with tick % 4 + 1 dots. Tick 5 shows
     * loading_1 with two dots; tick 12 shows loading_2 with one.
     */
    public void refreshUI(TextView tvContent) {
        if (null == cdt) {
            cdt = new CountDownTimer(1000 * 60 * 60 * 24, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            tick++;
                            if (tick < 10) {
                                if (tick % 4 == 0) {
                                    tvContent.setText(activity.getString(R.string.loading_1) + " .");
                                } else if (tick % 4 == 1) {
                                    tvContent.setText(activity.getString(R.string.loading_1) + " ..");
                                } else if (tick % 4 == 2) {
                                    tvContent.setText(activity.getString(R.string.loading_1) + " ...");
                                } else if (tick % 4 == 3) {
                                    tvContent.setText(activity.getString(R.string.loading_1) + " ....");
                                }


                            } else {
                                if (tick % 4 == 0) {
                                    tvContent.setText(activity.getString(R.string.loading_2) + " .");
                                } else if (tick % 4 == 1) {
                                    tvContent.setText(activity.getString(R.string.loading_2) + " ..");
                                } else if (tick % 4 == 2) {
                                    tvContent.setText(activity.getString(R.string.loading_2) + " ...");
                                } else if (tick % 4 == 3) {
                                    tvContent.setText(activity.getString(R.string.loading_2) + " ....");
                                }

                            }

                        });
                    }

                }

                @Override
                public void onFinish() {

                }
            };
        }
        cdt.start();
    }


    /**
     * Bound to the main looper so startActivity and finish run on the UI thread even though
     * checkAd posts from a worker. Both cases do nothing once onDestroy has cleared activity.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_PAGE:
                    if (activity != null) {
                        if (isClosePage) {
                            activity.startActivity(new Intent(activity, ConnectActivity.class));
                            activity.finish();
                        }
                    }
                    break;
                // Sent only by closePageDelay and handled whatever isClosePage holds.
                case DELAY_CLOSE_PAGE:
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, ConnectActivity.class));
                        activity.finish();
                    }
                    break;
            }
        }
    };

    /**
     * Sleeps 500 ms per step. A normal user waits 14 steps (7 seconds) and a VIP user 12 steps (6
     * seconds); isVip is read on each step. connectMax is smaller than connectRequest, so the
     * bound of 20 is never the one that stops the loop.
     */
    private void checkAd() {
        new Thread() {
            @Override
            public void run() {
                int connectRequest = 20;
                int connectMax = 14;
                // 计时被打断时从头重新计时
                while (true) {
                    int i = 0;
                    try {
                        while (i < connectRequest) {
                            if (i >= (connectMax - 2) && LocalConstants.isVip) {
                                break;
                            }
                            if (i >= connectMax) {
                                break;
                            }
                            Thread.sleep(500);
                            i++;
                        }
                        mHandler.sendEmptyMessage(CLOSE_PAGE);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }.start();
    }

    /**
     * Takes the place of the timed close: a CLOSE_PAGE arriving afterwards is ignored, and the
     * next screen opens 5 seconds after this call.
     */
    public void closePageDelay() {
        isClosePage = false;
        mHandler.sendEmptyMessageDelayed(DELAY_CLOSE_PAGE, 5000);
    }


    /**
     * Clearing instance as well as activity keeps the singleton from holding the finished activity
     * and lets the next splash create a fresh one.
     */
    public void onDestroy() {
        if (null != cdt) {
            // Stops the day-long loading timer with the page.
            cdt.cancel();
        }
        AdSDKApi.getInstance().onDestroy();
        if (activity != null) {
            activity = null;
        }
        if (null != instance) {
            instance = null;
        }
    }
}
