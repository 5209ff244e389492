/*
 * Checks GuideAlmeTecActivity under Robolectric for three request codes. Code 200 opens a
 * seven-page guide whose first title is guide_almetec_01, and 201 opens one titled guide_theta_01.
 * Code 202 opens a seven-page guide titled guide_gear_01. Finishing a guide, by the last page's
 * next button or by skip, must set that guide's own shown flag in the SDK's MyDB. The second test
 * checks that recreating the activity keeps code 200's pages and first title.
 */
package io.almetec.android.sdk.main.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.util.MyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideAlmeTecActivityTest {

    /**
     * Puts the code in EXTRA_GUIDE_REQUEST_CODE and runs the activity through setup, so its views
     * are laid out and can be found by id.
     */
    private static GuideAlmeTecActivity guide(int code) {
        return Robolectric.buildActivity(GuideAlmeTecActivity.class,
                new Intent().putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, code)).setup().get();
    }

    @Test
    public void pagesThroughEachGuideAndRecordsItShown() {
        // One MyDB is read throughout, so each flag set by finishing a guide is seen here;
        // getGuideShown is required to be false until the rotator guide ends.
        MyDB db = YouVRSDK.sdk().myDB();
        GuideAlmeTecActivity rotator = guide(200);
        ViewPager pager = rotator.findViewById(R.id.intro_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(rotator.getText(R.string.guide_almetec_01), ((TextView) rotator.findViewById(R.id.tv_title)).getText());
        Button next = rotator.findViewById(R.id.next);
        // Six taps walk pages 1 to 6 of the seven, which are numbered 0 to 6, so the pager ends on
        // the last page.
        for (int page = 1; page < 7; page++) {
            Screens.tap(next);
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the button reads action_got_it and the flag is still unset: only the
        // tap that finishes the guide records it.
        assertEquals(rotator.getText(R.string.action_got_it), next.getText());
        assertFalse(db.getGuideShown());
        Screens.tap(next);
        assertTrue(rotator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rotator).getResultCode());
        assertTrue(db.getGuideShown());

        // This guide is ended by skip rather than by paging, and skip still records it as shown;
        // its page count is not checked.
        GuideAlmeTecActivity theta = guide(201);
        assertEquals(theta.getText(R.string.guide_theta_01), ((TextView) theta.findViewById(R.id.tv_title)).getText());
        Screens.tap(theta.findViewById(R.id.skip));
        assertTrue(db.getThetaGuideShown());
        GuideAlmeTecActivity gear = guide(202);
        assertEquals(7, ((ViewPager) gear.findViewById(R.id.intro_pager)).getAdapter().getCount());
        assertEquals(gear.getText(R.string.guide_gear_01), ((TextView) gear.findViewById(R.id.tv_title)).getText());
        Screens.tap(gear.findViewById(R.id.skip));
        assertTrue(db.getGearGuideShown());
    }

    @Test
    public void aGuideKeepsItsPagesWhenRecreated() {
        ActivityController<GuideAlmeTecActivity> controller = Robolectric.buildActivity(GuideAlmeTecActivity.class,
                new Intent().putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, 200)).setup();
        // recreate destroys the activity and creates a new one from its saved state;
        // controller.get() then returns the new instance, which must show the same pages.
        controller.recreate();
        assertEquals(7, ((ViewPager) controller.get().findViewById(R.id.intro_pager)).getAdapter().getCount());
        assertEquals(controller.get().getText(R.string.guide_almetec_01), ((TextView) controller.get().findViewById(R.id.tv_title)).getText());
    }
}
