/*
 * Runs a seven-page shooting guide with Next and Skip buttons. onCreate builds the pages from
 * string and drawable resources, setOnboardPagesReady binds them to a GuideAdapter using
 * fragment_guide2, and a page-change listener relabels the Next button. Next advances one page
 * until the last page, where it finishes the activity; Skip finishes from any page. It brackets
 * time on screen with the "ShootingGuide#Time" key in onCreate and onPause, and reports Next,
 * Skip, Done and Back events through getApp().
 */
package io.almetec.android.home3d.main.activity.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class GuideShootingActivity extends BaseActivity {
    @BindView(R.id.main_content)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.next)
    Button nextButton;
    @BindView(R.id.skip)
    Button skipButton;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicatorView;
    @BindView(R.id.intro_pager)
    ViewPager vpOnboarderPager;

    List<GuidePage> pages = new ArrayList<>();
    GuideAdapter adapter;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_theta);

        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_01), getResources().getText(R.string.guide_shooting_desc_01), R.drawable.shooting_guide_01, 1));
        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_02), getResources().getText(R.string.guide_shooting_desc_02), R.drawable.shooting_guide_02, 2));
        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_03), getResources().getText(R.string.guide_shooting_desc_03), R.drawable.shooting_guide_03, 3));
        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_04), getResources().getText(R.string.guide_shooting_desc_04), R.drawable.shooting_guide_04, 4));
        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_05), getResources().getText(R.string.guide_shooting_desc_05), R.drawable.shooting_guide_05, 5));
        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_06), getResources().getText(R.string.guide_shooting_desc_06), R.drawable.shooting_guide_06, 6));
        // This last page uses guideIndex 1993, so GuideFragment shows its web view instead of the
        // image and description, and fragment_guide2 must therefore contain iv_iframe.
        pages.add(new GuidePage(getResources().getText(R.string.guide_shooting_07), getResources().getText(R.string.guide_shooting_desc_07), R.drawable.shooting_guide_07, 1993));

        setOnboardPagesReady(pages);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_shooting_guide);

        getApp().mixPanelDurationTrack("ShootingGuide#Time");
        getApp().mixPanelTrack("ShootingGuide@");
    }

    protected void onPause() {
        super.onPause();
        getApp().mixPanelTrack("ShootingGuide#Time");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow records "ShootingGuide@Back" and closes the screen; any other item is left
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getApp().mixPanelTrack("ShootingGuide@Back");
                supportFinishAfterTransition();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void setOnboardPagesReady(List<GuidePage> pages) {
        adapter = new GuideAdapter(pages, getSupportFragmentManager());
        adapter.setFragmentId(R.layout.fragment_guide2);

        vpOnboarderPager.setAdapter(adapter);
        circleIndicatorView.setViewPager(vpOnboarderPager);

        vpOnboarderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With seven pages, positions 0 to 5 get the next label. Position 6 gets the "got
                // it" label and records "ShootingGuide@Done" each time it is selected.
                if (position < pages.size() - 1) {
                    nextButton.setText(getResources().getText(R.string.button_guide_next));
                } else {
                    nextButton.setText(getResources().getText(R.string.button_guide_gotit));
                    getApp().mixPanelTrack("ShootingGuide@Done");
                }
            }
        });
    }

    @OnClick(R.id.next)
    void onClickNext() {
        // The index is zero-based and is reported as is, so a tap on the first page sends 0.
        int currentPage = vpOnboarderPager.getCurrentItem();
        getApp().mixPanelGuideTrack("ShootingGuide@Next", currentPage, "");

        // At position 6 of 7 the else branch ends the activity, matching the "got it" label set by
        // the page listener.
        if (currentPage < pages.size() - 1) {
            vpOnboarderPager.setCurrentItem(currentPage + 1);
        } else {
            onFinish();
        }
    }

    @OnClick(R.id.skip)
    void onClickSkip() {
        getApp().mixPanelTrack("ShootingGuide@Skip");
        onFinish();
    }

    /**
     * Single exit shared by Next and Skip; finish() is called without setting a result.
     */
    void onFinish() {
        finish();
    }

}
