/*
 * Simpl wallet whose balance stream is the repository's approval check passed through
 * validateSelection, while pay simply defers to the base wallet. Each construction also starts
 * fingerprint generation from the logged-in user's phone number and email and stores the resulting
 * session id in shared preferences.
 */
package com.torsalix.bbinstant.payments.model;

import android.content.Context;
import android.util.Pair;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;
import com.torsalix.bbinstant.core.payments.repository.SimplApprovalRepository;
import com.lansaro.android.fingerprint.SimplFingerprint;

import io.reactivex.Observable;

public class SimplPaymentMethod extends BaseWallet implements BalanceSource {

    private SimplApprovalRepository repository;

    /**
     * Static, so one retry allowance is shared by all instances and all calls, and it is reset
     * only by a successful generation.
     */
    private static volatile boolean fingerprintRetried;

    protected SimplPaymentMethod(WalletState state) {
        super(state);
        repository = new SimplApprovalRepository();
        initFingerprint(App.getInstance().getAppContext());
    }

    private Pair<PaymentType, Boolean> validateSelection(Pair<PaymentType, Boolean> pair) {
        // Unboxing second makes a null approval flag throw NullPointerException, which ends the
        // stream with an error instead of emitting the pair.
        pair.second.booleanValue();
        return pair;
    }

    @Override
    public void pay(double amount, ResultCallback<Boolean> callback) {
        super.pay(amount, callback);
    }

    @Override
    public Observable<Pair<PaymentType, Boolean>> observeBalance() {
        return repository
                .isSimplUserApproved()
                .map(this::validateSelection);
    }

    public static void initFingerprint(Context context) {
        // Kept for the retry, so the callback reuses the application context rather than the
        // context passed in.
        final Context appContext = context.getApplicationContext();
        SimplFingerprint.init(context, UserCache.getInstance().getUser().getUser().getPhoneNo(),
                UserCache.getInstance().getUser().getUser().getEmail());
        SimplFingerprint.getInstance().generateFingerprint(sessionId -> {
            // retry when no fingerprint was generated
            if (null == sessionId) {
                // Retries once, without delay, until a later generation succeeds.
                if (!fingerprintRetried) {
                    fingerprintRetried = true;
                    initFingerprint(appContext);
                }
            } else {
                fingerprintRetried = false;
            }
            // Runs on success and on failure alike, so a failed generation stores null under this
            // key.
            SharedPrefs.getInstance().putString("SIMPL_FINGER_PRINT", sessionId);
        });
    }
}
