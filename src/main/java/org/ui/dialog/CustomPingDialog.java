/*
 * Shows a waiting message whose trailing dots cycle every half second until the dialog is
 * dismissed. Its layout is built in code when show runs, after super.show. A CountDownTimer then
 * rewrites the text on each tick, and dismiss cancels that timer. The text view, tick counter and
 * timer are shared between the tick callback and dismiss. The message comes either from the
 * testing string or from the constructor argument.
 */
package org.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import org.norvevia.Common;

public class CustomPingDialog extends Dialog {

    /**
     * Rebuilt by initView on every show and rewritten by the timer; it stays empty until the first
     * tick sets its text.
     */
    private TextView tvContent = null;
    private CountDownTimer countDownTimer = null;

    private String content = "";

    /**
     * Tick counter that picks how many dots to show; it is never reset, so a reshown dialog
     * continues the cycle from where it stopped.
     */
    int index = 0;

    private Context mContext = null;

    public CustomPingDialog(Context context) {
        super(context, R.style.OtherThemeActivity);
        mContext = context;
        content = context.getString(R.string.testing);
    }

    public CustomPingDialog(Context context, String content) {
        super(context, R.style.OtherThemeActivity);
        mContext = context;
        this.content = content;
    }


    @Override
    public void show() {
        super.show();
        // Layout and animation run after super.show; any Exception or Error they raise is only
        // printed, which leaves the dialog shown with whatever content was built.
        try {
            initView();
            startLoading();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the timer so it no longer ticks against a dismissed dialog's view; clearing the
        // field lets the next show start a fresh timer.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initView() {
        DisplayMetrics dm = Common.getDisplayMetrics(mContext);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        LinearLayout llBg = new LinearLayout(mContext);
        llBg.setGravity(Gravity.CENTER);
        llBg.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llLayout.gravity = Gravity.CENTER;
        llBg.setLayoutParams(llLayout);

        LinearLayout llContentBg = new LinearLayout(mContext);
        llContentBg.setOrientation(LinearLayout.VERTICAL);
        llContentBg.setGravity(Gravity.CENTER);

        // The message box takes four fifths of the screen width and a tenth of its height, so a
        // 1080 by 1920 display gives 864 by 192 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(4 * width / 5, height/10);
        layoutParams.gravity = Gravity.CENTER;
        llContentBg.setLayoutParams(layoutParams);
        llContentBg.setBackgroundResource(R.drawable.connect_get_free_time);

        tvContent = new TextView(mContext);
        tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
        tvContent.setTextColor(Color.WHITE);
        tvContent.setTextSize(16f);
        LinearLayout.LayoutParams svLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        svLayout.gravity = Gravity.CENTER_HORIZONTAL;
        tvContent.setLayoutParams(svLayout);

        llContentBg.addView(tvContent);

        llBg.addView(llContentBg);

        setContentView(llBg);

    }

    /**
     * Each call cancels the previous timer before it replaces it. The tick handler casts mContext
     * to Activity, so this dialog must be built with an Activity context.
     */
    private void startLoading() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // Cycles the trailing dots every half second for up to a day
        countDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 500) {
            @Override
            public void onTick(long l) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        index++;
                        // index rises before the check, so the first tick shows two dots, then
                        // three, then one, repeating. Within one timer's span index stays
                        // non-negative, so exactly one branch matches each tick.
                        if (index%3 == 0) {
                            tvContent.setText(content + ". " + mContext.getString(R.string.wait_a_moment));
                        } else if (index%3 == 1) {
                            tvContent.setText(content + ".. " + mContext.getString(R.string.wait_a_moment));
                        } else if (index%3 == 2) {
                            tvContent.setText(content + "... " + mContext.getString(R.string.wait_a_moment));
                        }
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }


}
