/*
 * Lazily created singleton that stores the signed-in user as JSON under one preference key and
 * parses it back on every read.
 */
package com.torsalix.bbinstant.storage;

import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.google.gson.Gson;

public class UserCache {

  private static UserCache instance;
  private Gson gson;

  private UserCache() {
    gson = new Gson();
  }

  public static UserCache getInstance() {
    if (instance == null) {
      instance = new UserCache();
    }
    return instance;
  }

  public UserEntity getUser() {
    String userJson = SharedPrefs.getInstance().getString("BBI_USER");
    // Returns null when no user is stored; otherwise each call builds a new parsed object.
    return userJson == null ? null : gson.fromJson(userJson, UserEntity.class);
  }

  public void saveUser(UserEntity signedUser) {
    SharedPrefs.getInstance().putString("BBI_USER", gson.toJson(signedUser));
  }
}
