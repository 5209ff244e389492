/*
 * Supplies the pager with one new GuideFragment per position, giving each the shared layout id and
 * the GuidePage at that index; the count is the size of the list passed in.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends FragmentStatePagerAdapter {
    List<GuidePage> pages = new ArrayList<>();
    int fragmentId;

    public GuideAdapter(List<GuidePage> pages, FragmentManager fm) {
        super(fm);
        // Replaces the empty default with the caller's list, so later changes to that list change
        // getCount.
        this.pages = pages;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    @Override
    public Fragment getItem(int position) {
        GuideFragment f = new GuideFragment();
        // A fragmentId left at 0 because setFragmentId was never called makes GuideFragment fall
        // back to fragment_branding.
        f.setFragmentId(fragmentId);

        f.setPage(pages.get(position));
        return f;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
