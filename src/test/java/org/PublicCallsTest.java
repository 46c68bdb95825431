/*
 * Exercises the app's public helper calls one at a time, using the shared AppTest set-up that
 * supplies app, prefs and idleFor. Each test builds its own input, calls one helper or a small
 * group of them, and checks the result against worked values, so no test depends on another
 * running first. Several tests pin edge cases: empty input giving null, a wrong key giving null,
 * century leap years, and drawable sizes at two screen densities.
 */
package org;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.dordabex.Channel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.norvevia.Common;
import org.norvevia.CryDes;
import org.norvevia.GradeBiz;
import org.norvevia.JSONCompareUtil;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.util.AnimationUtil;
import org.util.JsonUtils;
import org.util.LtGetAssetUtil;
import org.util.SDKDrawableUtil;
import org.util.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicCallsTest extends AppTest {

    @Test
    public void cryDesRoundTrips() throws Exception {
        // The string round trip and the byte round trip are separate APIs; this pair takes and
        // returns text.
        assertEquals("config-value", CryDes.decode(CryDes.encode("config-value")));
        byte[] plain = "secret text".getBytes();
        // encoding returns Base64 text, so it is decoded with Base64.DEFAULT to get the raw bytes
        // that decode, DESDecrypt and DesDecrypt take; decValues takes the Base64 text directly.
        String sealed = CryDes.encoding("YOUR_KEY", plain);
        byte[] raw = Base64.decode(sealed, Base64.DEFAULT);
        assertArrayEquals(plain, CryDes.decode("YOUR_KEY", raw));
        // DESDecrypt is given no key, so this passes only if the key it uses matches the one
        // encoding used.
        assertArrayEquals(plain, CryDes.DESDecrypt(raw));
        assertArrayEquals(plain, CryDes.DesDecrypt(raw, "YOUR_KEY".getBytes()));
        assertEquals("secret text", CryDes.decValues(sealed));
        // A different 8-byte key must give null rather than throw or return wrong bytes.
        assertNull(CryDes.DesDecrypt(raw, "OTHERKEY".getBytes()));
        // Hex pairs are read case-insensitively: "0a" gives 10, "FF" gives -1 as a signed byte,
        // and "10" gives 16.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10}, CryDes.parse2Byte("0aFF10"));
        // Empty input gives null, not an empty array.
        assertNull(CryDes.parse2Byte(""));
        assertEquals("vpn_client", CryDes.getCGid(app));
    }

    @Test
    public void compareSortsByDelay() throws Exception {
        // The delays are strings, so the sort has to be numeric; compared as text, "100" would
        // come before "30" and "4".
        JSONArray data = new JSONArray("[{\"delay_time\":\"30\"},{\"delay_time\":\"4\"},{\"delay_time\":\"100\"}]");
        JSONArray sorted = JSONCompareUtil.getInstance().compareArray(data);
        assertEquals("4", sorted.getJSONObject(0).getString("delay_time"));
        assertEquals("100", sorted.getJSONObject(2).getString("delay_time"));
        // The input still starts with 30, so the JSON overload returns a separate sorted array
        // rather than sorting in place.
        assertEquals("30", data.getJSONObject(0).getString("delay_time"));
        ArrayList<Channel> channels = new ArrayList<>();
        for (String delay : new String[]{"30", "4", "100"}) {
            Channel channel = new Channel();
            channel.setDelayTime(delay);
            channels.add(channel);
        }
        // The return value is ignored here because the list overload sorts the list in place, as
        // the next checks show.
        JSONCompareUtil.getInstance().compareArray(channels);
        assertEquals("4", channels.get(0).getDelayTime());
        assertEquals("100", channels.get(2).getDelayTime());
    }

    @Test
    public void differentDaysCountsLeapYears() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Common common = Common.getInstance();
        // Crossing a year boundary counts calendar days: 31 Dec to 1 Jan is 1.
        assertEquals(1, common.differentDays(day.parse("2019-12-31"), day.parse("2020-01-01")));
        assertEquals(366, common.differentDays(day.parse("2020-01-01"), day.parse("2021-01-01")));
        // 2000 is divisible by 400 and so is a leap year with 366 days, while 1900 is divisible by
        // 100 but not by 400 and has 365.
        assertEquals(366, common.differentDays(day.parse("2000-01-01"), day.parse("2001-01-01")));
        assertEquals(365, common.differentDays(day.parse("1900-01-01"), day.parse("1901-01-01")));
        // 2023-06-01 to 2025-06-01 spans 29 Feb 2024, so the result is 365 + 366 = 731.
        assertEquals(731, common.differentDays(day.parse("2023-06-01"), day.parse("2025-06-01")));
    }

    @Test
    public void getIntParsesTextWhileLGetIntCoerces() throws Exception {
        JSONObject json = new JSONObject("{\"a\":\"3.9\",\"b\":\"x\",\"c\":7}");
        // GetInt does not convert the string "3.9" and falls back to -1, while LGetInt parses it
        // and truncates it to 3.
        assertEquals(-1, JsonUtils.GetInt(json, "a", -1));
        assertEquals(3, JsonUtils.LGetInt(json, "a", -1));
        assertEquals(-1, JsonUtils.GetInt(json, "b", -1));
        // Non-numeric text falls back to the default in both methods.
        assertEquals(-1, JsonUtils.LGetInt(json, "b", -1));
        // A real JSON number is read directly.
        assertEquals(7, JsonUtils.GetInt(json, "c", -1));
        // A missing key gives the default.
        assertEquals(-1, JsonUtils.LGetInt(json, "none", -1));
    }

    @Test
    public void readFromAssetsJoinsLinesOrGivesNull() throws Exception {
        // The expected content is read straight from the source tree, so the check does not go
        // through the helper it tests.
        String file = new String(Files.readAllBytes(Paths.get("src/main/assets/config/data/ad_params")));
        // The file needs at least one inner line break, or the join check below would prove
        // nothing.
        assertTrue(file.trim().contains("\n"));
        // readFromAssets drops the line breaks between lines: a file "a\nb\n" comes back as "ab".
        assertEquals(file.replace("\n", ""), LtGetAssetUtil.getInstance().readFromAssets(app, "config/data/ad_params"));
        // A missing asset gives null instead of throwing.
        assertNull(LtGetAssetUtil.getInstance().readFromAssets(app, "config/data/none"));
    }

    @Test
    public void appIconOfAnyKindGivesABitmap() {
        // A GradientDrawable holds no bitmap, so getIconBitmap has to render it; width 48 and
        // height 40 differ, so swapped sides would fail.
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(48, 40);
        // Robolectric's shadow package manager hands this drawable out as the app's icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        Bitmap bitmap = GradeBiz.getInstance().getIconBitmap(app);
        assertEquals(48, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    public void animationsKeepToTheirPivotAndCircle() {
        View view = new View(app);
        // Scales from 2 to 0.5 over 1000 ms; the checks below require the pivot to be the view's
        // centre.
        AnimationUtil.getInstance().scaleView(view, 2f, 0.5f, 1000, 1f, false, false, false);
        Animation scale = view.getAnimation();
        // initialize with 100 by 60 sets the size the pivot is measured against, which puts the
        // centre at (50, 30).
        scale.initialize(100, 60, 100, 60);
        scale.setStartTime(0);
        Transformation end = new Transformation();
        // With start time 0, sampling at 1000 ms gives the matrix at the end of the animation.
        scale.getTransformation(1000, end);
        float[] centre = {50, 30};
        // A scale about a pivot leaves the pivot in place, so the centre must map back to (50, 30)
        // whatever the factor.
        end.getMatrix().mapPoints(centre);
        assertEquals(50, centre[0], 0.01);
        assertEquals(30, centre[1], 0.01);

        List<Float> ys = new ArrayList<>();
        // Records every translationY value the animation writes.
        View orbiting = new View(app) {
            @Override
            public void setTranslationY(float y) {
                ys.add(y);
                super.setTranslationY(y);
            }
        };
        AnimationUtil.getInstance().startAnimation(orbiting, 0, 2010, new float[]{100, 100, 50.3f});
        idleFor(5);
        // More than 100 updates show the animation kept running, and none may be NaN, which would
        // leave the view with no defined position.
        assertTrue(ys.size() > 100);
        assertFalse(ys.stream().anyMatch(y -> y.isNaN()));
    }

    @Test
    public void ownAdDayIsRecordedOnce() {
        // The first call of the day stores today and reports false; the second call finds today
        // already stored and reports true.
        assertFalse(Utils.isTodayShowOurAd(app));
        assertTrue(Utils.isTodayShowOurAd(app));
        // An older stored date counts as a different day, so the call reports false and overwrites
        // the date with today in yyyy-MM-dd form.
        prefs("show_our_ad_file").edit().putString("show_our_ad_key", "2001-01-01").commit();
        assertFalse(Utils.isTodayShowOurAd(app));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs("show_our_ad_file").getString("show_our_ad_key", ""));
    }

    @Test
    @Config(qualifiers = "mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawablesAtDefaultDensityGetTheirOwnTarget() {
        // At mdpi the decoded flag must report an intrinsic width of 36.
        Drawable flag = SDKDrawableUtil.getInstance().getDrawable(app, "assets/config/img/ndraw/us.png");
        assertEquals(36, flag.getIntrinsicWidth());
        // A path with no file behind it gives null.
        assertNull(SDKDrawableUtil.getInstance().getDrawable(app, "assets/config/img/ndraw/none.png"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawablesAtOtherDensitiesFollowTheScreen() {
        Drawable flag = SDKDrawableUtil.getInstance().getDrawable(app, "assets/config/img/ndraw/us.png");
        // At xhdpi the same image must report 48, so the width follows the screen density instead
        // of keeping the mdpi value.
        assertEquals(48, flag.getIntrinsicWidth());
    }
}
