package org.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import org.LocalConstants;
import org.norvevia.AdSDKBiz;
import org.norvevia.VideoBiz;
import org.ui.OurAdActivity;
import org.util.Utils;

/**
 * The app's front to the ads: the pages call this, it hands on to AdSDKBiz and the ad SDK.
 */
public class AdSDKApi {
    /**
     * Created on first use, without locking. Tests clear this field by reflection under the name
     * instance, so the name must stay.
     */
    private static AdSDKApi instance;

    private AdSDKApi() {
    }

    public static AdSDKApi getInstance() {
        if (instance == null) {
            instance = new AdSDKApi();
        }
        return instance;
    }

    public void initAd(Activity activity) {
        AdmobSDKManager.getInstance().init(activity);
    }

    public void onDestroy() {
        AdmobSDKManager.getInstance().onDestroy();
    }

    /**
     * With the remote show_our_ad flag, the first ad of the day that may show is the app's own ad
     * page. isTodayShowOurAd records the day, so it is asked last.
     */
    public void showAd(Activity act, int pos) {
        // && stops at the first false check, so the day is not recorded unless the own ad really
        // starts. Otherwise the position goes to the regular ad rules.
        if (LocalConstants.isShowOurAd && AdSDKBiz.getInstance().canShowAd(act, pos)
                && AdSDKBiz.getInstance().isCanShowFullAd(act, "") && !Utils.isTodayShowOurAd(act)) {
            act.startActivity(new Intent(act, OurAdActivity.class));
        } else {
            AdSDKBiz.getInstance().showAd(act, pos);
        }
    }

    public void showNativeAd(Activity act, int pos, FrameLayout adLayout) {
        AdSDKBiz.getInstance().showNativeAd(act, pos, adLayout);
    }

    public boolean checkCanPlay(Context context) {
        // Needs both the daily video limit from VideoBiz and AdmobSDKManager.CanPlay(2).
        return VideoBiz.getInstance().isCanPlayVideo(context) && AdmobSDKManager.getInstance().CanPlay(2);
    }

    public void showVideo(Activity act) {
        AdSDKBiz.getInstance().ShowVideo(act);
    }
}
