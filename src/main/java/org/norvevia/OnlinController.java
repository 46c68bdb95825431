/*
 * Loads the control parameter model lazily; getMoudle parses only while moudle is null. The JSON
 * text is taken from LocalConstants.ad_params if that is non-empty, otherwise from the cached
 * SharedPreferences value, otherwise from the bundled asset. The text's bytes are shifted by
 * position and then parsed into a ControlModle. If any step throws, the load is retried from the
 * bundled asset alone.
 */
package org.norvevia;

import android.content.Context;
import android.content.SharedPreferences;

import org.LocalConstants;
import org.json.JSONObject;
import org.dordabex.ControlModle;
import org.util.LtGetAssetUtil;

public class OnlinController {
    private static OnlinController instance;
    /**
     * Reused across loads: Parse runs on the existing object rather than on a new one.
     */
    public ControlModle moudle = null;

    private OnlinController() {
    }

    public static OnlinController getInstance() {
        if (instance == null) {
            instance = new OnlinController();
        }
        return instance;
    }

    /**
     * If every load attempt fails, moudle stays null and each later call tries again.
     */
    public ControlModle getMoudle(Context context) {
        if (moudle == null) {
            this.getLocalControlData(context);
        }
        return moudle;
    }

    public void getLocalControlData(Context context) {
        try {
            // The asset is read first, so it is the default when neither the in-memory value nor
            // the cache is set.
            String json = LtGetAssetUtil.getInstance().readFromAssets(context, "config/data/ad_params");
            if (LocalConstants.ad_params != null && !"".equals(LocalConstants.ad_params)) {
                json = LocalConstants.ad_params;
            } else {
                // The cache is read through LocalConstants.appContext, not through the context
                // passed in.
                SharedPreferences sharedPreferences = LocalConstants.appContext.getSharedPreferences("ad_params_file", Context.MODE_PRIVATE);
                String cacheJson = sharedPreferences.getString("ad_params_key", "");
                if (cacheJson != null && !"".equals(cacheJson)) {
                    json = cacheJson;
                }
            }
            //解码配置数据
            byte[] jsonBytes = json.getBytes();
            // Position rule: bytes at indexes 0, 3, 6… are decreased by one, bytes at 1, 4, 7… are
            // increased by one, and bytes at 2, 5, 8… are left as they are. Byte arithmetic wraps
            // around.
            for (int i = 0; i < jsonBytes.length; i++) {
                if (i % 3 == 0) {
                    // 按位置加减还原字节
                    jsonBytes[i]--;
                } else if (i % 3 == 1) {
                    jsonBytes[i]++;
                }
            }
            String decodedJson = new String(jsonBytes);
            JSONObject jsonObject = new JSONObject(decodedJson);
            // An existing model is reused, so values it already holds stay unless Parse replaces
            // them.
            if (moudle == null) {
                moudle = new ControlModle();
            }
            moudle.Parse(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback ignores both the in-memory value and the cache and applies the same
            // byte shifts to the asset. If this also fails, moudle keeps whatever state it had.
            String json = LtGetAssetUtil.getInstance().readFromAssets(context, "config/data/ad_params");
            byte[] jsonBytes = json.getBytes();
            for (int i = 0; i < jsonBytes.length; i++) {
                if (i % 3 == 0) {
                    // 按位置加减还原字节
                    jsonBytes[i]--;
                } else if (i % 3 == 1) {
                    jsonBytes[i]++;
                }
            }
            String decodedJson = new String(jsonBytes);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(decodedJson);
                if (moudle == null) {
                    moudle = new ControlModle();
                }
                moudle.Parse(jsonObject);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
