package com.torsalix.bbinstant.rx;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.SocketException;

public class RxUtils {

    /**
     * Transformer that subscribes on the Schedulers.io() scheduler and delivers results on AndroidSchedulers.mainThread().
     */
    public static <T> ObservableTransformer<T, T> observableIoToMain() {
        return o -> o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> observableComputationToMain() {
        return o -> o.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses Schedulers.computation(), the same scheduler as observableComputationToMain, despite the Io name.
     */
    public static <T> ObservableTransformer<T, T> maybeIoToMain() {
        return o -> o.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Global error hook: unwraps UndeliverableException to its cause, drops I/O and interrupt errors, rethrows
     * likely programming errors to the thread's handler, and silently drops anything else.
     */
    public static void installErrorHandler() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(throwable -> {
            // Only one level of wrapping is removed; a cause wrapped again is matched by its
            // wrapper type.
            if (throwable instanceof io.reactivex.exceptions.UndeliverableException) {
                throwable = throwable.getCause();
            }

            if (throwable instanceof IOException || throwable instanceof SocketException) {
                return; // ignore I/O problems
            } else if (throwable instanceof InterruptedException) {
                return; // ignore interruptions
            } else if (throwable instanceof NullPointerException
                    || throwable instanceof IllegalArgumentException
                    || throwable instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), throwable);
            }
        });
    }

    /**
     * Null-tolerant: a null array or null entries are skipped, and only entries whose isDisposed() is false
     * get dispose().
     */
    public static void disposeAll(io.reactivex.disposables.Disposable... disposables) {
        if (disposables == null)
            return;
        for (io.reactivex.disposables.Disposable disposable: disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
