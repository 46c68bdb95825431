/*
 * Shows a non-cancelable rating prompt whose views are built entirely in code. show() first lets
 * the base dialog display, then initView() builds the layout and setClick() wires the listeners;
 * setClick depends on views that initView creates. Sizes are scaled from the screen's pixel size,
 * read in the constructor, against a 375×667 reference. A close icon starts hidden and is revealed
 * by a handler message three seconds after the views are built. Four or more stars opens this
 * app's store page, fewer shows a thank-you toast, and either way the dialog closes.
 */
package org.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vpn.secure.fast.R;

import org.Logger;
import org.ui.custom.StarIconView;

/**
 * Dialog with no layout resource; it keeps the hosting Activity to create views, resolve strings
 * and launch the store intent.
 */
public class ReviewDialog extends Dialog {
    private StarIconView ratingBar = null;
    private ImageView ivClose = null;
    /**
     * Last value reported by the star view; it is written only in the star listener.
     */
    private float stars = 0f;

    private Activity mActivity = null;

    public ReviewDialog(Activity context) {
        super(context);
        this.mActivity = context;

        // The display size is read once here; show() does not refresh it, so every later
        // mWidth/mHeight call uses the size at construction time.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * Scales a size given for a 375-pixel-wide reference to this screen, multiplying before
     * dividing to keep integer precision; e.g. a 1080-pixel-wide display gives mWidth(290) =
     * 1080*290/375 = 835.
     */
    protected int mWidth(int size) {
        return width * size / 375;
    }

    protected int width = 0;
    /**
     * Same scaling against a 667-pixel-tall reference; e.g. height 1920 gives mHeight(100) =
     * 192000/667 = 287.
     */
    protected int mHeight(int size) {
        return height * size / 667;
    }

    protected int height = 0;


    @Override
    public void show() {
        // Content is attached only after the base show() has displayed the window. With
        // setCancelable(false), back presses and outside taps do nothing, so the dialog closes
        // through the close icon, a rating or a build failure.
        super.show();
        this.setCancelable(false);
        // Both Exceptions and Errors from building or wiring the views are logged, and the dialog
        // is closed instead of being left half-built.
        try {
            initView();
            setClick();

        } catch (Exception e) {
            Logger.printStackTrace(e);
            this.dismiss();
        } catch (Error error) {
            error.printStackTrace();
            this.dismiss();
        }
    }

    /**
     * Nesting: root holds relativeLayout, the centred card 290 reference units wide. That holds
     * layoutMain, which carries the background and stacks titleLayout over linearLayout, plus the
     * close icon.
     */
    public void initView() {

        RelativeLayout root = new RelativeLayout(mActivity);
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams layoutParamsRelativeBg = new RelativeLayout.LayoutParams(mWidth(290), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsRelativeBg.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(layoutParamsRelativeBg);

        RelativeLayout layoutMain = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams layoutParamsMain = new RelativeLayout.LayoutParams(mWidth(290), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsMain.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutMain.setBackgroundResource(R.drawable.review_bg);
        layoutMain.setLayoutParams(layoutParamsMain);

        RelativeLayout titleLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleLayoutParams);

        TextView textTitle = new TextView(mActivity);
        textTitle.setText(mActivity.getString(R.string.enjoy_the_app));
        textTitle.setTextColor(0xFF333333);
        textTitle.getPaint().setFakeBoldText(true);
        textTitle.setTextSize(20f);
        RelativeLayout.LayoutParams textTitleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title's top offset is scaled by screen width, not height.
        textTitleLayoutParams.setMargins(0, mWidth(35), 0, 0);
        textTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textTitle.setLayoutParams(textTitleLayoutParams);
        titleLayout.addView(textTitle);

        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // titleLayout and linearLayout both sit at the top of layoutMain with no rule relating
        // them, so this margin alone keeps the stars and tip text below the title.
        linearLayoutLayoutParams.setMargins(0, mHeight(100), 0, 0);
        linearLayout.setLayoutParams(linearLayoutLayoutParams);

        ratingBar = new StarIconView(mActivity);
        LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingBar.setLayoutParams(ratingLayoutParams);
        linearLayout.addView(ratingBar);


        TextView textTips = new TextView(mActivity);
        textTips.setGravity(Gravity.CENTER_HORIZONTAL);
        textTips.setText(mActivity.getString(R.string.if_you_like));
        LinearLayout.LayoutParams textTipsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textTipsParams.setMargins(0, mWidth(40), 0, mWidth(40));
        textTips.setLayoutParams(textTipsParams);
        textTips.setTextColor(0xFF696868);
        textTips.setTextSize(15f);
        textTips.getPaint().setFakeBoldText(true);
        linearLayout.addView(textTips);

        ivClose = new ImageView(mActivity);
        RelativeLayout.LayoutParams ivCloseLayoutParams = new RelativeLayout.LayoutParams(mWidth(40), mHeight(40));
        ivCloseLayoutParams.setMargins(0, mWidth(5), mWidth(10), 0);
        ivCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivClose.setLayoutParams(ivCloseLayoutParams);
        ivClose.setImageResource(R.drawable.review_close);
        // The icon starts hidden so the dialog can only be closed by rating until the delayed
        // message below reveals it.
        ivClose.setVisibility(View.GONE);

        // mHandler acts on message code 1 and makes the icon visible after 3000 ms. Each call to
        // show() schedules one such message.
        mHandler.sendEmptyMessageDelayed(1, 3000);

        // Child order sets drawing order: titleLayout is added after linearLayout and draws over
        // it, and ivClose is added after layoutMain so it sits on the card's top-right corner.
        layoutMain.addView(linearLayout);
        layoutMain.addView(titleLayout);
        relativeLayout.addView(layoutMain);
        relativeLayout.addView(ivClose);
        root.addView(relativeLayout);
        this.setContentView(root);
    }

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs the dialog; it acts only on what == 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (mActivity != null)
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivClose.setVisibility(View.VISIBLE);
                        }
                    });
            }
        }
    };

    /**
     * Must run after initView, because ivClose and ratingBar are null until then; a failure here
     * is caught by show(), which dismisses the dialog.
     */
    public void setClick() {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        ratingBar.setOnStarChangeListener(new StarIconView.OnPointStarChangeListener() {
            @Override
            public void onPointStarChange(float currentPointStar) {
                Logger.d("分数为:" + currentPointStar);
                stars = currentPointStar;
                // The threshold is inclusive: 4.0 or 4.5 opens the store, while 3.5 gets the
                // toast.
                if (stars >= 4) {
                    // 跳转到市场
                    Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricting the intent to the Play Store package means startActivity throws
                    // if that app is absent; that is caught and logged.
                    intent.setPackage("com.android.vending");
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mActivity, "Thank you for your rating!", Toast.LENGTH_SHORT).show();
                }
                // Dismissal follows both branches, so the first star change ends the dialog.
                dismiss();
            }
        });

    }
}
