/*
 * Supplies the onboarding ViewPager with one WelcomePagerHolderFragment per drawable id, with the
 * page count equal to the list size. Because it is state-based, off-screen pages may be destroyed
 * and later rebuilt from their arguments.
 */
package com.torsalix.bbinstant.ui.walkthrough;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class WelcomeFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Integer> imageIds;

    public WelcomeFragmentAdapter(FragmentManager fm, List<Integer> imageIds) {
        super(fm);
        this.imageIds = imageIds;
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomePagerHolderFragment.newInstance(position, imageIds.get(position));
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }
}
