/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so passing one through a Parcel yields a fresh empty instance, and the two sides stay
 * matched only while both remain empty.
 */
package com.torsalix.bbinstant.core.machine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Nutrients implements Parcelable {
    public Nutrients() {
    }

    protected Nutrients(Parcel in) {
    }

    public static final Creator<Nutrients> CREATOR = new Creator<Nutrients>() {
        @Override
        public Nutrients createFromParcel(Parcel in) {
            return new Nutrients(in);
        }

        @Override
        public Nutrients[] newArray(int size) {
            return new Nutrients[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
