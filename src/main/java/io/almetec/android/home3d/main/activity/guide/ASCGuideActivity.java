/*
 * Shows a four-page swipeable guide. onCreate builds the GuidePage entries from string and mipmap
 * resources. setOnboardPagesReady hands them to a GuideAdapter that renders each one in the
 * fragment_guide3 layout, and the CircleIndicator follows the pager. Reaching the last page can
 * reveal sawLayout, whose OK button stores the checkbox choice through getApp().putASCGuideShown
 * and finishes with RESULT_OK. The key "ShootingGuide#Time" goes to mixPanelDurationTrack in
 * onCreate and to mixPanelTrack in onPause, so the two calls bracket the time on screen.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ASCGuideActivity extends BaseActivity {
    @BindView(R.id.main_content)
    RelativeLayout coordinatorLayout;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicatorView;
    @BindView(R.id.intro_pager)
    ViewPager vpOnboarderPager;
    @BindView(R.id.saw_layout)
    LinearLayout sawLayout;
    @BindView(R.id.chkb_show_gain)
    CheckBox chkbShowAgain;
    @BindView(R.id.btn_ok)
    Button btnOk;

    /**
     * The adapter keeps this same list reference, and the page listener measures against it to
     * detect the last page.
     */
    List<GuidePage> pages = new ArrayList<>();
    GuideAdapter adapter;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_ascguide);

        // The guideIndex values run from 1 to 4 and none is 1993, so GuideFragment takes its
        // image-and-description branch for every page here.
        pages.add(new GuidePage(getResources().getText(R.string.asc_guide_title), getResources().getText(R.string.rule_1), R.mipmap.ic_asc_floor, 1));
        pages.add(new GuidePage(getResources().getText(R.string.asc_guide_title), getResources().getText(R.string.rule_2), R.mipmap.ic_asc_part_floor, 2));
        pages.add(new GuidePage(getResources().getText(R.string.asc_guide_title), getResources().getText(R.string.rule_3), R.mipmap.ic_asc_door, 3));
        pages.add(new GuidePage(getResources().getText(R.string.asc_guide_title), getResources().getText(R.string.rule_4), R.mipmap.ic_asc_shooting, 4));

        // The list is filled first so the adapter already counts four pages when the pager is
        // attached.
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
        adapter.setFragmentId(R.layout.fragment_guide3);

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
                // With four pages only position 3 reaches the else branch. The panel appears only
                // if the guide has not been marked shown and the launching intent carries
                // EXTRA_TOUR_ASC_GUIDE. Once visible, it stays visible when the user pages back.
                if (position < pages.size() - 1) {
                } else {
                    if (!getApp().isASCGuideShown() && getIntent().hasExtra("EXTRA_TOUR_ASC_GUIDE")) {
                        sawLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @OnClick(R.id.btn_ok)
    void onClickOk() {
        // An unchecked box writes nothing, so an earlier true value stays; the flag is only ever
        // set to true here.
        if (chkbShowAgain.isChecked()) {
            getApp().putASCGuideShown(true);
        }

        // RESULT_OK is returned whether or not the box was checked.
        setResult(RESULT_OK);
        finish();
    }

}
