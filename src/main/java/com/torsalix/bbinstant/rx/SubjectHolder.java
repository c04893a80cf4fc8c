/*
 * Wraps one PublishSubject: publish delivers each value only to observers subscribed through
 * getSubject at that moment, with no replay.
 */
package com.torsalix.bbinstant.rx;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

public class SubjectHolder<T> {

    private PublishSubject<T> subject = PublishSubject.create();

    public Observable<T> getSubject() {
        return subject;
    }

    public void publish(T t) {
        subject.onNext(t);
    }
}
