package com.torsalix.bbinstant.rx;

import e.b.d0.a;
import e.b.j_2;

/**
 * Holds one subject per instance; getSubject exposes it for subscribing, publish pushes values
 * into it.
 */
public class SubjectHolder<T> {

    private a<T> subject = a.g();

    public j_2<T> getSubject() {
        return subject;
    }

    public void publish(T t) {
        subject.b(t);
    }
}
