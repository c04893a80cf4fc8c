/*
 * Runs the onboarding carousel: five image pages in a ViewPager with a tab indicator, and a title
 * that follows the selected page. bindViews finds the views, links the tabs, sets up the pager
 * with its page listener, then wires the buttons. On the last page the go layout appears and skip
 * is hidden. Either button logs its own event, marks the walkthrough as shown in SharedPrefs and
 * replaces this activity with LoginActivity.
 */
package com.torsalix.bbinstant.ui.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.kwik1.R;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.ui.login.LoginActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingFragment extends Fragment {

    private ViewPager pager;
    private TextView titleText;
    private RelativeLayout navigationLayout;
    private MaterialButton goButton;
    private MaterialButton skipButton;

    private void setupTabs(TabLayout tabLayout) {
        tabLayout.setupWithViewPager(pager, true);
    }

    private void bindViews(@NonNull View view) {
        pager = view.findViewById(R.id.view_pager);
        titleText = view.findViewById(R.id.txtOnBoardingTitle);
        navigationLayout = view.findViewById(R.id.layoutGo);
        goButton = view.findViewById(R.id.btnGo);
        skipButton = view.findViewById(R.id.btnSkip);

        setupTabs(view.findViewById(R.id.tab_layout));
        setupPager();
        setButtonListeners();
    }

    /**
     * ViewPager does not call onPageSelected for the initial page, so the title keeps its layout
     * text until the first page change.
     */
    private void addPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title list is rebuilt on every call and must line up one-to-one with
                // getImageIds. For example, position 4 gets "Pick your favourite snacks instantly"
                // and equals size minus one, so the go layout shows.
                titleText.setText(getTitles().get(position));
                if (position == getTitles().size() - 1) {
                    navigationLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the skip button's space, so the layout does
                    // not shift on the last page.
                    skipButton.setVisibility(View.INVISIBLE);
                } else {
                    navigationLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private List<Integer> getImageIds() {
        List<Integer> imageIds = new ArrayList<>();
        imageIds.add(R.drawable.onboarding_1);
        imageIds.add(R.drawable.onboarding_2);
        imageIds.add(R.drawable.onboarding_3);
        imageIds.add(R.drawable.onboarding_4);
        imageIds.add(R.drawable.onboarding_5);
        return imageIds;
    }

    private List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("Browse all the items");
        titles.add("Add your preferred wallet to pay");
        titles.add("Scan QR code on vendo machine");
        titles.add("On connect, select your favourite snack\n" +
                "Tap to buy and open door");
        titles.add("Pick your favourite snacks instantly");
        return titles;
    }

    /**
     * Sets the same "walkThroughShown" flag that WelcomeActivity checks, then starts login and
     * finishes the host so Back does not return to onboarding.
     */
    private void finishOnboarding() {
        SharedPrefs.getInstance().putBoolean("walkThroughShown", true);
        Intent intent = new Intent(requireActivity(), LoginActivity.class);
        startActivity(intent);
        requireActivity().finish();
    }

    public static OnBoardingFragment newInstance() {
        return new OnBoardingFragment();
    }

    private void setButtonListeners() {
        skipButton.setOnClickListener(v -> {
            ScreenTracking.ScreenEvents.trackOnBoardingSkip();
            finishOnboarding();
        });

        goButton.setOnClickListener(v -> {
            ScreenTracking.ScreenEvents.trackOnBoardingContinue();
            finishOnboarding();
        });
    }

    /**
     * The child fragment manager scopes the page fragments to this fragment, and the page listener
     * is added only after the adapter is set.
     */
    private void setupPager() {
        List<Integer> imageIds = getImageIds();
        WelcomeFragmentAdapter fragmentAdapter = new WelcomeFragmentAdapter(getChildFragmentManager(), imageIds);
        pager.setAdapter(fragmentAdapter);
        addPageListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_on_boarding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
