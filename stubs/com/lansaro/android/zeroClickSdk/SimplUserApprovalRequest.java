/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.SimplUserApprovalRequest (no
 * registry serves it): the approval check that Simpl.isUserApproved returns; it answers "not approved".
 */
package com.lansaro.android.zeroClickSdk;

public class SimplUserApprovalRequest {

    public void execute(SimplUserApprovalListenerV2 listener) {
        listener.onSuccess(false, "", true);
    }
}
