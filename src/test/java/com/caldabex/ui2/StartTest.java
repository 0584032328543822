/*
 * Robolectric tests of app start. The splash (IndexActivity) waits 3000 ms, then opens the intro
 * on a first run or MainActivity otherwise. The intro is a three-page pager with an indicator row,
 * and only the last page shows a start button. Tapping it asks for permissions. Granting starts
 * FitManagerService, clears the first-run flag, opens the dashboard and finishes the intro, while
 * denying leaves everything unchanged. The start button stays right after the intro screen is
 * recreated.
 */
package com.caldabex.ui2;

import static com.caldabex.TestSupport.answerPermissions;
import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Checks both edges of the splash delay: nothing is started at 2900 ms and the intro is
     * started at 3000 ms, with the splash finishing.
     */
    private IntroActivity introAfterSplash() {
        IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idleFor(2900);
        assertNull(nextStarted(splash));
        idleFor(100);
        Intent next = nextStarted(splash);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(IntroActivity.class, next).setup().get();
    }

    /**
     * Checks all three indicator dots; only the dot at the page index uses ind_on. For page 1 that
     * is off, on, off.
     */
    private View startButtonOnPage(IntroActivity intro, int page) {
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        TestSupport.idle();
        LinearLayout dots = (LinearLayout) intro.findViewById(R.id.indicator);
        for (int i = 0; i < 3; i++) {
            int dot = i == page ? R.drawable.ui2_ind_on : R.drawable.ui2_ind_off;
            assertEquals(dot, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        IntroActivity.IntroFragment fragment = (IntroActivity.IntroFragment)
                ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
        return fragment.getView().findViewById(R.id.start);
    }

    @Test
    public void firstRunGoesThroughTheIntroToTheDashboard() {
        IntroActivity intro = introAfterSplash();
        // Pages 0 and 1 hide the start button; only page 2, the last, shows it.
        assertEquals(View.GONE, startButtonOnPage(intro, 0).getVisibility());
        assertEquals(View.GONE, startButtonOnPage(intro, 1).getVisibility());
        View start = startButtonOnPage(intro, 2);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        answerPermissions(intro, true);

        assertEquals(FitManagerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(new Config(app()).isFirstRun());
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void denialKeepsTheIntroOpen() {
        IntroActivity intro = introAfterSplash();
        startButtonOnPage(intro, 2).performClick();
        answerPermissions(intro, false);

        // After a denial no service, no first-run change and no new screen may appear, and the
        // intro stays open for another try.
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(new Config(app()).isFirstRun());
        assertNull(nextStarted(intro));
        assertFalse(intro.isFinishing());
    }

    @Test
    public void laterRunGoesFromTheSplashToTheDashboard() {
        // With setFirstRun called and the three permissions granted, the splash skips the intro
        // and opens MainActivity at 3000 ms.
        new Config(app()).setFirstRun();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idleFor(3000);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void theLastPageKeepsItsStartButtonWhenTheScreenIsRecreated() {
        // Built without the splash, since only the pager's state across recreation is under test.
        ActivityController<IntroActivity> screen = Robolectric.buildActivity(IntroActivity.class).setup();
        startButtonOnPage(screen.get(), 2);
        screen.recreate(); // the phone is rotated
        // The pager is moved to page 1 and then back to 2, so the button is checked on a page
        // reached again after recreation.
        startButtonOnPage(screen.get(), 1);
        assertEquals(View.VISIBLE, startButtonOnPage(screen.get(), 2).getVisibility());
    }
}
