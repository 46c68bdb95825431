/*
 * Shows the connection-success page: the country flag and route text from the launching Intent, a
 * star rating, a full-screen ad and a native ad. onCreate reads the extras before initView uses
 * them, then wires the listeners and requests both ads. A rating of 4 or more opens the app's Play
 * Store page once per page instance.
 */
package org.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import org.LocalConstants;
import org.Logger;
import org.ad.AdSDKApi;
import org.ui.custom.StarIconView;
import org.util.SDKDrawableUtil;

/**
 * connection success
 */
public class SuccessActivity extends BaseActivity {

    private FrameLayout admobNativeLayout = null;
    private StarIconView ratingBar = null;
    private ImageView ivBack = null;
    /**
     * The last rating given, written by the star listener.
     */
    private float stars = 0;
    /**
     * Guards the store jump, so repeated high ratings open the store only once.
     */
    private boolean isJump = false;
    private String mCountryName = "";
    private String mCityRodeInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be read before initView, which uses them.
        mCountryName = getIntent().getStringExtra("CountryName");
        mCityRodeInfo = getIntent().getStringExtra("CityRodeInfo");

        // immersive mode with hidden navigation bar
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Hides the navigation bar; the immersive flag keeps it hidden until the user swipes in
        // from the edge.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(attributes);

        setContentView(R.layout.layout_success);
        initView();
        listener();
        //advertisement
        AdSDKApi.getInstance().showAd(this, 2);
        showNative();
    }

    private void initView(){
        RelativeLayout top = findViewById(R.id.top);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,getStatusBarHeight() +10,0,0);
        top.setLayoutParams(layoutParams);
        admobNativeLayout = findViewById(R.id.admob_native_ad);
        ratingBar = findViewById(R.id.star);
        ivBack = findViewById(R.id.back);

        //Display country pic and route info
        ImageView ivCountry = findViewById(R.id.iv_country);
        TextView tvCountry = findViewById(R.id.tv_country);
        // The name "default_country" picks the earth icon; any other name builds an asset path, so
        // "Canada" loads assets/config/img/ndraw/Canada.png.
        if(mCountryName.equals("default_country")){
            ivCountry.setImageResource(R.drawable.connect_earth_vector);
        }else{
            Drawable countryFlagDrawable = SDKDrawableUtil.getInstance().getDrawable(this, "assets/config/img/ndraw/" + mCountryName + ".png");
            ivCountry.setImageDrawable(countryFlagDrawable);
        }
        tvCountry.setText(mCityRodeInfo);
    }

    /**
     * 展示原生广告
     */
    private void showNative() {
        AdSDKApi.getInstance().showNativeAd(this, 10, admobNativeLayout);
    }

    private void listener(){
        ratingBar.setOnStarChangeListener(v -> {//5-scoring interface
            try {
                Logger.d("分数为:" + v);
                stars = v;
                if (v >= 4.0f) {//store scoring
                    if (!isJump){
                        isJump = true;
                        // A market URI limited to the Play Store package, so no other app handles
                        // it. If the store is missing, the exception is caught, and since isJump
                        // is already set there is no retry.
                        Uri uri = Uri.parse("market://details?id="+getPackageName());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.setPackage("com.android.vending");
                        startActivity(it);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports page code 3 to the listener, where the server list reports 5.
        if(LocalConstants.pageCloseListener != null){
            LocalConstants.pageCloseListener.closePage(3);
        }
    }
}
