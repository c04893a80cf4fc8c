/*
 * Loads locations for a search screen, builds a suggestion list from them, and resolves a chosen
 * location into its machines. searchNearby uses the nearby fetch when a device Location is given
 * and the full fetch otherwise. It hands the view the results plus suggestions built from cached
 * recent searches and the first four results. selectLocation records the choice in the recent
 * cache and in selectedLocation, fetches its machines, and reports either an unavailable message
 * or the location with its machines. Progress is shown before each fetch and hidden in both the
 * success and failure callbacks.
 */
package com.torsalix.bbinstant.ui.location_search;

import android.content.Context;
import android.location.Location;

import com.app.kwik1.R;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.core.location.repository.LocationRepository;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchPresenter implements SearchResultMarker {


    /**
     * Both messages are resolved from string resources once, in the constructor, so the presenter
     * needs no Context afterwards.
     */
    private String networkErrorMessage;
    private String machineUnavailableMessage;

    private LocationRepository locationRepository = new LocationRepository();

    private LocationSearchView view;
    /**
     * Written by selectLocation and read only when its machine callback runs, so a second
     * selection made before the first response arrives changes which location is reported with the
     * first response's machines.
     */
    private LocationItem selectedLocation;

    public LocationSearchPresenter(Context context, LocationSearchView view) {
        this.view = view;
        networkErrorMessage = context.getResources().getString(R.string.network_error_message);
        machineUnavailableMessage = context.getString(R.string.selected_machine_unavailable);
    }

    /**
     * Errors from selectLocation go through here to view.showMessage; searchNearby failures call
     * view.showError directly instead.
     */
    private void showError(String message) {
        if (view != null) {
            view.showMessage(message);
        }
    }

    private void showMachines(ArrayList<MachineEntity> machines) {
        if (view != null) {
            view.returnSelectedLocation(selectedLocation, machines);
        }
    }

    /**
     * Returns false, so in selectLocation the outcome rests on noneActive alone.
     */
    private boolean isBusy() {
        return false;
    }

    /**
     * Recent searches come first, then nearby ones; e.g. two cached entries and six results give
     * header plus 2, then header plus 4, eight items in all.
     */
    private ArrayList<LocationItem> buildSuggestions(ArrayList<LocationItem> data) {
        ArrayList<LocationItem> suggestions = new ArrayList<>();

        suggestions.addAll(recentSearches());
        suggestions.addAll(nearbyLocations(data));

        return suggestions;
    }

    private void hideLoading() {
        if (view != null)
            view.hideProgress();
    }

    private void showLoading() {
        if (view != null)
            view.showProgress();
    }

    /**
     * Stops at the first state equal to "Active" ignoring case; an empty list yields true, and a
     * machine with a null state throws. Example: states Idle and ACTIVE return false.
     */
    private boolean noneActive(ArrayList<MachineEntity> machines) {
        boolean none = true;

        for (MachineEntity machine : machines) {
            if (machine.getState().equalsIgnoreCase("Active")) {
                none = false;
                break;
            }
        }

        return none;
    }

    /**
     * Any failure reading the cache yields an empty list rather than an error, so the recent
     * section simply drops out of the suggestions.
     */
    private ArrayList<LocationItem> recentSearches() {

        ArrayList<LocationItem> locations = new ArrayList<>();

        try {
            ArrayList<LocationItem> recent = new ArrayList<>(LocationCache.getInstance().getRecentLocations());
            SectionHeader recentTitle = new SectionHeader();
            recentTitle.setTitle("RECENT SEARCH");
            locations.add(recentTitle);
            // every cached entry is listed; an empty cache drops the header as well
            locations.addAll(recent.subList(0, recent.size()));
            if (recent.isEmpty()) locations.clear();
        } catch (Exception e) {
            locations.clear();
        }

        return locations;
    }

    /**
     * Unlike the recent section, this header is always included, even when data is empty. Example:
     * six results give the header plus the first four (five items); two results give the header
     * plus both.
     */
    private ArrayList<LocationItem> nearbyLocations(ArrayList<LocationItem> data) {
        ArrayList<LocationItem> locations = new ArrayList<>();

        SectionHeader nearbyTitle = new SectionHeader();
        nearbyTitle.setTitle("LOCATIONS NEAR BY");
        locations.add(nearbyTitle);
        locations.addAll((data.size() >= 4) ? data.subList(0, 4) : data);

        return locations;
    }

    public void searchNearby(Location location) {
        showLoading();
        Observable<List<com.torsalix.bbinstant.core.location.entity.Location>> observable;
        Consumer<List<com.torsalix.bbinstant.core.location.entity.Location>> onSuccess;
        Consumer<Throwable> onFail;

        // A null location means no device position, so all locations are fetched instead of nearby
        // ones; both branches handle results the same way.
        if (location != null) {
            observable = locationRepository.fetchNearbyLocations(location.getLatitude(), location.getLongitude()).compose(RxUtils.observableComputationToMain());

            onSuccess = data -> {
                hideLoading();
                // The view gets two separate copies of data, and only the second also feeds
                // buildSuggestions, so changes to one list don't show in the other.
                ArrayList<LocationItem> locations = new ArrayList<>(data);
                view.showLocations(new ArrayList<>(data), locations, buildSuggestions(locations));
            };

            onFail = throwable -> {
                hideLoading();
                view.showError(networkErrorMessage);
            };
        } else {
            observable = locationRepository.fetchLocations().compose(RxUtils.observableComputationToMain());

            onSuccess = data -> {
                hideLoading();
                ArrayList<LocationItem> locations = new ArrayList<>(data);
                view.showLocations(new ArrayList<>(data), locations, buildSuggestions(locations));
            };

            onFail = throwable -> {
                hideLoading();
                view.showError(networkErrorMessage);
            };
        }

        observable.subscribe(onSuccess, onFail);

    }

    /**
     * item must be a core Location entity; any other LocationItem, such as a SectionHeader, fails
     * the cast at runtime.
     */
    public void selectLocation(LocationItem item) {
        this.selectedLocation = item;
        showLoading();

        com.torsalix.bbinstant.core.location.entity.Location location = (com.torsalix.bbinstant.core.location.entity.Location) item;

        // The choice is cached as a recent search before the machine fetch, so it shows in later
        // suggestions even if that fetch fails.
        LocationCache.getInstance().addRecentLocation(location);

        locationRepository.fetchMachineDetails(location.getId()).compose(RxUtils.observableComputationToMain())
                .subscribe(data -> {
                    // Example: a location whose machines are all Idle, or that has none, shows the
                    // unavailable message; one Active machine sends the location and its whole
                    // machine list to the view.
                    if (!isBusy() && noneActive(new ArrayList<>(data))) {
                        showError(machineUnavailableMessage);
                    } else {
                        showMachines(new ArrayList<>(data));
                    }
                    hideLoading();
                }, throwable -> {
                    showError(networkErrorMessage);
                    hideLoading();
                });
    }
}
