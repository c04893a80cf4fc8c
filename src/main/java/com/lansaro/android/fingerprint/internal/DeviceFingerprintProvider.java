package com.lansaro.android.fingerprint.internal;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lansaro.android.fingerprint.FlagMode;
import com.lansaro.android.fingerprint.SimplFingerprintListener;
import com.lansaro.android.fingerprint.commons.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the fingerprint of this device for a user: the advertising id (AdIdTask), the public IP
 * (IpAddressFetcher), the best recent location (LastLocationFinder), the device model, the flags and tags,
 * as JSON scrambled by ByteRotator and Base64-encoded. The listener is called on the main thread; a failure
 * gives "something went wrong", as NullFingerprintProvider does.
 */
public final class DeviceFingerprintProvider implements FingerprintProvider {

    private static final String ERROR = "something went wrong";

    private final ContextHolder contextHolder;
    private final String phoneNumber;
    private final String email;
    private final Set<String> flags = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DeviceFingerprintProvider(Context context, String phoneNumber, String email) {
        this.contextHolder = new ContextHolder(context);
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    @Override
    public void addFlags(FlagMode flagMode) {
        if (flagMode != null) {
            flags.add(flagMode.name());
        }
    }

    @Override
    public void addFlags(String... newFlags) {
        if (newFlags != null) {
            Collections.addAll(flags, newFlags);
        }
    }

    @Override
    public void generateFingerprint(SimplFingerprintListener listener) {
        generate(listener, null, false);
    }

    @Override
    public void generateFingerprint(SimplFingerprintListener listener, HashMap<String, String> tags) {
        generate(listener, tags, false);
    }

    @Override
    public void generateTransactionFingerprint(SimplFingerprintListener listener) {
        generate(listener, null, true);
    }

    /**
     * The ad id comes back on the main thread; the IP and location lookups then run on a worker thread.
     */
    private void generate(SimplFingerprintListener listener, HashMap<String, String> tags, boolean transaction) {
        SafeRunner.executeQuietly(() -> {
            new AdIdTask(contextHolder.context, adId -> new Thread(() -> {
                String fingerprint = SafeRunner.execute(() -> build(adId, tags, transaction), t -> ERROR);
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.fingerprintData(fingerprint);
                    }
                });
            }).start()).execute();
            return null;
        });
    }

    private String build(String adId, HashMap<String, String> tags, boolean transaction) {
        try {
            JSONObject json = new JSONObject()
                    .put("phoneNumber", phoneNumber)
                    .put("email", email)
                    .put("advertisingId", adId)
                    .put("ipAddress", IpAddressFetcher.fetchPublicIp())
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("sdkInt", Build.VERSION.SDK_INT)
                    .put("transaction", transaction)
                    .put("flags", JSONUtils.getJSONArray(new ArrayList<>(flags)));
            Location location = new LastLocationFinder(contextHolder.context).findLastKnownLocation();
            if (location != null) {
                json.put("location", new JSONObject()
                        .put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude())
                        .put("accuracy", location.getAccuracy())
                        .put("time", location.getTime()));
            }
            if (tags != null) {
                json.put("tags", new JSONObject(tags));
            }
            byte[] scrambled = ByteRotator.rotate(json.toString().getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(scrambled, Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
