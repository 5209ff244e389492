/*
 * Shows a swipeable onboarding guide whose page set is picked by an int code from the launching
 * intent: rotator pages, gear pages, or theta pages for any other value. onCreate builds the
 * GuidePage list, and setOnboardPagesReady hands it to a GuideAdapter on the pager and ties the
 * dot indicator and the next-button label to page changes. The next button advances until the last
 * page. Next on the last page and skip both go through onFinish, which stores a per-guide shown
 * flag, returns RESULT_OK and closes the screen.
 */
package io.almetec.android.sdk.main.ui.guide;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.ui.BaseActivity;
import io.almetec.android.sdk.main.util.AndroidDeviceUtilities;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class GuideAlmeTecActivity extends BaseActivity {

    /**
     * These request codes also select the guide: the same value is read from
     * EXTRA_GUIDE_REQUEST_CODE in onCreate and checked again in onFinish.
     */
    public final static int ROTATOR_GUIDE_CODE = 200;
    public final static int THETA_GUIDE_CODE = 201;
    public final static int GEAR_GUIDE_CODE = 202;
    public static String EXTRA_GUIDE_REQUEST_CODE = "EXTRA_GUIDE_REQUEST_CODE";

    /**
     * Defaults to the rotator guide, so an intent without the extra still gets a full page set.
     */
    int guideCode = ROTATOR_GUIDE_CODE;



    @BindView(R.id.skip)
    Button skipButton;
    @BindView(R.id.next)
    Button nextButton;
    @BindView(R.id.main_content)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicatorView;
    @BindView(R.id.intro_pager)
    ViewPager vpOnboarderPager;

    /**
     * Filled once in onCreate and shared by reference with the adapter, so its size is also the
     * page count that the next button and the page listener compare against.
     */
    List<GuidePage> pages = new ArrayList<>();
    GuideAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // set flag fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The default passed to getIntExtra is the current value, so an extra stored under this
        // key with a non-int type leaves the rotator guide selected.
        if (getIntent().hasExtra(EXTRA_GUIDE_REQUEST_CODE)) {
            guideCode = getIntent().getIntExtra(EXTRA_GUIDE_REQUEST_CODE, guideCode);
        }

        // Each branch adds seven pages in display order, each made from a title, a description and
        // a drawable id; the final else also catches any unknown code.
        if (guideCode == ROTATOR_GUIDE_CODE) {
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_01),
                    getResources().getText(R.string.guide_almetec_desc_01),
                    R.drawable.ic_rotator_guide_01));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_02),
                    getResources().getText(R.string.guide_almetec_desc_02),
                    R.drawable.ic_rotator_guide_02));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_03),
                    getResources().getText(R.string.guide_almetec_desc_03),
                    R.drawable.ic_rotator_guide_03));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_04),
                    getResources().getText(R.string.guide_almetec_desc_04),
                    R.drawable.ic_rotator_guide_04));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_05),
                    getResources().getText(R.string.guide_almetec_desc_05),
                    R.drawable.ic_rotator_guide_05));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_06),
                    getResources().getText(R.string.guide_almetec_desc_06),
                    R.drawable.ic_rotator_guide_06));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_almetec_07),
                    getResources().getText(R.string.guide_almetec_desc_07),
                    R.drawable.ic_rotator_guide_07));
        } else if (guideCode == GEAR_GUIDE_CODE) {
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_gear_01),
                    getResources().getText(R.string.guide_gear_desc_01),
                    R.drawable.ic_guide_gear_01));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_gear_02),
                    getResources().getText(R.string.guide_gear_desc_02),
                    R.drawable.ic_guide_gear_02));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_gear_03),
                    getResources().getText(R.string.guide_gear_desc_03),
                    R.drawable.ic_guide_gear_03));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_gear_04),
                    getResources().getText(R.string.guide_gear_desc_04),
                    R.drawable.ic_guide_gear_04));
            // Page five of the gear guide has two variants: the plain one when
            // AndroidDeviceUtilities returns parameters for this phone's model name, and the _b
            // one when it returns null.
            if (AndroidDeviceUtilities.getDeviceParams(this, Build.MODEL.toString()) != null) {
                pages.add(new GuidePage(
                        getResources().getText(R.string.guide_gear_05),
                        getResources().getText(R.string.guide_gear_desc_05),
                        R.drawable.ic_guide_gear_05));
            } else {
                pages.add(new GuidePage(
                        getResources().getText(R.string.guide_gear_05_b),
                        getResources().getText(R.string.guide_gear_desc_05_b),
                        R.drawable.ic_guide_gear_05_b));
            }
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_gear_06),
                    getResources().getText(R.string.guide_gear_desc_06),
                    R.drawable.ic_guide_gear_06));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_gear_07),
                    getResources().getText(R.string.guide_gear_desc_07),
                    R.drawable.ic_guide_gear_07));
        } else {
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_01),
                    getResources().getText(R.string.guide_theta_desc_01),
                    R.drawable.ic_theta_guide_01));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_02),
                    getResources().getText(R.string.guide_theta_desc_02),
                    R.drawable.ic_theta_guide_02));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_03),
                    getResources().getText(R.string.guide_theta_desc_03),
                    R.drawable.ic_theta_guide_03));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_04),
                    getResources().getText(R.string.guide_theta_desc_04),
                    R.drawable.ic_theta_guide_04));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_05),
                    getResources().getText(R.string.guide_theta_desc_05),
                    R.drawable.ic_theta_guide_05));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_06),
                    getResources().getText(R.string.guide_theta_desc_06),
                    R.drawable.ic_theta_guide_06));
            pages.add(new GuidePage(
                    getResources().getText(R.string.guide_theta_07),
                    getResources().getText(R.string.guide_theta_desc_07),
                    R.drawable.ic_theta_guide_07));
        }
        // Runs after setContentView because the pager and indicator it wires up belong to that
        // layout.
        setOnboardPagesReady(pages);

        // customize toolbars
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_you_vr_guide);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Leaving by the up arrow bypasses onFinish, so no shown flag is stored and the result
            // stays Android's default RESULT_CANCELED.
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the layout id on the adapter before attaching it, so every GuideFragment the pager
     * creates inflates that layout. The indicator is linked only after the pager has its adapter,
     * because it reads the page count from there.
     */
    public void setOnboardPagesReady(List<GuidePage> pages) {
        adapter = new GuideAdapter(pages, getSupportFragmentManager());
        adapter.setFragmentId(R.layout.fragment_guide);
        vpOnboarderPager.setAdapter(adapter);
        circleIndicatorView.setViewPager(vpOnboarderPager);
        vpOnboarderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With seven pages, positions 0 to 5 show the next label and position 6 shows got
                // it; this matches the test in onClickNext, so the label reads got it when a tap
                // will finish.
                if (position >= pages.size() - 1) {
                    nextButton.setText(getResources().getText(R.string.action_got_it));
                } else {
                    nextButton.setText(getResources().getText(R.string.action_next));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.next)
    void onClickNext() {
        int currentItemIndex = vpOnboarderPager.getCurrentItem();
        // With seven pages, index 5 moves to 6, and index 6 calls onFinish instead.
        if (currentItemIndex < pages.size() - 1) {
            vpOnboarderPager.setCurrentItem(currentItemIndex + 1);
        } else {
            onFinish();
        }
    }

    /**
     * Skip finishes from any page and records the same shown flag as completing the guide.
     */
    @OnClick(R.id.skip)
    void onClickSkip() {
        onFinish();
    }

    @SuppressWarnings("ConstantConditions")
    void onFinish() {
        // Only the three known codes store a flag; an unknown code shows the theta pages but
        // records nothing.
        if (guideCode == ROTATOR_GUIDE_CODE) {
            myDB().putGuideShown(true);
        } else if (guideCode == GEAR_GUIDE_CODE) {
            myDB().putGearGuideShown(true);
        } else if (guideCode == THETA_GUIDE_CODE) {
            myDB().putThetaGuideShown(true);
        }
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
