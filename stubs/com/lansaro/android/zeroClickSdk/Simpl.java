/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.Simpl (no registry serves it).
 * A billing service: it answers "not approved" and gives no zero-click token.
 */
package com.lansaro.android.zeroClickSdk;

import android.content.Context;

public class Simpl {

    private static Simpl instance;

    public static void init(Context context) {
        instance = new Simpl();
    }

    public static Simpl getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Simpl.init(Context) was not called");
        }
        return instance;
    }

    public SimplUserApprovalRequest isUserApproved(SimplUser user) {
        return new SimplUserApprovalRequest();
    }

    public void generateZeroClickToken(SimplZeroClickTokenListener listener) {
        listener.onFailure(new Exception("No zero-click token: the user has not linked Simpl"));
    }
}
