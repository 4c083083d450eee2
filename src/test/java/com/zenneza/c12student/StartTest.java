/*
 * Robolectric tests of WelcomeActivity's start-up routing, driven by the PreferencesSetting
 * singleton that each test sets before launching. The main looper's clock is advanced past the
 * splash delay to see where the activity goes next. That is the guide pager on first start,
 * LoginActivity when the guide is off, or MainActivity when a user is stored. The last test leaves
 * during the splash and checks that nothing is started.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.tools.PreferencesSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestBase {

    /**
     * Runs every main-looper task due within the next 1500 ms, so work WelcomeActivity posted with
     * a delay at launch takes place.
     */
    private static void wait1500() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastButtonOpensLogin() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(View.GONE, pager.getVisibility());
        wait1500();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // The guide only shows; no screen opens until its button is tapped.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        pager.setCurrentItem(2, false);
        // setCurrentItem posts layout work, and idling runs it so the last page exists before its
        // child is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(pager.getChildCount() - 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.guide_btn_wrap).getVisibility());
        page.findViewById(R.id.guide_btn).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Tapping the button also clears the flag, so the next start skips the guide.
        assertFalse(PreferencesSetting.getInstance().isShowGuide());
    }

    @Test
    public void laterStartSkipsTheGuide() {
        // A false flag stands for any start after the first.
        PreferencesSetting.getInstance().setShowGuide(false);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Nothing is started before the delay has passed.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        wait1500();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_viewpager).getVisibility());
    }

    @Test
    public void storedUserGoesToMainScreen() {
        PreferencesSetting.getInstance().setShowGuide(false);
        UserInfo user = new UserInfo();
        user.id = 7;
        user.loginName = "13900000000";
        // A saved user switches the target from LoginActivity to MainActivity.
        PreferencesSetting.getInstance().saveUserInfo(user);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        wait1500();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingWithinTheSplashStartsNothing() {
        PreferencesSetting.getInstance().setShowGuide(false);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The activity is torn down before the delay ends, so the idle below shows its pending
        // start was dropped.
        controller.pause().stop().destroy();
        wait1500();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
