/*
 * Stand-in for the zero-click pay-later SDK's com.lansaro.android.zeroClickSdk.SimplUser (no registry serves
 * it): the user whose approval is asked for.
 */
package com.lansaro.android.zeroClickSdk;

public class SimplUser {

    public SimplUser(String email, String phoneNumber) {
    }
}
