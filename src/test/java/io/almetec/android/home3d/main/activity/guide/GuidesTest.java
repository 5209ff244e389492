/*
 * Checks the guide screens under Robolectric with no server. The guides menu starts the SDK guide
 * with a request code per camera, or the ASC guide. The shooting guide pages on with next and
 * closes on next or skip, a guide keeps its text when recreated, and the ASC guide saves its
 * don't-show-again choice. tap() clicks, runs the main looper so posted work finishes, then
 * returns the activity's oldest recorded start, or null.
 */
package io.almetec.android.home3d.main.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.sdk.main.ui.guide.GuideAlmeTecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The guides menu and the guides it leads to, paged through with next and skip.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guidesMenuLeadsToTheCameraGuidesAndTheAscGuide() {
        AllGuideInOneActivity menu = Robolectric.buildActivity(AllGuideInOneActivity.class).setup().get();
        // Each row pairs a menu button with the request code its guide intent must carry, and each
        // guide built from that intent must have seven pages.
        int[][] cameras = {{R.id.theta_guide, 201}, {R.id.gear_360_guide, 202}, {R.id.you_vr_guide, 200}};
        for (int[] camera : cameras) {
            Intent guide = tap(menu, camera[0]);
            assertEquals(GuideAlmeTecActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(camera[1], guide.getIntExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, 0));
            ViewPager pages = Robolectric.buildActivity(GuideAlmeTecActivity.class, guide).setup().get().findViewById(R.id.intro_pager);
            assertEquals(7, pages.getAdapter().getCount());
        }
        assertEquals(ASCGuideActivity.class.getName(), tap(menu, R.id.asc_guide).getComponent().getClassName());
    }

    @Test
    public void shootingGuidePagesThroughWithNextAndSkipLeaves() {
        GuideShootingActivity guide = Robolectric.buildActivity(GuideShootingActivity.class).setup().get();
        // Six taps move from page 0 to page 6, the last of seven, where the button reads got it;
        // one more tap closes the screen.
        for (int page = 1; page < 7; page++) {
            tap(guide, R.id.next);
            assertEquals(page, guide.vpOnboarderPager.getCurrentItem());
        }
        assertEquals(guide.getString(R.string.button_guide_gotit), guide.nextButton.getText().toString());
        tap(guide, R.id.next);
        assertTrue(guide.isFinishing());

        GuideShootingActivity skipped = Robolectric.buildActivity(GuideShootingActivity.class).setup().get();
        // Skip closes the screen from its first page.
        tap(skipped, R.id.skip);
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void aGuidePageKeepsItsTextWhenTheScreenIsRecreated() {
        ActivityController<ASCGuideActivity> guide = Robolectric.buildActivity(ASCGuideActivity.class).setup();
        // recreate() rebuilds the activity from its saved state, and the description must still
        // show rule_1.
        guide.recreate();
        assertEquals(guide.get().getString(R.string.rule_1), ((TextView) guide.get().findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void ascGuideStoresDontShowAgainOnItsLastPage() {
        // With this extra the ASC guide offers don't show again; the component is named
        // explicitly.
        Intent intent = new Intent().putExtra("EXTRA_TOUR_ASC_GUIDE", true);
        ASCGuideActivity guide = Robolectric.buildActivity(ASCGuideActivity.class,
                intent.setClassName("io.almetec.android.home3d", ASCGuideActivity.class.getName())).setup().get();
        assertEquals(View.GONE, guide.sawLayout.getVisibility());
        // The choice row stays hidden until page index 3 is shown.
        guide.vpOnboarderPager.setCurrentItem(3);
        assertEquals(View.VISIBLE, guide.sawLayout.getVisibility());
        ((CheckBox) guide.findViewById(R.id.chkb_show_gain)).setChecked(true);
        // Ticking the box alone saves nothing; OK stores the flag and returns RESULT_OK.
        assertFalse(AlmeTecApplication.getInstance().isASCGuideShown());
        tap(guide, R.id.btn_ok);
        assertTrue(AlmeTecApplication.getInstance().isASCGuideShown());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
