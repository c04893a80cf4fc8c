package com.torsalix.bbinstant.ui.machine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.core.offers.entity.OfferData;

import java.util.HashMap;
import java.util.List;

/**
 * View contract the presenter drives; trays arrive grouped under string keys.
 */
public interface MachineView {

    void setScreenState(int state);

    void showDialog(Dialog dialog);

    void setLocation(Location location);

    void showNearbyLocation(Location location, int distance);

    void showOffer(OfferData offerData);

    void showConnectionState(ConnectionState connectionState);

    void showError(Throwable throwable);

    void setLoading(boolean isLoading);

    void showToast(int messageId);

    void hideProgress();

    /**
     * displayMode is passed through as an int.
     */
    void setAdapterMode(int displayMode);

    Context getContext();

    void showTrays(HashMap<String, List<Tray>> trays);

    void showEmptyState();

    void hideEmptyState();

    void showProgress();

    void hideKeyboard();

    void refreshTrays();

    /**
     * selectedOption is a mutable holder, so the receiver can read or update the chosen value.
     */
    void showProductList(List<Product> products, String title, String subTitle, boolean isPickup, SelectedOption selectedOption);

    void startActivityForResult(Intent intent, int i);
}
