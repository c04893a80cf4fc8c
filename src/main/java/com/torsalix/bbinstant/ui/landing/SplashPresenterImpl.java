/*
 * Routes the app after launch. Construction hides the splash controls and refreshes session state.
 * startAppFlow then opens onboarding after two seconds when the walkthrough flag is unset, the
 * main screen after refreshing cached locations when a token exists, and login otherwise. In the
 * logged-in path the main screen opens whether the refresh succeeds or fails. Every timer and
 * fetch goes into one CompositeDisposable, which is disposed on navigation, on a scan tap or on
 * destroy.
 */
package com.torsalix.bbinstant.ui.landing;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.LegacyPrefsMigrator;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.core.location.repository.LocationRepository;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;
import com.torsalix.bbinstant.analytics.events.ScreenViewEvent;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.login.LoginActivity;
import com.torsalix.bbinstant.ui.walkthrough.OnBoardingActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import in.dortarix.godel.PaymentActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashPresenterImpl implements SplashPresenter {

    /**
     * Holds every timer and fetch this presenter starts; once it is disposed, RxJava disposes
     * anything added later at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private LocationRepository locationRepository = new LocationRepository();

    private SplashView view;

    /**
     * Hides the splash controls, sets the offline heads-up flag and refreshes the session id
     * before any routing starts.
     */
    protected SplashPresenterImpl(SplashView view){
        this.view = view;
        view.setLoading(false);
        SharedPrefs.getInstance().putBoolean("shouldShowOfflineHeadsUp",true);
        App.getInstance().refreshSessionId();
    }

    /**
     * Finishing and disposing together cancels the three-second reveal timer, so setLoading(true)
     * cannot run after navigation.
     */
    private void closeScreen(){
        ((Activity) view.getContext()).finish();
        disposables.dispose();
    }

    private boolean isWalkThroughShown(){
        return SharedPrefs.getInstance().getBoolean("walkThroughShown");
    }

    private boolean isUserLoggedIn(){
        return !TextUtils.isEmpty(ClientCredentials.getInstance().getToken());
    }

    private void openOnboarding(){
        view.startActivity(new Intent(view.getContext(), OnBoardingActivity.class));
        closeScreen();
    }

    @Override
    public void startAppFlow(Location location){
        ScreenTracking.ScreenEvents.trackSplashLaunch();

        // Migration runs before the walkthrough flag and the token are read below.
        LegacyPrefsMigrator.migrate();

        // First launch shows onboarding after a fixed two-second wait; this timer is added to
        // the disposables.
        if (!isWalkThroughShown()) {
            disposables.add(io.reactivex.Completable.timer(2, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::openOnboarding, Throwable::printStackTrace));
        } else if (isUserLoggedIn()) {
            PaymentActivity.preFetch( ((Activity)view.getContext()), "YOUR_CLIENT_ID");

            Observable observable;
            Consumer<List> onSuccess;
            Consumer<Throwable> onError;

            // Without a fix, the cached recent locations are refreshed by id; with one, the same
            // list is sent with latitude and longitude to fetch nearby entries.
            if (location == null) {
                observable = locationRepository
                        .fetchLocationsById(LocationCache.getInstance().getRecentLocations())
                        .compose(RxUtils.observableIoToMain());
                onSuccess = locations -> {
                    LocationCache.getInstance().updateLocations(locations);

                    view.startActivity(new Intent(view.getContext(), BBInstantActivity.class));
                    closeScreen();
                };

                // Errors are dropped and navigation still happens, so a failed refresh never
                // blocks launch and the cache keeps its old content.
                onError = throwable -> {
                    view.startActivity(new Intent(view.getContext(), BBInstantActivity.class));
                    closeScreen();
                };
            } else {
                observable = locationRepository
                        .fetchLocationsNear(LocationCache.getInstance().getRecentLocations(),
                                location.getLatitude(),
                                location.getLongitude())
                        .compose(RxUtils.observableIoToMain());
                onSuccess = locations -> {
                    LocationCache.getInstance().updateLocations(locations);

                    view.startActivity(new Intent(view.getContext(), BBInstantActivity.class));
                    closeScreen();
                };

                onError = throwable -> {
                    view.startActivity(new Intent(view.getContext(), BBInstantActivity.class));
                    closeScreen();
                };
            }

            disposables.add(observable.subscribe(onSuccess, onError));
            // Reveals the title and scan button if the fetch is still pending after three seconds.
            // For example, a fetch taking five seconds shows them at 3 s and navigates at 5 s,
            // while a fetch that finishes first disposes this timer through closeScreen.
            disposables.add(
                    io.reactivex.Completable.timer(3 * 1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(() -> view.setLoading(true), Throwable::printStackTrace)
            );
        } else {
            // No token: login opens at once, without the timers used by the other branches.
            ScreenTracking.ScreenEvents.trackLauncherOpen();
            view.startActivity(new Intent(view.getContext(), LoginActivity.class));
            closeScreen();
        }
    }

    @Override
    public void onScanClick(View view) {
        // The parameter shadows the view field, so the intent is built from the tapped widget's
        // context and started through this.view.
        Intent intent = new Intent(view.getContext(), BBInstantActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("deeplink", "machineFragment");
        bundle.putString("action","scanQr");
        intent.putExtra("extras",bundle);
        this.view.startActivity(intent);
        // Disposing cancels the pending fetch and timer so they cannot also open the main screen;
        // the splash itself is not finished here.
        disposables.dispose();
        ScreenTracking.FeedbackEvents.trackEventWithLabel(ConnectionEvent.ConnectionStatus.ATTEMPT,"");
        ScreenTracking.ScreenEvents.trackScanClick(ScreenViewEvent.ScreenType.SPLASH);
        disposables.dispose();
    }

    @Override
    public void onDestroy() {
        // Also cancels the onboarding timer if the screen is left within two seconds.
        disposables.dispose();
    }
}
