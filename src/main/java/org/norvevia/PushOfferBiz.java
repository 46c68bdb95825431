/*
 * Gates the recommendation screen. checkCanShowPushOffer returns true only on the first call for
 * the app's stored data and records that in a SharedPreferences flag. After that it returns false,
 * and it also returns false if reading or writing preferences throws.
 */
package org.norvevia;

import android.content.Context;
import android.content.SharedPreferences;

public class PushOfferBiz {
    private static PushOfferBiz instance;

    private PushOfferBiz() {
    }

    public static PushOfferBiz getInstance() {
        if (instance == null) {
            instance = new PushOfferBiz();
        }
        return instance;
    }

    /**
     * 查看是否可以显示推荐墙
     */
    public boolean checkCanShowPushOffer(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("push_offer_file", Context.MODE_PRIVATE);
            if (preferences.getBoolean("is_show_key", false)) {
                return false;
            }
            // commit() writes synchronously, so the flag is stored before true is returned.
            preferences.edit().putBoolean("is_show_key", true).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
