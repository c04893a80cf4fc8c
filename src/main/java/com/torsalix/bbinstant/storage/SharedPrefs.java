/*
 * Lazily created singleton that reads and writes typed values in the app's default
 * SharedPreferences and fetches that object on each call. Missing keys read as null for strings,
 * false or the given default for booleans, and Integer.MIN_VALUE for ints.
 */
package com.torsalix.bbinstant.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torsalix.bbinstant.App;

public class SharedPrefs {
  private static SharedPrefs instance;
  private Context context;

  /**
   * The first getInstance call takes the application context from App, so App must be ready before
   * then.
   */
  private SharedPrefs() {
    context = App.getInstance().getApplicationContext();
  }

  public static SharedPrefs getInstance() {
    if (instance == null) instance = new SharedPrefs();
    return instance;
  }

  public String getString(String key) {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getString(key, null);
  }

  public Boolean getBoolean(String key) {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getBoolean(key, false);
  }

  public Boolean getBoolean(String key, boolean defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getBoolean(key, defValue);
  }

  public int getInt(String key) {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getInt(key, Integer.MIN_VALUE);
  }

  /**
   * apply updates the in-memory preferences at once and writes to disk in the background, so a
   * read right after this call sees the new value.
   */
  public void putString(String key, String stringToSave) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
      .edit();
    editor.putString(key, stringToSave);
    editor.apply();
  }

  public void putBoolean(String key, boolean value) {
    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context)
      .edit();
    prefsEditor.putBoolean(key, value);
    prefsEditor.apply();
  }

  public void putInt(String key, int value) {
    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context)
      .edit();
    prefsEditor.putInt(key, value);
    prefsEditor.apply();
  }
}
