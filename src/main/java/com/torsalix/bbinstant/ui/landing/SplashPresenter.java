/*
 * Contract for splash routing: start with an optional fix, handle scan, release.
 */
package com.torsalix.bbinstant.ui.landing;

import android.location.Location;
import android.view.View;

public interface SplashPresenter {
    void startAppFlow(Location location);
    void onScanClick(View view);
    void onDestroy();

}
