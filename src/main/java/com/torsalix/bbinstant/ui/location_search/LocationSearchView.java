/*
 * Callbacks the location search presenter uses: progress, messages and errors, delivery of loaded
 * location lists, and returning a chosen location with its machines.
 */
package com.torsalix.bbinstant.ui.location_search;

import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;

import java.util.ArrayList;

public interface LocationSearchView {
    void returnSelectedLocation(LocationItem item, ArrayList<MachineEntity> machines);

    void showLocations(ArrayList<Location> allLocations, ArrayList<LocationItem>
            nearbyLocations, ArrayList<LocationItem> recentLocations);

    void showError(String error);

    void showProgress();

    void showMessage(String text);

    void hideProgress();

}
