/*
 * Lets the user pick a location and returns it, with its machines, to the calling activity.
 * onCreate runs init, setupViews and setupListeners in that order, because the adapter must exist
 * before the recycler takes it and the views must exist before listeners attach. When GPS is
 * present and fine-location permission is granted, a Play services settings check leads to
 * onLocationEnabled, which asks the presenter for nearby places if the device is online. The
 * presenter answers through showLocations and the progress and message callbacks. Typing filters
 * the loaded list through the adapter, and a row tap goes to the presenter.
 */
package com.torsalix.bbinstant.ui.location_search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.util.ConnectivityUtils;
import com.torsalix.bbinstant.util.KeyboardUtils;
import com.torsalix.bbinstant.util.LocationTracker;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends AppCompatActivity implements LocationSearchView, EmptyStateListener, LocationItemClickListener {

    private final String tag = LocationSearchActivity.class.getSimpleName();
    /**
     * Copy of every location from the first showLocations call.
     */
    private ArrayList<Location> allLocations;
    /**
     * Rows shown while the search box is empty; cleared and refilled on the first load.
     */
    private ArrayList<LocationItem> recentLocations;
    /**
     * Rows the adapter filters. The adapter holds this same list object, and once it is non-empty
     * it marks the first load as done.
     */
    private ArrayList<LocationItem> nearbyLocations;

    private LocationTracker locationHelper;
    private LocationSearchAdapter adapter;
    private LocationSearchPresenter presenter;

    private RecyclerView resultsRecycler;
    private EditText searchEditText;
    private ProgressBar progressBar;
    private LinearLayout currentLocationLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout emptyResultsLayout;
    private RelativeLayout lastSearchedLayout;
    private Button retryButton;

    /**
     * True only when a LocationManager exists and lists the GPS provider among all providers,
     * whether enabled or not.
     */
    private boolean isGpsSupported(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;

        List<String> providerList = locationManager.getAllProviders();
        if (null == providerList)
            return false;

        return providerList.contains(LocationManager.GPS_PROVIDER);
    }

    private void init() {
        // Lists start empty so showLocations can test nearbyLocations.size() before any data
        // arrives.
        allLocations = new ArrayList<>();
        nearbyLocations = new ArrayList<>();
        recentLocations = new ArrayList<>();

        // The activity is both the view and the context passed to the presenter.
        presenter = new LocationSearchPresenter(this, this);

        adapter = new LocationSearchAdapter(this);
        // The adapter reports empty results and row taps back to this activity.
        adapter.setEmptyStateListener(this);
        adapter.setItemClickListener(this);
    }

    /**
     * Checks device location settings against a high-accuracy request; success leads straight to
     * onLocationEnabled.
     */
    private void requestLocationUpdates() {
        new GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();

        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true);

        com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> result =
                com.google.android.gms.location.LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        result.addOnSuccessListener(this, (com.google.android.gms.location.LocationSettingsResponse settingsResult) -> {
            onLocationEnabled();
        });

        // A resolvable failure opens the system dialog with request code 200, which
        // onActivityResult answers. Any other failure, or a dialog that cannot be launched, is
        // logged and ends in the rationale snackbar.
        result.addOnFailureListener(this, (Exception e) -> {
            if (e instanceof com.google.android.gms.common.api.ResolvableApiException) {
                try {
                    ((com.google.android.gms.common.api.ResolvableApiException) e).startResolutionForResult(this, 200);
                } catch (IntentSender.SendIntentException er) {
                    Log.e(tag, er.getMessage(), er);
                    showPermissionRationale();
                }
            } else {
                Log.e(tag, e.getMessage(), e);
                showPermissionRationale();
            }
        });
    }

    /**
     * Offline shows the error panel, whose retry button calls this again; online hides it and
     * searches near a fresh fetchLocation reading.
     */
    private void refreshLocationState() {
        if (ConnectivityUtils.isConnected()) {
            errorLayout.setVisibility(View.GONE);
            presenter.searchNearby(locationHelper.fetchLocation());
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onLocationEnabled() {
        // Location settings are satisfied here, so the current-location prompt row is hidden
        // before searching.
        currentLocationLayout.setVisibility(View.GONE);
        refreshLocationState();
    }

    private void setupListeners() {
        // Tapping the current-location row repeats the permission and settings flow from onCreate.
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check and same request code 100 as onCreate.
                if (androidx.core.content.ContextCompat.checkSelfPermission(LocationSearchActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(LocationSearchActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            100);
                } else {
                    requestLocationUpdates();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Whitespace-only input counts as empty: the empty-state panel hides, and the
                // recent list returns with its header.
                String query = charSequence.toString().trim();
                if (query.length() == 0) {
                    hideEmptyState();
                    lastSearchedLayout.setVisibility(View.VISIBLE);
                    adapter.setDisplayedItems(recentLocations);
                } else {
                    lastSearchedLayout.setVisibility(View.GONE);
                    // The query is trimmed and lowercased to match the adapter's lowercased names;
                    // for example, "  Mall " filters with "mall".
                    adapter.filter(charSequence.toString().trim().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocationState();
            }
        });
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        resultsRecycler = findViewById(R.id.rvSearchResults);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false));
        resultsRecycler.setAdapter(adapter);

        searchEditText = findViewById(R.id.etSearch);
        progressBar = findViewById(R.id.progressBar);
        currentLocationLayout = findViewById(R.id.llCurrentLocation);
        emptyResultsLayout = findViewById(R.id.rlEmptyResults);
        lastSearchedLayout = findViewById(R.id.rlLastSearchedLocations);
        retryButton = findViewById(R.id.btnRetry);
        // The error panel is found as the retry button's grandparent, so the layout must nest the
        // button two levels inside a RelativeLayout or this cast fails.
        errorLayout = (RelativeLayout) retryButton.getParent().getParent();

        // The keyboard stays hidden until showLocations first fills the list.
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Anchored on the recycler, so setupViews must have run first.
     */
    private void showPermissionRationale() {
        Snackbar.make(resultsRecycler, getString(R.string.rationale_enable_location_permission),
                Snackbar.LENGTH_SHORT).show();
    }

    // Overrides & callbacks

    @Override
    public void onItemClick(View view, LocationItem item) {
        presenter.selectLocation(item);
    }

    @Override
    public void returnSelectedLocation(LocationItem item, ArrayList<MachineEntity> machines) {
        Intent result = new Intent();
        // The cast requires a Location item.
        result.putExtra("location", (Location) item);
        result.putExtra("machines", machines);

        // The caller receives RESULT_OK with "location" and "machines" extras, and this screen
        // closes.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void showLocations(ArrayList<Location> allLocations, ArrayList<LocationItem>
            newLocations, ArrayList<LocationItem> presetLocations) {
        // An empty nearbyLocations marks the first load: it copies all locations, fills the
        // adapter's searchable rows, shows the recent list and opens the keyboard. Later calls
        // only swap the displayed rows to newLocations and leave the search set unchanged. If the
        // first load brings no nearby rows, the next call is treated as first again.
        if (nearbyLocations.size() == 0) {
            this.allLocations.clear();
            this.allLocations.addAll(allLocations);
            nearbyLocations.addAll(newLocations);
            adapter.setAllItems(nearbyLocations);
            recentLocations.clear();
            recentLocations.addAll(presetLocations);
            adapter.setDisplayedItems(recentLocations);
            searchEditText.setCursorVisible(true);
            KeyboardUtils.showKeyboard(this, searchEditText);
        } else {
            adapter.setDisplayedItems(newLocations);
        }
    }

    @Override
    public void showError(String error) {
        Snackbar.make(resultsRecycler, error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(resultsRecycler, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyState() {
        emptyResultsLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        emptyResultsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the settings-dialog request is handled; result codes other than OK and canceled are
        // ignored.
        if (requestCode == 200) {
            switch (resultCode) {
                case RESULT_OK:
                    onLocationEnabled();
                    break;

                case RESULT_CANCELED:
                    showPermissionRationale();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);

        // Created before init so later reads in refreshLocationState have a tracker.
        locationHelper = new LocationTracker(this);

        init();
        setupViews();
        setupListeners();

        // Without a GPS provider the screen only shows a snackbar and never starts the permission
        // or settings flow.
        if (isGpsSupported(this)) {
            // Request for the permission if not already granted
            if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Code 100 is matched in onRequestPermissionsResult.
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        100);
            } else {
                requestLocationUpdates();
            }
        } else {
            Snackbar.make(resultsRecycler, getString(R.string.GPS_not_supported),
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, which Android returns when the request is interrupted, is
        // skipped.
        if (requestCode == 100 && grantResults.length > 0) {
            // A grant leads straight to the settings check, the same path as when permission was
            // already held.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                // After a permanent denial the system reports no rationale, so nothing is shown.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionRationale();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back; returning true marks the event handled.
        onBackPressed();
        return true;
    }
}
