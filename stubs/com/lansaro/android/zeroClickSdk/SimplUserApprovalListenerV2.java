/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.SimplUserApprovalListenerV2 (no
 * registry serves it): the result of an approval check.
 */
package com.lansaro.android.zeroClickSdk;

public interface SimplUserApprovalListenerV2 {

    void onSuccess(boolean approved, String message, boolean completeResponse);

    void onError(Throwable throwable);
}
