/*
 * Hosts the showcase pager. Once the view exists, it links a TabLayout indicator to the ViewPager
 * and then gives the pager an adapter built from ShowcaseImageSource's drawable ids, using the
 * child fragment manager so the page fragments belong to this fragment.
 */
package com.torsalix.bbinstant.ui.showcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.app.kwik1.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ShowCaseFragment extends Fragment {
    ViewPager viewPager;
    private List<Integer> imageIds;

    /**
     * viewPager must be assigned before setupTabs, which links the tabs to it.
     */
    private void bindViews(@NonNull View view) {
        viewPager = view.findViewById(R.id.view_pager);

        setupTabs(view.findViewById(R.id.tab_layout));
        setupPager();
    }

    private void setupTabs(TabLayout tabLayout) {
        // The true flag (autoRefresh) makes TabLayout rebuild its tabs when the pager's adapter
        // changes; this is needed because setupPager only sets the adapter after this call.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    public static ShowCaseFragment newInstance() {
        return new ShowCaseFragment();
    }

    private void setupPager() {
        ShowcaseImageSource imageSource = new ShowcaseImageSource();
        imageIds = imageSource.loadImageIds();

        // Uses the child fragment manager, so page fragments
        // belong to this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        ShowcasePagerAdapter pagerAdapter = new ShowcasePagerAdapter(fragmentManager, imageIds);
        viewPager.setAdapter(pagerAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_case, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
