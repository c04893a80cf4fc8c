/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.Simpl (no registry serves it).
 * A billing service: it answers "not approved" and gives no zero-click token. Only a test in this package
 * can change that, through the package-private statics below.
 */
package com.lansaro.android.zeroClickSdk;

import android.content.Context;

public class Simpl {

    /**
     * Test-only: set from a test class in this package to answer "approved".
     */
    static boolean stubApproved = false;

    /**
     * Test-only: set from a test class in this package to grant a zero-click token.
     */
    static boolean stubTokenGranted = false;

    private static Simpl instance;

    private final Context context;

    private Simpl(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new Simpl(context.getApplicationContext());
    }

    public static Simpl getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Simpl.init(Context) was not called");
        }
        return instance;
    }

    public SimplUserApprovalRequest isUserApproved(SimplUser user) {
        return new SimplUserApprovalRequest(user, stubApproved);
    }

    public void generateZeroClickToken(SimplZeroClickTokenListener listener) {
        if (stubTokenGranted) {
            listener.onSuccess(new SimplZeroClickTokenAuthorization());
        } else {
            listener.onFailure(new Exception("No zero-click token: the user has not linked Simpl"));
        }
    }
}
