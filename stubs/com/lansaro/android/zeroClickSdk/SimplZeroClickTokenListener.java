/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.SimplZeroClickTokenListener (no
 * registry serves it): the result of Simpl.generateZeroClickToken.
 */
package com.lansaro.android.zeroClickSdk;

public interface SimplZeroClickTokenListener {

    void onSuccess(SimplZeroClickTokenAuthorization authorization);

    void onFailure(Throwable throwable);
}
