/*
 * Asks the zero-click SDK whether the cached user is approved, building a SimplUser from the
 * user's email and phone number; SimplApprovalListener pushes the answer into this Observable. The
 * SDK call runs on subscription, and no cancellable is registered.
 */
package com.torsalix.bbinstant.core.payments.repository;

import android.util.Pair;

import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.storage.UserCache;
import com.lansaro.android.zeroClickSdk.Simpl;
import com.lansaro.android.zeroClickSdk.SimplUser;

import io.reactivex.Observable;

public class SimplApprovalRepository {

    private PaymentRepository paymentRepository = new PaymentRepository();

    public Observable<Pair<PaymentType, Boolean>> isSimplUserApproved() {
        return Observable.create((e) -> {
            String mobile = UserCache.getInstance().getUser().getUser().getPhoneNo();
            // A leading "+91" is stripped, e.g. "+91" followed by ten digits leaves just the ten
            // digits.
            if (mobile.substring(0, 3).equals("+91")) {
                mobile = mobile.substring(3);
            }
            String email = UserCache.getInstance().getUser().getUser().getEmail();
            SimplUser simplUser = new SimplUser(email,mobile);
            Simpl.getInstance().isUserApproved(simplUser).execute(new SimplApprovalListener(this, e));
        });
    }
}
