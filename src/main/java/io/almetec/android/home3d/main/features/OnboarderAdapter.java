/*
 * Pager adapter that turns a list of onboarding pages into fragments, one per position, and
 * records an analytics event with the position each time the pager asks for a new fragment.
 */
package io.almetec.android.home3d.main.features;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.almetec.android.home3d.main.AlmeTecApplication;

import java.util.ArrayList;
import java.util.List;

public class OnboarderAdapter extends FragmentPagerAdapter {
    List<OnboarderPage> pages = new ArrayList<>();
    public OnboarderAdapter(List<OnboarderPage> onboarderPages, FragmentManager fm){
        super(fm);
        this.pages = onboarderPages;
    }
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no cached fragment for a position,
        // so this fires once per fragment created, not on every swipe back to a page.
        AlmeTecApplication.getInstance().mixPanelGuideTrack("Welcome@Swipe",position,"");
        return OnboarderFragment.newInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}
