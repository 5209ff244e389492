/*
 * One-time onboarding screen that pages through three guide pages in a ViewPager with a circle
 * indicator. The "NEW_FEATURE" flag in MyDB decides the path: once it is set, launching jumps
 * straight to MainActivity. Next advances the pager and finishes on the last page, Skip finishes
 * at once, and finishing sets the flag and opens MainActivity.
 */
package io.almetec.android.home3d.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.guide.GuideAdapter;
import io.almetec.android.home3d.main.activity.guide.GuidePage;
import io.almetec.android.home3d.main.features.OnboarderAdapter;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

public class BrandingActivity extends BaseActivity {

    @BindView(R.id.skip) Button skipButton;
    @BindView(R.id.next) Button nextButton;
    @BindView(R.id.main_content) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.indicator) CircleIndicator circleIndicatorView;

    GuideAdapter adapter;
    @BindView(R.id.branding_pager) ViewPager vpOnboarderPager;
    private OnboarderAdapter onboarderAdapter;

    List<GuidePage> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through BaseActivity's overload, so views are bound before the flag check,
        // even when the screen closes right away.
        setContentView(R.layout.activity_branding);

        try{
            // If reading the flag throws, the exception is logged and the onboarding is shown as
            // if the flag were unset.
            if (myDB().getBoolean("NEW_FEATURE")){
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
        }catch (Exception ex){
            Timber.e("Exception");
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        pages.add(new GuidePage(getResources().getText(R.string.asc_beta), getResources().getText(R.string.asc_integration), R.mipmap.ic_big_auto, 1));
        pages.add(new GuidePage(getResources().getText(R.string.htu_title), getResources().getText(R.string.htu_description), R.mipmap.ic_big_camera, 2));
        pages.add(new GuidePage(getResources().getText(R.string.hld_take_title), getResources().getText(R.string.tour_in24_hour), R.mipmap.ic_big_floorplan, 2));

        setOnboardPagesReady(pages);
    }

    public void setOnboardPagesReady(final List<GuidePage> pages) {
        adapter = new GuideAdapter(pages, getSupportFragmentManager());
        // Each page fragment is inflated from fragment_branding.
        adapter.setFragmentId(R.layout.fragment_branding);
        vpOnboarderPager.setAdapter(adapter);

        // The indicator is attached after the adapter is set so it can read the page count.
        circleIndicatorView.setViewPager(vpOnboarderPager);

        vpOnboarderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 satisfies 2 >= 2 and shows the "got it" label;
                // positions 0 and 1 show "next".
                if (position >= pages.size() - 1) {
                    nextButton.setText(getResources().getText(R.string.button_guide_gotit));
                } else
                    nextButton.setText(getResources().getText(R.string.button_guide_next));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @OnClick (R.id.next)
    void onClickNext(){
        int position = vpOnboarderPager.getCurrentItem();
        // From position 1, 1 < 2 moves to page 2; on page 2 the same tap calls onFinish.
        if (position < pages.size() - 1) {
            vpOnboarderPager.setCurrentItem(position + 1);
        } else {
            onFinish();
        }
    }

    @OnClick (R.id.skip)
    void onClickSkip(){
        onFinish();
    }

    void onFinish() {
        // The flag is written before leaving, so later launches of this activity skip straight to
        // MainActivity.
        myDB().putBoolean("NEW_FEATURE", true);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
