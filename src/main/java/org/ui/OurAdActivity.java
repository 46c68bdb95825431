/*
 * Shows a full-screen promotion with cancel, install and close images, and makes the close image
 * visible two seconds after onCreate. Install opens a store listing, and every way of leaving the
 * page goes through finish, which also notifies ConnectActivity's listener.
 */
package org.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.vpn.secure.fast.R;

public class OurAdActivity extends BaseActivity {

    private ImageView ivCancel;
    private ImageView ivInstall;
    private ImageView ivOurAd;
    private ImageView ivClose;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ivClose.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_our_ad);
            initView();
            setClick();
            // Posted last, so it is only sent once the views are found and wired; 2000 ms later
            // the close button becomes visible.
            mHandler.sendEmptyMessageDelayed(1, 2000);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }

    }

    private void initView() {
        ivClose = findViewById(R.id.our_ad_close);
        ivOurAd = findViewById(R.id.our_ad_img);
        ivCancel = findViewById(R.id.cancel);
        ivInstall = findViewById(R.id.install);
    }

    private void setClick() {
        ivCancel.setOnClickListener(v -> finish());
        ivClose.setOnClickListener(v -> finish());

        ivInstall.setOnClickListener(v -> {
            String link = "https://play.google.com/store/apps/details?id="
                    + "com" + "." + "free" + "." + "unlimited" + "." + "fast" + "." + "secure" + "." + "vpn";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // Limiting the intent to the store app's package keeps the listing from opening in a
            // browser or another handler. Without the store app that throws, and is logged.
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }



    @Override
    public void finish() {
        super.finish();
        ConnectActivity.mListener.onClose();
    }
}
