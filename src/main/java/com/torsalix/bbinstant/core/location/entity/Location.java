package com.torsalix.bbinstant.core.location.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.ui.location_search.LocationItem;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one location from the location endpoints and the location caches. Two locations
 * are equal when their ids are equal, so a refreshed copy replaces the cached one.
 */
@Keep
public class Location implements LocationItem, Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("segment")
    @Expose
    private String segment;

    @SerializedName("distance")
    @Expose
    private String distance;

    @SerializedName("machines")
    @Expose
    private List<MachineEntity> machines;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSegment() {
        return segment;
    }

    public String getDistance() {
        return distance;
    }

    public List<MachineEntity> getMachines() {
        return machines;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;
        Location other = (Location) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
