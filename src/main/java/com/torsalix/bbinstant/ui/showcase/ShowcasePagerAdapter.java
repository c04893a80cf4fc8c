/*
 * Feeds showcase pages to a ViewPager. The page count is the list size and each page is an
 * ImageHolderFragment built from its index and drawable id. As a FragmentStatePagerAdapter it may
 * destroy off-screen pages and recreate them from their saved arguments.
 */
package com.torsalix.bbinstant.ui.showcase;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ShowcasePagerAdapter extends FragmentStatePagerAdapter {
    private List<Integer> imageIds;

    public ShowcasePagerAdapter(@NonNull FragmentManager fm, List<Integer> imageIds) {
        super(fm);
        this.imageIds = imageIds;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is passed along so the page can choose its caption and button visibility.
        return ImageHolderFragment.newInstance(position, imageIds.get(position));
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }
}
