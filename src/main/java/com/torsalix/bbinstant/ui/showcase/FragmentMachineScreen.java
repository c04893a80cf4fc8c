/*
 * Shows a preview of the machine screen for the most recent location, then lays a guided showcase
 * overlay on top of it. onViewCreated takes the first recent location from LocationCache and
 * passes it to showLocation. showLocation builds one tab per machine, creates a machine source
 * from the first machine and subscribes to its tray groups. When the trays arrive, one row view is
 * added per tray and the showcase starts. The showcase's last item either asks for referral
 * verification or navigates to MachineFragment, and any failure to load the location or the trays
 * also navigates to MachineFragment.
 */
package com.torsalix.bbinstant.ui.showcase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.connection.BaseMachine;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.machine.MachineFragment;
import com.torsalix.bbinstant.ui.machine.MachineTrayView;
import com.torsalix.bbinstant.ui.machine.TrayAdapter;
import com.torsalix.bbinstant.ui.referral.ReferralVerificationDialog;
import com.torsalix.bbinstant.ui.widgets.showcase.ShowcaseItem;
import com.torsalix.bbinstant.ui.widgets.showcase.ShowcasePosition;
import com.torsalix.bbinstant.ui.widgets.showcase.ShowcaseView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentMachineScreen extends NavigationFragment {

    private ViewGroup layoutContent;
    private List<MachineTrayView> trays = new ArrayList<>();
    private TabLayout tabLayout;
    private TextView textTitle;

    private ShowcaseView showcaseView;
    /**
     * Replaced on every showLocation call and always built from the location's first machine,
     * whichever tab position is selected.
     */
    private Machine machineSource;

    /**
     * Matches the type ignoring case, so "COLD" gets ic_tab_cold, while any unmatched value such
     * as "hybrid" falls through to ic_tab_hybrid; a null type throws on equalsIgnoreCase.
     */
    private void setTabIcon(String machineType, ImageView imageView) {
        if (machineType.equalsIgnoreCase("warm")) {
            imageView.setImageResource(R.drawable.ic_tab_warm);
        } else if (machineType.equalsIgnoreCase("cold")) {
            imageView.setImageResource(R.drawable.ic_tab_cold);
        } else if (machineType.equalsIgnoreCase("ambient")) {
            imageView.setImageResource(R.drawable.ic_tab_ambient);
        } else {
            // Hybrid and any other type
            imageView.setImageResource(R.drawable.ic_tab_hybrid);
        }
    }

    /**
     * Adds one custom tab per machine in list order, so tab index i corresponds to
     * getMachines().get(i). The tab view is inflated with the application context and no parent,
     * and TabLayout supplies its layout params when the tab is attached.
     */
    private void addMachineTabs(Location location) {
        List<MachineEntity> machines = location.getMachines();
        for (MachineEntity machine : machines) {
            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.template_tab, null);
            TextView name = view.findViewById(R.id.text_name);
            name.setText(machine.getDisplayName());
            ImageView imageIcon = view.findViewById(R.id.icon);
            setTabIcon(machine.getType(), imageIcon);
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setCustomView(view);
            tabLayout.addTab(newTab);
        }
    }

    /**
     * Makes two passes over the map. The first finds the longest tray list so every TrayAdapter
     * gets the same column count: lists of sizes 3, 5 and 4 all receive maxColumn 5. Rows are then
     * added in HashMap iteration order, which is not sorted by key.
     */
    private void addTrayRows(HashMap<String, List<Tray>> map) {
        // Find longest row
        int maxColumn = 0;
        for (String key : map.keySet()) {
            if (maxColumn < map.get(key).size()) {
                maxColumn = map.get(key).size();
            }
        }

        for (String key : map.keySet()) {
            MachineTrayView view = new MachineTrayView(getContext());
            // The row label is the map key with "Tray " in front, so key "A" gives "Tray A".
            view.setTrayName("Tray " + key);
            TrayAdapter trayAdapter = new TrayAdapter(map.get(key), maxColumn);
            view.getRecyclerView().setAdapter(trayAdapter);
            this.trays.add(view);
            layoutContent.addView(view.getRootView());
        }
    }

    /**
     * Clears the old tabs before adding new ones so repeated calls don't duplicate tabs, but tray
     * rows already in layoutContent stay. position must be a valid tab index, because getTabAt
     * returns null for an out-of-range index and select() would then throw.
     */
    public void showLocation(Location location, int position) {
        tabLayout.removeAllTabs();
        textTitle.setText(location.getName());
        addMachineTabs(location);

        // Select active tab
        tabLayout.getTabAt(position).select();

        // Fetch from source
        this.machineSource = BaseMachine.create(location.getMachines().get(0));
        // The RxUtils transformer runs the tray fetch on a computation thread and delivers the
        // result on the main thread. Both callbacks return early when the context or view is gone,
        // because the result can arrive after the fragment's view has been destroyed.
        this.machineSource.getTrayGroups().compose(RxUtils.observableComputationToMain()).subscribe((trayMap) -> {
            if (getContext() == null || getView() == null)
                return;
            addTrayRows(trayMap);
            showShowcase();
        }, (throwable) -> {
            if (getContext() == null || getView() == null)
                return;
            // On a load error the preview is skipped and the real machine fragment opens.
            openMachineFragment();
        });
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutContent = view.findViewById(R.id.content);
        ViewGroup layoutError = view.findViewById(R.id.error_layout);
        tabLayout = view.findViewById(R.id.tablayout);
        final NestedScrollView nestedScrollView = view.findViewById(R.id.nested_scrollview);
        ImageView imageIndicator = view.findViewById(R.id.iv_machine_indicator);
        final BBInstantActivity bbInstantActivity = (BBInstantActivity) getActivity();
        final ShimmerFrameLayout shimmerFrameLayout = view.findViewById(R.id.shimmer);
        textTitle = view.findViewById(R.id.title);
        TextView textSubtitle = view.findViewById(R.id.subtitle);

        // Any exception here, such as an empty recent-location list causing an index error, falls
        // back to opening MachineFragment instead of showing a broken preview.
        try {
            Location location = LocationCache.getInstance().getRecentLocations().get(0);
            showLocation(location, 0);
        } catch (Exception e) {
            e.printStackTrace();
            openMachineFragment();
        }
    }

    /**
     * Attached only to the final showcase item. It dismisses the overlay first, then sends users
     * without referral verification to the dialog and everyone else straight to MachineFragment.
     */
    private View.OnClickListener clickListener = v -> {
        showcaseView.dismiss();
        if (!UserCache.getInstance().getUser().getUser().isReferralVerified()) {
            showReferralDialog();
        } else {
            openMachineFragment();
        }
    };

    private void openMachineFragment() {
        navigateTo(new MachineFragment());
    }

    /**
     * Shown through the child fragment manager with an empty tag. The verified callback is what
     * continues to MachineFragment after the user passes verification.
     */
    private void showReferralDialog() {
        ReferralVerificationDialog dialog = new ReferralVerificationDialog();
        dialog.setOnVerifiedListener(this::openMachineFragment);
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Returns when detached, because the builder needs an activity. It adds five items, each
     * pairing a showcase view id with a target view id and a position, and only the last item
     * carries clickListener, so that item ends the showcase.
     */
    private void showShowcase() {
        if (getActivity() == null)
            return;

        ShowcaseView.Builder builder = new ShowcaseView.Builder(getActivity());

        builder.setOverlayColor(Color.DKGRAY);
        builder.inflateLayout(R.layout.layout_showcase);
        builder.addItem(new ShowcaseItem(R.id.buy_logo, R.id.text_buy_now, false, ShowcasePosition.TOP));
        builder.addItem(new ShowcaseItem(R.id.scan_logo, R.id.fab_scan_btn, false, ShowcasePosition.TOP));
        builder.addItem(new ShowcaseItem(R.id.iv_location, R.id.title, false, ShowcasePosition.TOP));
        builder.addItem(new ShowcaseItem(R.id.location_text, R.id.iv_location, true, ShowcasePosition.BOTTOM));
        ShowcaseItem showcaseItem = new ShowcaseItem(R.id.gotit_text, R.id.location_text, true, ShowcasePosition.BOTTOM);
        showcaseItem.setClickListener(clickListener);
        builder.addItem(showcaseItem);
        showcaseView = builder.build();
        showcaseView.show();
    }
}
