/*
 * Declares the rendering and navigation calls the machine screen's view must support. They cover
 * screen and tray mode, connection state as this package's ConnectionState enum, and progress and
 * Wi-Fi attempt feedback. They also cover door open and closed notices, errors, dialogs and
 * offers, and product or tray listings. getContext and startActivityForResult serve work that
 * needs the Android host.
 */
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

public interface MachineView {

    void setScreenState(int state);

    void showDialog(Dialog dialog);

    void setLocation(Location location);

    void showNearbyLocation(Location location, int machineIndex);

    void showOffer(OfferData offerData);

    void showConnectionState(ConnectionState connectionState);

    void showError(Throwable throwable);

    void setBuyEnabled(boolean enabled);

    void setTrayMode(int mode);

    void hideProgress();

    /**
     * attemptStatus is passed through as an int.
     */
    void showWifiProgress(int attemptStatus);

    Context getContext();

    void showTrays(HashMap<String, List<Tray>> trays);

    void showReferralIfNeeded();

    void reloadMachine();

    void showProgress();

    void showDoorOpened();

    void showDoorClosed();

    /**
     * orderIdHolder is a mutable holder, so the receiver can read or update the order id.
     */
    void showProductList(List<Product> products, String price, String totalQtyPicked, boolean itemPicked, SelectedOption orderIdHolder);

    void startActivityForResult(Intent intent, int requestCode);
}
