/*
 * Launch screen that builds the presenter, takes one location reading and runs the presenter's
 * startup routing on the computation scheduler. It acts as the SplashView the presenter drives,
 * and its scan button forwards taps to the presenter. onDestroy disposes both the startup job and
 * the presenter's own subscriptions.
 */
package com.torsalix.bbinstant.ui.landing;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.util.LocationTracker;

public class SplashActivity extends AppCompatActivity implements SplashView {
    private SplashPresenter presenter;
    private io.reactivex.disposables.Disposable startUpDisposable;

    private View titleView;
    private View scanButton;

    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.btn_scan) {
                presenter.onScanClick(view);
            }
        }
    };

    @Override
    public void setLoading(boolean isLoading) {
        // True shows both title and scan button, false removes them from layout; the presenter
        // passes false when built and true after its three-second wait.
        titleView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        scanButton.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        scanButton = findViewById(R.id.btn_scan);
        titleView = findViewById(R.id.textView);

        scanButton.setOnClickListener(scanClickListener);

        presenter = new SplashPresenterImpl(this);

        LocationTracker locationHelper = new LocationTracker(this);
        // Read once, synchronously, before routing starts; a null result makes the presenter
        // refresh locations by id instead of by distance.
        final Location location = locationHelper.fetchLocation();

        startUpDisposable = io.reactivex.Completable.fromAction(() -> presenter.startAppFlow(location))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace);

    }

    @Override
    protected void onDestroy() {
        if (startUpDisposable != null) {
            startUpDisposable.dispose();
        }
        presenter.onDestroy();
        super.onDestroy();
    }
}
