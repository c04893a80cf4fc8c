package com.torsalix.bbinstant.rx;

import e.b.c0.b_2;
import e.b.l;
import e.b.t;
import e.b.u.c.a;

import java.io.IOException;
import java.net.SocketException;

public class RxUtils {

    /**
     * Transformer that subscribes on the b_2.c() scheduler and delivers results on a.a().
     */
    public static <T> t<T, T> observableIoToMain() {
        return o -> o.b(b_2.c()).a(a.a());
    }

    public static <T> t<T, T> observableComputationToMain() {
        return o -> o.b(b_2.b()).a(a.a());
    }

    /**
     * Uses b_2.b(), the same scheduler as observableComputationToMain, despite the Io name.
     */
    public static <T> l<T, T> maybeIoToMain() {
        return o -> o.b(b_2.b()).a(a.a());
    }

    /**
     * Global error hook: unwraps e.b.w.f_2 to its cause, drops I/O and interrupt errors, rethrows
     * likely programming errors to the thread's handler, and silently drops anything else.
     */
    public static void installErrorHandler() {
        e.b.a0.a.a(throwable -> {
            // Only one level of wrapping is removed; a cause wrapped again is matched by its
            // wrapper type.
            if (throwable instanceof e.b.w.f_2) {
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
     * Null-tolerant: a null array or null entries are skipped, and only entries whose a() is false
     * get b().
     */
    public static void disposeAll(e.b.v.b_2... commands) {
        if (commands == null)
            return;
        for (e.b.v.b_2 b: commands) {
            if (b != null && !b.a()) {
                b.b();
            }
        }
    }
}
