package com.crashlytics.android;

import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Kit that bundles the core, answers and beta kits as its dependencies and does no work of its
 * own.
 */
public class Crashlytics extends Kit<Void> implements KitGroup {

    public final Collection<? extends Kit> kits;

    public Crashlytics() {
        this(new CrashlyticsCore(), new Answers(), new Beta());
    }

    Crashlytics(CrashlyticsCore core, Answers answers, Beta beta) {
        // The list is fixed: callers can't add or remove kits.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{core, answers, beta}));
    }

    @Override
    public Collection<? extends Kit> getKits() {
        return kits;
    }

    /**
     * Nothing to initialise, since the child kits do the work.
     */
    @Override
    protected Void doInBackground() {
        return null;
    }

    /**
     * Identifier and version string reported for this kit.
     */
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }
}
