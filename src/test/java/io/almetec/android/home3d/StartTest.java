/*
 * Drives the first launch with no signed-in user through Robolectric. The launcher intent is built
 * and the launcher activity is started with it, and the intent that activity leaves behind must
 * open the intro screen. That same intent then builds a fresh intro screen for each of its two
 * buttons, and the test checks which screen each button starts.
 */
package io.almetec.android.home3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.almetec.android.home3d.main.activity.IntroActivity;
import io.almetec.android.home3d.main.activity.LauncherActivity;
import io.almetec.android.home3d.main.activity.auth.LoginActivity;
import io.almetec.android.home3d.main.activity.auth.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start with no stored user: launcher, then the onboarding, whose buttons lead to sign-in
 * and sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToOnboardingAndItsButtons() {
        Intent launch = AppStart.launcherIntent();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the launcher through creation and resume. It is expected to finish itself
        // at once, having started the intro.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        Intent intro = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        assertEquals(LoginActivity.class.getName(), tap(intro, R.id.btn_sign_in).getComponent().getClassName());
        assertEquals(SignUpActivity.class.getName(), tap(intro, R.id.btn_sign_up).getComponent().getClassName());
    }

    /**
     * Builds a new intro screen from the given intent and checks that it has five pages and that
     * the button is visible. It then clicks the button and runs the main looper so posted work
     * completes. It returns the intent the screen started, or null if it started none.
     */
    private static Intent tap(Intent intro, int button) {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ViewPager pager = activity.findViewById(R.id.intro_pager);
        assertEquals(5, pager.getAdapter().getCount());
        View view = activity.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intro is marked as seen, so the next one goes straight to sign-in: start afresh.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).edit().clear().commit();
        return shadowOf(activity).getNextStartedActivity();
    }
}
