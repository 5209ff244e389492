/*
 * Feeds a ViewPager one GuideFragment per GuidePage, giving each new fragment the adapter's layout
 * id and its page; the pager's page count is the list size, so getItem positions run from 0 to
 * size minus one.
 */
package io.almetec.android.sdk.main.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends FragmentStatePagerAdapter {

    List<GuidePage> pages = new ArrayList<>();
    /**
     * Stays 0 until setFragmentId is called, and must be set before the pager asks for items,
     * since each fragment takes the value current at creation.
     */
    int fragmentId;

    public GuideAdapter(List<GuidePage> pages, FragmentManager fm) {
        super(fm);
        this.pages = pages;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    @Override
    public Fragment getItem(int position) {
        GuideFragment fragment = new GuideFragment();
        fragment.setFragmentId(fragmentId);
        fragment.setPage(pages.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
