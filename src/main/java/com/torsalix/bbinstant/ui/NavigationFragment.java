/*
 * Base class for screens shown in BBInstantActivity's container. It captures the host in
 * onViewCreated and forwards navigation, title, drawer, back-stack and lock requests to it.
 * Subclasses override hidesToolbar and getMenuItemId to control the toolbar and menu highlighting.
 */
package com.torsalix.bbinstant.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class NavigationFragment extends Fragment {

    /**
     * Null until onViewCreated, so each forwarding method does nothing before then.
     */
    protected BBInstantActivity activity;

    public void navigateTo(NavigationFragment fragment) {
        if (activity != null) {
            activity.navigateTo(fragment);
        }
    }

    public void updateTitle(String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public void lockNavigation() {
        if (activity != null) {
            activity.blockNavigation();
        }
    }

    public boolean hidesToolbar() {
        return false;
    }

    /**
     * -1 means no menu entry, so syncNavSelection keeps the current selection.
     */
    public int getMenuItemId() {
        return -1;
    }

    /**
     * Casts the host, so these fragments must be shown inside BBInstantActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (BBInstantActivity) getActivity();
        activity.setToolbarVisible(!hidesToolbar());
        activity.syncNavSelection();
    }

    public void openDrawer() {
        if (activity != null) {
            activity.openDrawer();
        }
    }

    public void popBackStack() {
        if (activity != null) {
            //noinspection ConstantConditions
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public void unlockNavigation() {
        if (activity != null) {
            activity.unblockNavigation();
        }
    }
}
