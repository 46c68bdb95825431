package org.ad;

import android.app.Activity;

import org.Logger;
import org.norvevia.VideoBiz;
import org.ui.ConnectActivity;

/**
 * Stand-in for the ad network SDK (not rebuilt here): once initialised it can always play; an
 * interstitial is shown and closed at once, a video is watched to the end and rewarded.
 */
public class AdmobSDKManager {
    private static AdmobSDKManager instance;
    private boolean initialised = false;

    public static AdmobSDKManager getInstance() {
        if (instance == null) {
            instance = new AdmobSDKManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        initialised = true;
    }

    public void onDestroy() {
    }

    /** type 1 is an interstitial, 2 a rewarded video. */
    public boolean CanPlay(int type) {
        return initialised;
    }

    public void ShowAd(Activity activity, int pos) {
        Logger.i("ad shown at position " + pos);
        if (ConnectActivity.mListener != null) {
            ConnectActivity.mListener.onClose();
        }
    }

    public void ShowVideo(Activity activity) {
        Logger.i("video played");
        VideoBiz.getInstance().videoSuccess();
        if (ConnectActivity.mListener != null) {
            ConnectActivity.mListener.onVideoSuccess();
            ConnectActivity.mListener.onClose();
        }
    }
}
