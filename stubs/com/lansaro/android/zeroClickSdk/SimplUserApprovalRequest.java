/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.SimplUserApprovalRequest (no
 * registry serves it): the approval check that Simpl.isUserApproved returns.
 */
package com.lansaro.android.zeroClickSdk;

public class SimplUserApprovalRequest {

    private final SimplUser user;
    private final boolean approved;

    SimplUserApprovalRequest(SimplUser user, boolean approved) {
        this.user = user;
        this.approved = approved;
    }

    public void execute(SimplUserApprovalListenerV2 listener) {
        listener.onSuccess(approved, "", true);
    }
}
