/*
 * Checks the first start and later opens. The splash shows its loading text, starts the home page
 * and finishes, and its countdown stops once it is destroyed. On a first open the home page shows
 * the recommend wall, and on a later open it shows the opening ad. A pending update shows only the
 * update dialog.
 */
package org;

import android.content.Intent;
import android.os.CountDownTimer;

import com.vpn.secure.fast.R;

import org.junit.Test;
import org.norvevia.SplashBiz;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.ui.ConnectActivity;
import org.ui.LauncherActivity;
import org.ui.RecommendActivity;

import java.lang.reflect.Field;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** The splash opens the home page with Smart Connect, the free time and the button. */
    @Test
    public void launcherOpensTheHomePage() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LauncherActivity> splashPage = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        LauncherActivity splash = splashPage.get();
        idleFor(600);
        // After a short idle, the loading label has begun its dots.
        assertTrue(text(splash, R.id.loading).startsWith("Loading ."));
        Intent[] next = new Intent[1];
        // The next page is started after a wait on another thread, so the test polls nextStarted;
        // the one-element array lets the lambda hand the intent out.
        waitUntil(() -> (next[0] = nextStarted()) != null, 10000);
        assertEquals(ConnectActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The countdown is a private field of SplashBiz, so reflection reads it to check that
        // destroying the splash stops it.
        Field timer = SplashBiz.class.getDeclaredField("cdt");
        timer.setAccessible(true);
        CountDownTimer loading = (CountDownTimer) timer.get(SplashBiz.getInstance(splash));
        splashPage.destroy();
        assertFalse(shadowOf(loading).hasStarted());

        ConnectActivity home = Robolectric.buildActivity(ConnectActivity.class, next[0]).setup().get();
        homes.add(home);
        idle();
        assertEquals("Smart Connect", text(home, R.id.svn_coutry_info));
        // The free time shows 30 minutes, or 29:59 if a second passed before the text was read.
        assertTrue(text(home, R.id.user_free_time).matches("00:(30:00|29:59)"));
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        // On the first open, the home page starts RecommendActivity.
        assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** After the first open the opening ad shows instead of the recommend wall. */
    @Test
    public void laterOpenShowsTheOpeningAd() {
        laterHome();
        // A later open starts no other activity and stores a nonzero ad close time.
        assertNull(nextStarted());
        assertTrue(prefs("full_ad_close").getLong("ad_close_time", 0) > 0);
    }

    /** With an update pending only the update dialog shows. */
    @Test
    public void updateShowsOnlyTheUpdateDialog() {
        // isUpdate is set before the home page is built, so its set-up sees the pending update.
        LocalConstants.isUpdate = true;
        ConnectActivity home = home().get();
        assertTrue(latestDialog() instanceof SweetAlertDialog);
        assertEquals(home.getString(R.string.app_name), sweetTitle());
        // No open_click view may be present while the update dialog shows.
        assertNull(home.findViewById(R.id.open_click));
    }
}
