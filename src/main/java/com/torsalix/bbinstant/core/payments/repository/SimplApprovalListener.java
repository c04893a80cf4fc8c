/*
 * Bridges the zero-click SDK's approval callback into an RxJava emitter, emitting a (SIMPL,
 * approval) pair on success and replacing any SDK error with a BalanceSyncException tagged SIMPL.
 */
package com.torsalix.bbinstant.core.payments.repository;

import android.util.Pair;

import com.torsalix.bbinstant.wallet.error.BalanceSyncException;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.lansaro.android.zeroClickSdk.SimplUserApprovalListenerV2;

import io.reactivex.ObservableEmitter;

class SimplApprovalListener implements SimplUserApprovalListenerV2 {

    /**
     * The emitter comes from SimplApprovalRepository's Observable.create; the isDisposed checks
     * drop results that arrive after the subscriber has left.
     */
    final ObservableEmitter<Pair<PaymentType, Boolean>> emitter;

    SimplApprovalListener(SimplApprovalRepository approvalRepository, ObservableEmitter<Pair<PaymentType, Boolean>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(boolean approval, String approvalMessage, boolean completeResponse) {
        if (!emitter.isDisposed())
            emitter.onNext(new Pair<>(PaymentType.SIMPL, approval));
    }


    @Override
    public void onError(Throwable throwable) {
        if (!emitter.isDisposed())
            emitter.onError(new BalanceSyncException(PaymentType.SIMPL));
    }
}
