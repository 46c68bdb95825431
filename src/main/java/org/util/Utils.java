/*
 * Static helpers that convert between pixels and dip or sp using the given Context's display
 * metrics, rounding each result and printing it to standard output. Other helpers step an integer
 * held in a String, load a resource id as a Bitmap or Drawable, and keep a once-per-day flag. The
 * only shared state is the private preferences file used by isTodayShowOurAd.
 */
package org.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static int pixelToDip(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input, e.g. 25 px at
        // density 2.0 gives 12.5 + 0.5 = 13.0, so 13; negative input is truncated toward zero
        // instead.
        int i = (int) ((f / density) + 0.5f);
        System.out.println("pixelToDip---> pixelValue=" + f + ",density=" + density + ",dipValue=" + i);
        return i;
    }

    public static int dipToPixel(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        int i = (int) ((f * density) + 0.5f);
        System.out.println("dipToPixel---> dipValue=" + f + ",density=" + density + ",pixelValue=" + i);
        return i;
    }

    public static int pixelToSp(Context context, float f) {
        // scaledDensity includes the user's font-size setting, so the sp conversions can differ
        // from the dip ones for the same value.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        int i = (int) ((f / scaledDensity) + 0.5f);
        System.out.println("pixelToSp---> pixelValue=" + f + ",scaledDensity=" + scaledDensity + ",sp=" + i);
        return i;
    }

    public static int spToPixel(Context context, float f) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        int i = (int) ((f * scaledDensity) + 0.5f);
        System.out.println("spToPixel---> spValue=" + f + ",scaledDensity=" + scaledDensity + ",pixelValue=" + i);
        return i;
    }

    public static String additionMath(String str) {
        // parseInt throws NumberFormatException for null, empty or non-numeric text, and
        // Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        return String.valueOf(Integer.parseInt(str) + 1);
    }

    public static String subtractionMath(String str) {
        return String.valueOf(Integer.parseInt(str) - 1);
    }

    public static Bitmap residToBitmap(Context context, int i) {
        return BitmapFactory.decodeResource(context.getResources(), i, null);
    }

    public static Drawable residToDrawable(Context context, int i) {
        return context.getResources().getDrawable(i);
    }

    // True if today's date is already stored; otherwise stores today's date and returns false.
    public static boolean isTodayShowOurAd(Context context) {
        // The date uses the device's default time zone, so a new day starts at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences sharedPreferences = context.getSharedPreferences("show_our_ad_file", Context.MODE_PRIVATE);
        String lastDate = sharedPreferences.getString("show_our_ad_key", "");
        // An empty stored value means no date has been saved yet, which is handled the same way as
        // a different day.
        if ("".equals(lastDate)) {
            sharedPreferences.edit().putString("show_our_ad_key", today).commit();
            return false;
        } else if (lastDate.equals(today)) {
            return true;
        } else {
            sharedPreferences.edit().putString("show_our_ad_key", today).commit();
            return false;
        }
    }
}
