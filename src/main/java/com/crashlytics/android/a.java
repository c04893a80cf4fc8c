package com.crashlytics.android;

import com.crashlytics.android.e.l;

import e.a.a.a.i_2;
import e.a.a.a.j_2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Kit that bundles the core, answers and beta kits as its dependencies and does no work of its
 * own.
 */
public class a extends i_2<Void> implements j_2 {

    public final Collection<? extends i_2> h;

    public a() {
        this(new com.crashlytics.android.c.b_2(), new com.crashlytics.android.d.a(), new l());
    }

    a(com.crashlytics.android.c.b_2 core, com.crashlytics.android.d.a answers, l beta) {
        // The list is fixed: callers can't add or remove kits.
        this.h = Collections.unmodifiableCollection(Arrays.asList(new i_2[]{core, answers, beta}));
    }

    @Override
    public Collection<? extends i_2> a() {
        return h;
    }

    /**
     * Nothing to initialise, since the child kits do the work.
     */
    @Override
    protected Void c() {
        return null;
    }

    /**
     * Identifier and version string reported for this kit.
     */
    @Override
    public String h() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String j() {
        return "2.10.1.34";
    }
}
