/*
 * Robolectric tests that drive the store screens, the success page and the review dialogs through
 * their views and check what billing was asked for, which assets are shown and which intents
 * start. The billing singleton PayAPI is shared by all screens: a test either installs its own
 * listener through payingCustomer, which records each bought sku in paid, or lets the screen's own
 * handling run, as purchaseMakesTheUserVip does. Order matters, since PayAPI keeps one listener
 * and the last one set wins.
 */
package org;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.vpn.secure.fast.R;

import org.junit.Test;
import org.norvevia.GradeBiz;
import org.pay.PayAPI;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.taldevex.PayListener;
import org.ui.ConnectActivity;
import org.ui.FirstStoreActivity;
import org.ui.MainStoreActivity;
import org.ui.RecommendActivity;
import org.ui.SuccessActivity;
import org.ui.custom.StarIconView;
import org.ui.dialog.ReviewDialog;
import org.util.PhoneUtil;
import org.util.SDKDrawableUtil;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTest {
    /**
     * Filled by the listener from payingCustomer, in the order purchases succeed; the tests
     * compare it against the exact sku list.
     */
    private final List<String> paid = new ArrayList<>();

    /** Billing answers paid from here on, and tells this test what was bought. */
    private void payingCustomer() {
        // Set before the listener so the next doPay answers success at once.
        PayAPI.getInstance().setAnswerPaid(true);
        // Replaces any listener set before, so the tests call this after building the screen under
        // test.
        PayAPI.getInstance().setPayListener(new PayListener() {
            @Override
            public void onPaySuccess(String sku, String purchaseToken) {
                paid.add(sku);
            }

            @Override
            public void onPayFailed(int errorCode) {
            }
        });
    }

    private static void tapStar(StarIconView star, int n) {
        // Idles before and after the taps so the view has its size and the rating's effects, such
        // as a started intent or a toast, are in place when the caller asserts.
        idle();
        // Centre of the n-th of five equal slices of the width: for width 500 and n 3, 500 * 2.5 /
        // 5 = 250.
        float x = star.getWidth() * (n - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap; y 5 keeps it inside the view's top
        // edge.
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
    }

    /**
     * Compares Bitmap references with ==, not pixels, so it holds only when the background and the
     * drawable loaded for path share one Bitmap object; a background that is not a BitmapDrawable
     * throws ClassCastException.
     */
    private static boolean showsAsset(View view, String path, Activity activity) {
        return ((BitmapDrawable) view.getBackground()).getBitmap()
                == ((BitmapDrawable) SDKDrawableUtil.getInstance().getDrawable(activity, path)).getBitmap();
    }

    private MainStoreActivity openStore() {
        ConnectActivity home = laterHome().get();
        // The store is built from the Intent this click started, so it gets whatever extras the
        // home screen put in it.
        home.findViewById(R.id.vip).performClick();
        return Robolectric.buildActivity(MainStoreActivity.class, nextStarted()).setup().get();
    }

    /** The chosen plan is highlighted and is the one asked of billing. */
    @Test
    public void storeBuysTheChosenPlan() {
        MainStoreActivity store = openStore();
        payingCustomer();
        // The year plan is highlighted (image 2) before any click.
        assertTrue(showsAsset(store.findViewById(R.id.btn_year), "assets/config/img/sdraw/s_year_2.png", store));
        store.findViewById(R.id.btn_month).performClick();
        // Choosing month swaps the images: month to 2, year back to 1.
        assertTrue(showsAsset(store.findViewById(R.id.btn_month), "assets/config/img/sdraw/s_month_2.png", store));
        assertTrue(showsAsset(store.findViewById(R.id.btn_year), "assets/config/img/sdraw/s_year_1.png", store));
        store.findViewById(R.id.sub_now_layout).performClick();
        store.findViewById(R.id.btn_week).performClick();
        store.findViewById(R.id.sub_now_layout).performClick();
        store.findViewById(R.id.btn_year).performClick();
        store.findViewById(R.id.sub_now_layout).performClick();
        // Three purchases in the order month, week, year; the week plan's sku is 20000_week.
        assertEquals(List.of("month", "20000_week", "year"), paid);
        store.findViewById(R.id.back_listview_layout).performClick();
        assertTrue(store.isFinishing());
    }

    /** The recommend wall sells the week plan. */
    @Test
    public void recommendWallBuysTheWeekPlan() {
        home();
        RecommendActivity wall = Robolectric.buildActivity(RecommendActivity.class, nextStarted()).setup().get();
        payingCustomer();
        wall.findViewById(R.id.sub_now_layout).performClick();
        assertEquals(List.of("20000_week"), paid);
    }

    /** The first store turns its pages every 3 s with the dots and texts, and sells the week plan. */
    @Test
    public void firstStoreCarouselAndPurchase() throws Exception {
        FirstStoreActivity first = Robolectric.buildActivity(FirstStoreActivity.class).setup().get();
        ViewPager pager = first.findViewById(R.id.loopviewpager);
        assertEquals("Fast and stable", text(first, R.id.text_1));
        // Waits up to 5000 ms for the carousel's timed turn to page 1.
        waitUntil(() -> pager.getCurrentItem() == 1, 5000);
        assertEquals("Unlimited flow", text(first, R.id.text_1));
        LinearLayout dots = first.findViewById(R.id.ll_dots_loop);
        // The dot of the current page (1) gets the shown image and the others the hidden one.
        assertTrue(showsAsset(dots.getChildAt(1), "assets/config/img/pdraw/pic_show_bg.png", first));
        assertTrue(showsAsset(dots.getChildAt(0), "assets/config/img/pdraw/p_hidden_bg.png", first));
        payingCustomer();
        first.findViewById(R.id.pay_layout).performClick();
        assertEquals(List.of("20000_week"), paid);
        first.findViewById(R.id.close_push).performClick();
        assertTrue(first.isFinishing());
    }

    /** Billing answers unpaid; a paid answer makes the user VIP and stops the free time. */
    @Test
    public void purchaseMakesTheUserVip() throws Exception {
        ConnectActivity home = laterHome().get();
        home.findViewById(R.id.vip).performClick();
        MainStoreActivity store = Robolectric.buildActivity(MainStoreActivity.class, nextStarted()).setup().get();
        // No test listener is installed here, so the store's own billing handling runs; with
        // answerPaid still false this purchase fails.
        store.findViewById(R.id.sub_now_layout).performClick();
        assertFalse(LocalConstants.isVip);
        assertEquals(View.VISIBLE, home.findViewById(R.id.get_vip_layout).getVisibility());
        // Only the answer changes; the next click reaches the same store listener, now with
        // success.
        PayAPI.getInstance().setAnswerPaid(true);
        store.findViewById(R.id.sub_now_layout).performClick();
        assertTrue(LocalConstants.isVip);
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_vip).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.get_vip_layout).getVisibility());
        // Reads the free-time text after one debounce and again after another; an unchanged value
        // means the countdown stopped.
        afterDebounce();
        String left = text(home, R.id.user_free_time);
        afterDebounce();
        assertEquals(left, text(home, R.id.user_free_time));
    }

    /** The success page shows the route; 4 stars or more open the store once. */
    @Test
    public void successPageShowsTheRouteAndRating() {
        Intent intent = new Intent(app, SuccessActivity.class).putExtra("CountryName", "jp").putExtra("CityRodeInfo", "Japan");
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
        assertEquals("Japan", text(success, R.id.tv_country));
        assertTrue(((ImageView) success.findViewById(R.id.iv_country)).getDrawable() instanceof BitmapDrawable);
        StarIconView stars = success.findViewById(R.id.star);
        // Three stars starts nothing.
        tapStar(stars, 3);
        assertNull(nextStarted());
        tapStar(stars, 5);
        // Five stars opens the Play Store package.
        assertEquals("com.android.vending", nextStarted().getPackage());
        tapStar(stars, 4);
        // A later four-star rating starts nothing, as the store opens once.
        assertNull(nextStarted());
        success.findViewById(R.id.back).performClick();
        assertTrue(success.isFinishing());
    }

    /** After a smart connect the success page shows the earth for Smart Connect. */
    @Test
    public void successPageShowsTheEarthForSmartConnect() {
        home();
        Intent intent = new Intent(app, SuccessActivity.class).putExtra("CountryName", "default_country")
                .putExtra("CityRodeInfo", "Smart Connect");
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
        // The default_country name gives the earth vector, checked by the resource it was inflated
        // from.
        assertEquals(R.drawable.connect_earth_vector,
                org.robolectric.Shadows.shadowOf(((ImageView) success.findViewById(R.id.iv_country)).getDrawable()).getCreatedFromResId());
        assertTrue(adShownAt(2));
    }

    /**
     * Depth-first pre-order search returning the first view of type, checking view itself before
     * its children; null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static StarIconView starsOf(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), StarIconView.class);
    }

    /** The review dialog: a low rating thanks and closes, a high one opens the store. */
    @Test
    public void reviewDialogRatesTheApp() {
        Activity activity = Robolectric.buildActivity(SuccessActivity.class, new Intent()
                .putExtra("CountryName", "jp").putExtra("CityRodeInfo", "Japan")).setup().get();
        // Drains any intent started while the success page was set up, so the later null checks
        // see only what ratings start.
        nextStarted();
        assertTrue(GradeBiz.getInstance().showConnectReview(activity));
        Dialog review = latestDialog();
        assertTrue(review instanceof ReviewDialog && review.isShowing());
        // The first ImageView in the dialog's tree is its close button.
        View close = find(review.getWindow().getDecorView(), ImageView.class);
        assertEquals(View.GONE, close.getVisibility());
        // The close button stays hidden until 3000 ms have passed.
        idleFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Two stars thanks with a toast, closes the dialog and starts nothing.
        tapStar(starsOf(review), 2);
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isShowing());
        assertNull(nextStarted());

        // Two disconnects bring the count to the second one, which shows the disconnect review.
        GradeBiz.getInstance().addDisconnectTimes(activity);
        GradeBiz.getInstance().addDisconnectTimes(activity);
        GradeBiz.getInstance().showDisconnectReview(activity);
        Dialog second = latestDialog();
        assertTrue(second != review && second.isShowing());
        tapStar(starsOf(second), 5);
        assertEquals("com.android.vending", nextStarted().getPackage());
        assertFalse(second.isShowing());

        // Without the store app the high rating still closes the dialog.
        shadowOf(app).checkActivities(true);
        PhoneUtil.showReviewDialog(activity);
        Dialog third = latestDialog();
        tapStar(starsOf(third), 5);
        assertFalse(third.isShowing());
    }

    @Test
    public void connectReviewShowsOnceADay() {
        Activity activity = Robolectric.buildActivity(FirstStoreActivity.class).setup().get();
        assertTrue(GradeBiz.getInstance().showConnectReview(activity));
        assertFalse(GradeBiz.getInstance().showConnectReview(activity));
        // Backdates the last show by exactly 24 * 60 * 60 * 1000 = 86,400,000 ms, stored as a
        // string, so the next show counts as a new day.
        prefs("user_disconnect_times_file").edit().putString("last_show_review_time_key",
                String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000)).commit();
        assertTrue(GradeBiz.getInstance().showConnectReview(activity));
    }

    @Test
    public void disconnectReviewShowsAtTheSecondDisconnectOnly() {
        Activity activity = Robolectric.buildActivity(FirstStoreActivity.class).setup().get();
        GradeBiz.getInstance().addDisconnectTimes(activity);
        GradeBiz.getInstance().showDisconnectReview(activity);
        // The first disconnect shows no dialog.
        assertNull(latestDialog());
        GradeBiz.getInstance().addDisconnectTimes(activity);
        GradeBiz.getInstance().showDisconnectReview(activity);
        Dialog shown = latestDialog();
        assertTrue(shown instanceof ReviewDialog);
        GradeBiz.getInstance().addDisconnectTimes(activity);
        GradeBiz.getInstance().showDisconnectReview(activity);
        // The third disconnect shows no new dialog: the latest is still the second one's.
        assertSame(shown, latestDialog());
    }
}
