/*
 * Fits the shape of a retryWhen handler: each upstream error becomes a timer of delay timeUnit
 * units, whose tick resubscribes the source, until the error count reaches maxRetries, when that
 * error is re-emitted instead.
 */
package com.torsalix.bbinstant.rx;

import io.reactivex.Observable;

import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements io.reactivex.functions.Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delay;
    private int retryCount;
    private TimeUnit timeUnit;

    public RetryWithDelay(int maxRetries, int delay, TimeUnit timeUnit) {
        this.maxRetries = maxRetries;
        this.delay = delay;
        this.timeUnit = timeUnit;
        this.retryCount = 0;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(throwable -> {
                    // retryCount is a field, not per subscription, so a reused instance keeps
                    // counting. With maxRetries 3, the first two errors each schedule a timer and
                    // the third is re-emitted, so at most two retries happen; with 0 or 1, the
                    // first error passes straight through.
                    if (++retryCount < maxRetries) {
                        return Observable.timer(delay, timeUnit);
                    }
                    return Observable.error(throwable);
                });
    }
}
