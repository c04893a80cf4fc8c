/*
 * Gson-mapped wrapper that pairs a count with a list of Tray entries; count is read as a double
 * and is neither checked against nor derived from the list size, and a missing "trays" key leaves
 * the list null.
 */
package com.torsalix.bbinstant.core.machine.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class MachineTrays {

    @Expose
    @SerializedName("count")
    private double count;

    @Expose
    @SerializedName("trays")
    private  List<Tray> trays;

    public MachineTrays () { }

    public MachineTrays(double count, List<Tray> trays) {
        this.count = count;
        this.trays = trays;
    }

    public double getCount() {
        return count;
    }

    public List<Tray> getTrays() {
        return trays;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public void setTrays(List<Tray> trays) {
        this.trays = trays;
    }
}
