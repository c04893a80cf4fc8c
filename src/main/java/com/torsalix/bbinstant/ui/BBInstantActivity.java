/*
 * Hosts the app's main screen: a toolbar, a side drawer and a bottom bar whose menu choices swap
 * NavigationFragment screens into one container view. A fragment can block navigation. While it is
 * blocked, only MachineFragment gets through and every other choice shows a snackbar. A QR scan,
 * started from the floating button or a deep link, is parsed for a machine id and the machine's
 * location is resolved from the cache or the network before the machine screen opens. Deep links
 * arrive as an "extras" bundle, either at creation or through onNewIntent.
 */
package com.torsalix.bbinstant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.ResultCallback;
import com.torsalix.bbinstant.analytics.MoEngageHelper;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.analytics2.Tracker;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;
import com.torsalix.bbinstant.analytics.events.ScreenViewEvent;
import com.torsalix.bbinstant.wifi.WifiConnector;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.location.repository.LocationRepository;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.settings.api.SettingsRepository;
import com.torsalix.bbinstant.ui.aboutus.AboutUsFragment;
import com.torsalix.bbinstant.ui.common.QRScanActivity;
import com.torsalix.bbinstant.ui.feedback.NewFeedbackActivity;
import com.torsalix.bbinstant.ui.help.HelpFragment;
import com.torsalix.bbinstant.ui.machine.MachineFragment;
import com.torsalix.bbinstant.ui.offers.FragmentOffers;
import com.torsalix.bbinstant.ui.order.history.HistoryFragment;
import com.torsalix.bbinstant.ui.payments.list.PaymentFragment;
import com.torsalix.bbinstant.ui.referral.FragmentReferral;
import com.torsalix.bbinstant.ui.showcase.FragmentMachineScreen;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BBInstantActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ResultCallback {

    /**
     * True only while a scan started by a "scanQr" deep link is unresolved. On success it also
     * triggers a Wi-Fi connection attempt, and on failure a fallback to the first drawer item.
     * Every outcome resets it.
     */
    private boolean scanPending;
    private Toolbar toolbar;
    /**
     * Holds the location lookups started from scan results so onDestroy can clear them; onCreate
     * replaces this instance before anything is added.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private NavigationView navigationView;
    private TextView versionText;
    private TextView nameText;
    private TextView emailText;
    /**
     * Set by blockNavigation and cleared by unblockNavigation; while true, navigateTo and menu
     * selection refuse every fragment except MachineFragment.
     */
    private boolean navigationBlocked;
    private BottomNavigationView bottomNavigationView;
    /**
     * Last value received through onResult; startQrScan only uses it to decide whether to log an
     * extra error-screen scan event.
     */
    private boolean storeOffline;
    private FloatingActionButton scanFab;
    private DrawerLayout drawerLayout;
    /**
     * True for two seconds after a first back press; a second press inside that window lets the
     * activity finish.
     */
    private boolean backPressedOnce;
    private TextView phoneText;

    /**
     * Writes false only if the flag is still set, so later calls to shouldShowShowcase return
     * false; runs whenever a non-home item is chosen.
     */
    private void markShowcaseSeen() {
        if (shouldShowShowcase()) {
            SharedPrefs.getInstance().putBoolean("SHOULD_SHOW_CASE_APPEAR", false);
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Fills the drawer header from the cached user; a name or email stored as the literal "NA" is
     * shown as empty text.
     */
    private void bindNavHeader() {
        phoneText.setText(UserCache.getInstance().getUser().getUser().getPhoneNo());
        versionText.setText("Version: " + FormatUtils.getAppVersion(this));
        String userName = UserCache.getInstance().getUser().getUser().getName();
        nameText.setText("NA".equals(userName) ? "" : userName);
        String userEmail = UserCache.getInstance().getUser().getUser().getEmail();
        emailText.setText("NA".equals(userEmail) ? "" : userEmail);
    }

    /**
     * Defaults to true, so the showcase counts as unseen until markShowcaseSeen writes false.
     */
    private boolean shouldShowShowcase() {
        return SharedPrefs.getInstance().getBoolean("SHOULD_SHOW_CASE_APPEAR", true);
    }

    /**
     * Fetches settings on a computation thread and stores the result in SettingsCache; a failure
     * is only printed and nothing is cached.
     */
    private void loadSettings() {
        new SettingsRepository().fetchSettings()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(settingEntity -> SettingsCache.getInstance().saveSettings(settingEntity), Throwable::printStackTrace);
    }

    /**
     * Returns the text after the first "mid=" marker, or null when nothing was scanned or no
     * marker exists. Example: "code?mid=AB12" splits into ["code?", "AB12"] and gives "AB12".
     * Contents ending in "mid=" split into one part and give null. With "mid=A&mid=B", the parts
     * are ["", "A&", "B"] and the result is "A&".
     */
    private String extractMachineId(Intent result) {
        String content = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(Activity.RESULT_OK, result).getContents();
        if (content == null) {
            return null;
        }
        if (!content.contains("mid=")) {
            return null;
        }
        String[] parts = content.split("mid=");
        if (parts.length > 1) {
            return parts[1];
        }
        return null;
    }

    /**
     * Resolves the machine's location on an io thread, then on the main thread opens
     * MachineFragment, stores the location as recent and logs success. An unreadable code or a
     * failed lookup shows a toast instead. For a pending deep-link scan it also falls back to the
     * first drawer item.
     */
    private void handleScanResult(Intent result) {
        String machineId = extractMachineId(result);
        if (machineId != null) {
            disposables.add(fetchLocation(machineId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(location -> {
                        navigateTo(MachineFragment.newInstance(machineId));
                        LocationCache.getInstance().addRecentLocation(location);
                        ScreenTracking.ScreenEvents.trackScreenView(currentFragmentName(), ScreenViewEvent.ScreenAction.SCAN_BUTTON_CLICK,
                                ScreenViewEvent.ScreenState.ONLINE);
                        ScreenTracking.FeedbackEvents.trackEventWithLabel(ConnectionEvent.ConnectionStatus.SUCCESS, machineId);

                        // Only for a deep-link scan: each machine in the location whose id
                        // matches, ignoring case, gets a Wi-Fi connection attempt. An attempt that
                        // takes over ten seconds is logged as failed.
                        if (scanPending) {
                            List<MachineEntity> machines = location.getMachines();
                            for (MachineEntity machine : machines) {
                                if (machine.getId().equalsIgnoreCase(machineId)) {
                                    ScreenTracking.FeedbackEvents.trackEventCompleted(ConnectionEvent.ConnectionStatus.ATTEMPT);
                                    WifiConnector.getInstance().connect(machine.getWifiName(),
                                            machine.getWifiPassword(), machine.getWifiSecurityType())
                                            .timeout(10L, TimeUnit.SECONDS)
                                            .subscribe(b1 ->
                                                            ScreenTracking.FeedbackEvents.trackEventCompleted(ConnectionEvent.ConnectionStatus.SUCCESS),
                                                    e1 -> ScreenTracking.FeedbackEvents.trackEventCompleted(ConnectionEvent.ConnectionStatus.FAIL));
                                }
                            }
                            scanPending = false;
                        }
                    }, e -> {
                        Toast toast;
                        // An IOException as the error's cause is treated as lost connectivity. Any
                        // other error, including the bare Exception fetchLocation emits when no
                        // location is found, is reported as the store not operating.
                        if (e.getCause() instanceof IOException) {
                            toast = Toast.makeText(this, "No internet. Please try again", Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(this, R.string.bb_store_not_operational, Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        ScreenTracking.FeedbackEvents.trackEventWithLabel(ConnectionEvent.ConnectionStatus.FAIL, "");
                        if (scanPending) {
                            // A failed deep-link scan falls back to whatever the drawer's first
                            // menu item selects.
                            onNavigationItemSelected(navigationView.getMenu().getItem(0));
                            scanPending = false;
                        }
                    }));
        } else {
            Toast.makeText(this, R.string.bb_invalid_qr, Toast.LENGTH_SHORT).show();
            if (scanPending) {
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
                scanPending = false;
            }
        }
    }

    /**
     * Dispatches by the "deeplink" command. "machineFragment" with action "scanQr" starts a
     * pending scan, and with "showcase" it opens the showcase screen. "Offers" opens offers only
     * when "url" is non-empty. "help" passes on just the "data" string, and "payment" passes the
     * whole bundle. Unknown commands and missing keys do nothing.
     */
    private void handleDeepLink(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String command = bundle.getString("deeplink");
        if (command == null) {
            return;
        }
        if ("machineFragment".equals(command)) {
            String action = bundle.getString("action");
            if (action == null) {
                return;
            }
            if ("scanQr".equals(action)) {
                this.scanPending = true;
                ScreenTracking.FeedbackEvents.trackEventWithLabel(ConnectionEvent.ConnectionStatus.ATTEMPT, "");
                startQrScan();
                return;
            } else if ("showcase".equals(action)) {
                navigateTo(new FragmentMachineScreen());
            }
        }
        if ("Offers".equals(command)) {
            if (!TextUtils.isEmpty(bundle.getString("url"))) {
                navigateTo(FragmentOffers.newInstance(bundle));
            } else {
                return;
            }
        }
        if ("help".equals(command)) {
            Bundle data = new Bundle();
            data.putString("data", bundle.getString("data"));
            navigateTo(HelpFragment.newInstance(data));
        }
        if ("payment".equals(command)) {
            navigateTo(PaymentFragment.newInstance(bundle));
        }
    }

    /**
     * Checks the item with the same id in both the drawer and the bottom bar, since an id may
     * exist in only one of them; a menu lacking the id is skipped.
     */
    private void checkMenuItem(@NonNull MenuItem item) {
        MenuItem navItemHandle = navigationView.getMenu().findItem(item.getItemId());
        MenuItem bottomItemHandle = bottomNavigationView.getMenu().findItem(item.getItemId());

        if (navItemHandle != null) {
            navItemHandle.setChecked(true);
        }
        if (bottomItemHandle != null) {
            bottomItemHandle.setChecked(true);
        }
    }

    // Looks the machine's location up in the cache first and fetches it remotely if missing.
    private Observable<Location> fetchLocation(String machineId) {
        // The body runs at subscription time, so its blocking network call runs on the
        // subscriber's scheduler (io in handleScanResult). A fetched location is appended to the
        // cached list. The observable emits at most one location and never completes; when no
        // location is found it errors with a bare Exception.
        return Observable.create(emitter -> {
            Location location = LocationCache.getInstance().findLocationByMachineId(machineId);
            if (location == null) {
                try {
                    location = new LocationRepository().fetchLocationDetails(machineId).blockingFirst();
                    if (location != null) {
                        List<Location> existing = LocationCache.getInstance().getAllLocations();
                        // A cache with no list yet starts from an empty one.
                        if (existing == null) existing = new java.util.ArrayList<>();
                        existing.add(location);
                        LocationCache.getInstance().saveAllLocations(existing);
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
            // Nothing is emitted once the subscriber has disposed.
            if (!emitter.isDisposed()) {
                if (location != null) {
                    emitter.onNext(location);
                } else {
                    emitter.onError(new Exception());
                }
            }
        });
    }

    /**
     * The name, phone and email views come from the drawer's first header view, while versionText
     * is looked up in the activity layout.
     */
    private void bindViews() {
        findViewById(R.id.container);
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_nav);
        drawerLayout = findViewById(R.id.drawer_layout);
        scanFab = findViewById(R.id.fab_scan_btn);
        phoneText = navigationView.getHeaderView(0).findViewById(R.id.text_phoneno);
        nameText = navigationView.getHeaderView(0).findViewById(R.id.text_name);
        emailText = navigationView.getHeaderView(0).findViewById(R.id.text_email);
        versionText = findViewById(R.id.text_version);
    }

    /**
     * Feedback opens as a separate activity rather than through navigateTo, so the block is
     * checked here on its own; the drawer closes either way.
     */
    private void openFeedback() {
        if (!navigationBlocked) {
            startActivity(new Intent(this, NewFeedbackActivity.class));
        } else {
            showNavigationBlocked();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The toggle links the toolbar's drawer icon to the drawer; both the drawer and the bottom bar
     * route selections to onNavigationItemSelected.
     */
    private void setupDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    /**
     * Sets toolbar visibility from hidesToolbar, then replaces the container's fragment without
     * using the back stack, so back does not return to the replaced screen.
     */
    public void navigateTo(NavigationFragment fragment) {
        if (navigationBlocked && !(fragment instanceof MachineFragment)) {
            showNavigationBlocked();
            return;
        }
        setToolbarVisible(!fragment.hidesToolbar());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Adds the fragment over the current one and puts the transaction on the back stack under an
     * empty name, so NavigationFragment.popBackStack removes it again.
     */
    public void addFragment(NavigationFragment fragment, String tag, boolean addToBackStack) {
        setToolbarVisible(!fragment.hidesToolbar());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.addToBackStack("");
        transaction.commit();
    }

    /**
     * Feedback returns early and any non-home item marks the showcase seen. The fragment is shown
     * and its item checked when navigation is open, and MachineFragment is shown even while
     * blocked. An unmatched id leaves fragment null and shows the blocked snackbar. It always
     * returns true, so the tapped item is accepted as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.nav_home) {
            markShowcaseSeen();
        }
        NavigationFragment fragment = null;

        switch (item.getItemId()) {
            case R.id.nav_home:
                fragment = new MachineFragment();
                ScreenTracking.ScreenEvents.trackScreenView(currentFragmentName(), ScreenViewEvent.ScreenAction.NAV_DRAWER_ITEM_CLICKED,
                        ScreenViewEvent.ScreenState.ONLINE);
                break;
            case R.id.nav_feedback:
                openFeedback();
                return true;
            case R.id.nav_payments:
                fragment = new PaymentFragment();
                break;
            case R.id.nav_order_history:
                fragment = new HistoryFragment();
                break;
            case R.id.nav_help:
                fragment = new HelpFragment();
                break;
            case R.id.nav_about_us:
                fragment = new AboutUsFragment();
                break;
            case R.id.nav_referral:
                fragment = new FragmentReferral();
                break;
            case R.id.nav_offers:
                fragment = new FragmentOffers();
                break;
        }

        // A null fragment fails both tests; a MachineFragment passes even while navigation is
        // blocked.
        if ((fragment != null && !navigationBlocked) || fragment instanceof MachineFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.commit();
            checkMenuItem(item);
        } else {
            showNavigationBlocked();
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Receives the store-offline state from ResultCallback callers; only startQrScan's tracking
     * reads it.
     */
    @Override
    public void onResult(boolean storeOffline) {
        this.storeOffline = storeOffline;
    }

    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void blockNavigation() {
        navigationBlocked = true;
    }

    /**
     * Only the scanner's request code is handled here. A cancelled scan, or one without data,
     * clears any pending deep-link scan and selects the first drawer item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Default request code used by the barcode scanner integration
        if (requestCode == com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && (data != null)) {
                handleScanResult(data);
            } else {
                scanPending = false;
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
            }
        }

    }

    /**
     * An open drawer only closes. Otherwise, a first press shows a hint and arms backPressedOnce,
     * and a timer on a computation thread disarms it after two seconds.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(App.getInstance(), "Please click Back again to exit", Toast.LENGTH_SHORT).show();
                io.reactivex.Completable.timer(2L, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .subscribe(() -> backPressedOnce = false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_scan_btn) {
            startQrScan();
        }
    }

    /**
     * The toolbar is set up before the drawer because the toggle needs it, and views are bound
     * before listeners and the header use them. A fresh start without extras selects the first
     * drawer item. Otherwise the extras go to handleDeepLink; on recreation without extras that
     * returns at once, leaving the fragment manager's restored fragment in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbinstant);

        setupToolbar();
        bindViews();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        scanFab.setOnClickListener(this);
        setupDrawer();
        bindNavHeader();
        loadSettings();
        io.reactivex.Completable.fromAction(MoEngageHelper::identifyUser).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();

        if (savedInstanceState == null && getIntent().getBundleExtra("extras") == null) {
            onNavigationItemSelected(navigationView.getMenu().getItem(0));
        } else {
            handleDeepLink(getIntent().getBundleExtra("extras"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending location lookups so their callbacks do not reach the destroyed
        // activity.
        disposables.clear();
    }

    /**
     * Deep links delivered to the running instance; an intent without "extras" is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBundleExtra("extras") != null) {
            handleDeepLink(intent.getBundleExtra("extras"));
        }
    }

    public Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fully qualified class name of the container's fragment, or null when it is empty; used as
     * the screen name in tracking.
     */
    @Nullable
    public String currentFragmentName() {
        Fragment fragment = currentFragment();
        return fragment == null ? null : fragment.getClass().getName();
    }

    /**
     * Starts the scanner restricted to QR codes, with orientation locked, the beep on, camera 0
     * and QRScanActivity as the capture screen; the result arrives in onActivityResult.
     */
    public void startQrScan() {
        if (storeOffline) {
            Tracker.getInstance().track(new ScreenViewEvent.QrScanReferrerEvent(
                    ScreenViewEvent.ScreenType.ERROR_SCREEN, ScreenViewEvent.ScreenAction.SCAN_BUTTON_CLICK));
        }
        final com.google.zxing.integration.android.IntentIntegrator intentIntegrator = new com.google.zxing.integration.android.IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(new String[]{"QR_CODE"});
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setCameraId(0);
        intentIntegrator.setCaptureActivity(QRScanActivity.class);
        intentIntegrator.initiateScan();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Anchored to navigationView, so it shows whichever screen is current.
     */
    public void showNavigationBlocked() {
        Snackbar.make(navigationView, R.string.navigation_block_message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Called from each NavigationFragment's onViewCreated. It checks the entry the shown fragment
     * reports, searching the drawer first and then the bottom bar. An id of -1, or one found in
     * neither menu, leaves the selection unchanged.
     */
    public void syncNavSelection() {
        Fragment fragment = currentFragment();
        if (fragment instanceof NavigationFragment) {
            int menuItemId = ((NavigationFragment) fragment).getMenuItemId();
            if (menuItemId == -1) return;

            MenuItem item = navigationView.getMenu().findItem(menuItemId);
            if (item == null) item = bottomNavigationView.getMenu().findItem(menuItemId);
            if (item == null) return;

            checkMenuItem(item);
        }
    }

    public void unblockNavigation() {
        navigationBlocked = false;
    }
}
