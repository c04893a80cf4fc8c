/*
 * Lazily created singleton that keeps two JSON location lists in shared preferences. The full list
 * is read from storage on every call. The recent list holds at most four entries, newest first,
 * and is also kept in memory. setRecentLocations replaces the in-memory list and rewrites storage
 * in one step.
 */
package com.torsalix.bbinstant.storage;

import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LocationCache {

  private static LocationCache instance;
  private List<Location> recentLocations;
  private Gson gson;

  private LocationCache() {
    gson = new Gson();
    recentLocations = new ArrayList<>();
  }

  /**
   * Matches by id rather than equals, so a newer copy of a location replaces its old entry.
   * Returns -1 when no entry matches.
   */
  private int indexOfLocation(Location location) {
    for (int i = 0; i < recentLocations.size(); i++) {
      if (location.getId().equals(recentLocations.get(i).getId())) {
        return i;
      }
    }
    return -1;
  }

  public static LocationCache getInstance() {
    if (instance == null) {
      instance = new LocationCache();
    }
    return instance;
  }

  /**
   * Scans each stored location's machines and returns the first location that owns the id.
   * machineId must not be null.
   */
  public Location findLocationByMachineId(String machineId) {
    List<Location> allLocations = getAllLocations();
    if (allLocations == null) {
      return null;
    }
    for (Location location : allLocations) {
      for (MachineEntity machine : location.getMachines()) {
        if (machineId.equals(machine.getId())) {
          return location;
        }
      }
    }
    return null;
  }

  /**
   * Returns null when nothing is stored; findLocationByMachineId then returns null.
   */
  public List<Location> getAllLocations() {
    return gson.fromJson(SharedPrefs.getInstance().getString("BBI_ALL_LOCATIONS"),
      new TypeToken<List<Location>>() {
      }.getType());
  }

  /**
   * Moves an existing entry to the front or inserts a new one there, then trims to four. For
   * example, [A,B,C,D] plus C gives [C,A,B,D], and plus E gives [E,A,B,C]. The instance lock keeps
   * concurrent adds from interleaving.
   */
  public void addRecentLocation(Location location) {
    synchronized (this) {
      // Loads the stored list into memory first. Without this, the first add after startup would
      // overwrite storage with only the new location.
      getRecentLocations();
      int currentIndex = indexOfLocation(location);
      if (currentIndex != -1) {
        recentLocations.remove(currentIndex);
      }

      recentLocations.add(0, location);
      final int limit = 4;
      if (recentLocations.size() > limit) {
        recentLocations.subList(limit, recentLocations.size()).clear();
      }

      setRecentLocations(recentLocations);
    }
  }

  /**
   * Replaces the whole stored list; the recent list is left as it is.
   */
  public void saveAllLocations(List<Location> locations) {
    String json = gson.toJson(locations);
    SharedPrefs.getInstance().putString("BBI_ALL_LOCATIONS", json);
  }

  /**
   * Loads from storage only when the in-memory list is empty; the result is an empty list when
   * nothing was saved.
   */
  public List<Location> getRecentLocations() {
    if (recentLocations == null || recentLocations.isEmpty()) {
      recentLocations = gson.fromJson(SharedPrefs.getInstance().getString("BBI_RECENT_4_LOCATIONS"),
        new TypeToken<List<Location>>() {
        }.getType());
      if (recentLocations == null) {
        recentLocations = new ArrayList<>();
      }
    }
    return recentLocations;
  }

  public void setRecentLocations(List<Location> recentLocations) {
    this.recentLocations = recentLocations;
    String json = gson.toJson(recentLocations);
    SharedPrefs.getInstance().putString("BBI_RECENT_4_LOCATIONS", json);
  }

  public void updateLocations(List<Location> lastUpdatedList) {
    for (Location updatedLocation : lastUpdatedList) {
      // indexOf relies on Location.equals, unlike the id match above. Locations that are not
      // already in the recent list are ignored.
      int index = getRecentLocations().indexOf(updatedLocation);
      if (index != -1) {
        getRecentLocations().set(index, updatedLocation);
      }
    }
    // The refreshed recent list is stored back under the recent key
    setRecentLocations(getRecentLocations());
  }
}
