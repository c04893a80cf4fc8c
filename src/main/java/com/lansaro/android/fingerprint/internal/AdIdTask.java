/*
 * Looks up the advertising id off the main thread and hands the result to an AdIdCallback.
 * doInBackground runs AdIdLookup inside SafeRunner; the lookup binds to the Google Play services
 * identifier service, waits for the binder through AdIdServiceConnection's queue, reads the id and
 * unbinds. onPostExecute then passes the string to the callback on the main thread. Failures come
 * back as strings, not exceptions.
 */
package com.lansaro.android.fingerprint.internal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class AdIdTask extends AsyncTask {
    private AdIdCallback callback;
    Context context;

    AdIdTask(Context context, AdIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // If the lookup throws past its own catch, SafeRunner logs and reports the error, and this
        // fixed message becomes the result.
        return (String) SafeRunner.executeOrDefault(new AdIdLookup(this), "Error while generating advertisement id");
    }


    @Override
    protected final void onPostExecute(Object adId) {
        String str = (String) adId;
        super.onPostExecute(str);
        callback.onResult(str);
    }

    final class AdIdLookup implements SafeRunner.SafeTask {
        final AdIdTask owner;

        AdIdLookup(AdIdTask owner) {
            this.owner = owner;
        }

        private String fetchAdId() {
            AdIdServiceConnection adIdServiceConnection = new AdIdServiceConnection((byte) 0);
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            String adId = null;
            // BIND_AUTO_CREATE starts the service if needed; a false return skips straight to the
            // unavailable marker below.
            if (this.owner.context.bindService(intent, adIdServiceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    if (adIdServiceConnection.bound) {
                        throw new IllegalStateException();
                    }
                    adIdServiceConnection.bound = true;
                    // Blocks this background thread until onServiceConnected supplies the binder,
                    // or until the wait times out.
                    IBinder binder = adIdServiceConnection.binderQueue.poll(10, TimeUnit.SECONDS);
                    // poll returns null after ten seconds with no binder, which is turned into an
                    // exception so it reaches the catch below.
                    if (binder == null) {
                        throw new TimeoutException("Timed out waiting for advertisement id service");
                    }
                    adId = new AdvertisingIdInterface(binder).getId();
                } catch (Exception e) {
                    // Any failure, including that timeout, yields the exception message as the id,
                    // which is null if the exception carries none.
                    adId = e.getMessage();
                } finally {
                    // Unbinding in finally releases the binding on success and failure alike.
                    owner.context.unbindService(adIdServiceConnection);
                }
                return adId;
            }
            return "p_disabled/p_not_avail";
        }

        @Override
        public final Object call() {
            return fetchAdId();
        }
    }
}
