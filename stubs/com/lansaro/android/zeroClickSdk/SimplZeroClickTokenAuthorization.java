/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.SimplZeroClickTokenAuthorization
 * (no registry serves it): a granted zero-click token. The app reads nothing from it.
 */
package com.lansaro.android.zeroClickSdk;

public class SimplZeroClickTokenAuthorization {

    SimplZeroClickTokenAuthorization() {
    }
}
