/*
 * Surface the splash presenter drives; presenter casts getContext() to Activity.
 */
package com.torsalix.bbinstant.ui.landing;

import android.content.Context;
import android.content.Intent;

public interface SplashView {
    void setLoading(boolean isLoading);
    Context getContext();

    void startActivity(Intent intent);
}
