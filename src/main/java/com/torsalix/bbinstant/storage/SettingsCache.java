/*
 * Lazily created singleton that keeps the app settings in memory after the first read. They are
 * loaded from stored JSON, or a new SettingEntity is used when nothing is stored.
 */
package com.torsalix.bbinstant.storage;

import com.torsalix.bbinstant.core.settings.SettingEntity;
import com.google.gson.Gson;

public class SettingsCache {
  private static SettingsCache instance;
  private Gson gson;
  private SettingEntity settings;

  private SettingsCache() {
    gson = new Gson();
  }

  public static SettingsCache getInstance() {
    if (instance == null) {
      instance = new SettingsCache();
    }
    return instance;
  }

  /**
   * Once loaded, the cached object is returned without reading storage again. Only saveSettings
   * updates it.
   */
  public SettingEntity getSettings() {
    final SettingEntity local = settings;
    if (local != null) {
      return local;
    }
    settings = gson.fromJson(
      SharedPrefs.getInstance().getString("BB_APP_SETTINGS"),
      SettingEntity.class
    );

    /* fall back to defaults when nothing is stored */
    if (settings == null) {
      settings = new SettingEntity();
    }

    return settings;
  }

  /**
   * Updates memory and storage together, so getSettings returns what was just saved.
   */
  public void saveSettings(SettingEntity settings) {
    this.settings = settings;
    SharedPrefs.getInstance().putString("BB_APP_SETTINGS", gson.toJson(settings));
  }
}
