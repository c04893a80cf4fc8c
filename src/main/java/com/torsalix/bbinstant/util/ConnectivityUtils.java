package com.torsalix.bbinstant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsalix.bbinstant.App;

/**
 * Network state of the device.
 */
public class ConnectivityUtils {

    /**
     * Whether the active network is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) App.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMgr == null ? null : conMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
