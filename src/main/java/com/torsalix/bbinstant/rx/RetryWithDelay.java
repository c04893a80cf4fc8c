package com.torsalix.bbinstant.rx;

import e.b.e_2;

import i.b.b_2;

import java.util.concurrent.TimeUnit;

/**
 * Retry policy for a stream of failures: each failure either schedules a delayed retry or ends
 * retrying, up to maxRetries attempts.
 */
public class RetryWithDelay implements e.b.x.g_2<e_2<? extends Throwable>, b_2<?>> {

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
    public b_2<?> a(e_2<? extends Throwable> attempts) {
        return attempts
                .a(throwable -> {
                    // retryCount lives on the instance and is never reset, so one instance shared
                    // across subscriptions spends a single retry budget; with maxRetries 3, only
                    // failures 1 and 2 get a retry.
                    if (++retryCount < maxRetries) {
                        String attempt = "" + retryCount;
                        return e_2.a(delay, timeUnit);
                    }
                    return null;
                });
    }
}
