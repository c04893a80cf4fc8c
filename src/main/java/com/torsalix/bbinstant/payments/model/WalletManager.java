/*
 * Single shared registry of one payment handler per PaymentType, with a selected type that
 * payments go to. Server results from PaymentRepository flow through applyEntity, which moves the
 * selection to the server default, updates the credit wallet and each listed wallet's state, then
 * writes the final values to WalletPrefs. selectType changes the selection only when the chosen
 * handler's balance check emits true.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.wallet.error.PaymentException;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.WalletPrefs;
import com.torsalix.bbinstant.core.payments.entity.AvailableTypes;
import com.torsalix.bbinstant.core.payments.entity.PaymentEntity;
import com.torsalix.bbinstant.core.payments.repository.PaymentRepository;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.Map;

public class WalletManager {

    private static WalletManager instance;

    /**
     * LinkedHashMap keeps PaymentType declaration order; initHandlers puts one entry for every
     * constant.
     */
    private Map<PaymentType, PaymentHandler> handlers = new LinkedHashMap<>();
    private PaymentType selectedType;
    private PaymentRepository repository = new PaymentRepository();

    public WalletManager() {
        initHandlers();
    }

    private PaymentEntity updateAndReturn(PaymentEntity paymentEntity) {
        applyEntity(paymentEntity);
        return paymentEntity;
    }

    private void initHandlers() {
        for (PaymentType type : PaymentType.values()) {
            handlers.put(type, BaseWallet.create(type));
        }
        // KWIK24CREDIT stays selected until an entity names a known default or selectType
        // succeeds.
        selectedType = PaymentType.KWIK24CREDIT;
    }

    /**
     * Only when the credit wallet is not authorized and is the selected type does it ask the
     * wallet to sync with enabled true; the result is ignored and errors are just printed.
     */
    private void refreshSelected(Kwik24Wallet credits) {
        if (!credits.isAuthorized() && selectedType == credits.getBalanceInfo().getPaymentType()) {
            credits.syncEnabled(true)
                    .subscribe(result -> {
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Applies the entity before the lookup, so the returned handler already carries the new state;
     * an empty entity changes nothing and the handler still comes back.
     */
    private PaymentHandler resolveHandler(PaymentType paymentType, PaymentEntity paymentEntity) {
        applyEntity(paymentEntity);
        return handlers.get(paymentType);
    }

    /**
     * Order matters: the selection and the credit wallet are updated before refreshSelected reads
     * them, and the preferences are written last from the final values.
     */
    private void applyEntity(PaymentEntity paymentEntity) {
        if (paymentEntity.isEmpty()) {
            return;
        }
        // An unknown default key keeps the previous selection.
        PaymentType defaultType = PaymentType.fromKey(paymentEntity.getDefaultPayment());
        if (defaultType != null) {
            selectedType = defaultType;
        }
        Kwik24Wallet credits = getHandler(PaymentType.KWIK24CREDIT);

        credits.refreshState(paymentEntity.getKwik24CreditAvailable());
        credits.setAuthorized(paymentEntity.isWalletEnable());
        credits.setAmount(paymentEntity.getAmountDue());
        credits.setRechargeInProgress(paymentEntity.isRechargeInProgress());
        for (PaymentEntity.BalanceDetails details : paymentEntity.getBalanceDetails()) {
            // A detail with an unknown type gives a null handler, and its state is skipped.
            BaseWallet handler = getHandler(PaymentType.fromKey(details.getType()));
            if (handler != null) {
                handler.setState(BalanceState.fromDetails(details));
            }
            // Saved for every detail, known type or not, so the last detail's minimum wins; the
            // int cast truncates, 99.9 becoming 99.
            WalletPrefs.getInstance().saveMinBalance((int) details.getMinbalance());
        }
        refreshSelected(credits);
        WalletPrefs.getInstance().setMinBalanceAvailable(getHandler(selectedType).getBalanceInfo().isEnabled());
        WalletPrefs.getInstance().setDefaultPayment(selectedType.getKey());
        WalletPrefs.getInstance().setWalletEnabled(credits.isAuthorized());
        // Same truncation: a balance of 250.75 is saved as 250.
        WalletPrefs.getInstance().saveKwik24Balance((int) credits.getBalanceInfo().getBalance());
    }

    public static WalletManager getInstance() {
        if (instance == null) {
            instance = new WalletManager();
        }
        return instance;
    }

    public Observable<AvailableTypes> getAvailableTypes() {
        return repository.getAvailableTypes();
    }

    public Observable<AvailableTypes> fetchAvailableTypes(String lid) {
        return repository.getAvailableTypesByLid(lid);
    }

    public void payAmount(double amount, ResultCallback<Boolean> callback) {
        if (handlers.containsKey(selectedType)) {
            handlers.get(selectedType).pay(amount, callback);
        } else {
            callback.onError(new PaymentException.NoMethodException());
        }
    }

    public PaymentType getSelectedType() {
        return selectedType;
    }

    /**
     * Unchecked cast: the caller's target type decides, and a mismatch throws ClassCastException
     * at the call site.
     */
    public <T extends PaymentHandler> T getHandler(PaymentType paymentType) {
        return (T) handlers.get(paymentType);
    }

    public Observable<PaymentEntity> fetchEntity(String lid) {
        return repository
                .syncBalanceByLid(lid)
                .map(this::updateAndReturn);
    }

    public Observable<Boolean> selectType(PaymentType paymentType) {
        // Each subscription runs its own balance check, and disposing the returned stream disposes
        // that check through setCancellable.
        return Observable.create(emitter -> {
            PaymentHandler paymentHandler = handlers.get(paymentType);

            emitter.setCancellable(paymentHandler
                    .checkBalance()
                    .subscribe(status -> {
                        // A false status keeps the old selection but is still emitted, so the
                        // caller learns the check failed.
                        if (status) {
                            selectedType = paymentType;
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onNext(status);
                        }
                    }, throwable -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    })::dispose);
        });
    }

    public Observable<PaymentHandler> observeHandler(PaymentType paymentType) {
        return repository
                .syncBalanceByType(paymentType)
                .map(e -> resolveHandler(paymentType, e));
    }

    /**
     * Subscribes only for the side effect of applyEntity; the entity itself is dropped.
     */
    public void loadEntityInBackground(String lid) {
        fetchEntity(lid)
                .compose(RxUtils.observableComputationToMain())
                .subscribe();
    }
}
