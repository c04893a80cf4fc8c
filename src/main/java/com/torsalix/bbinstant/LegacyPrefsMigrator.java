/*
 * Moves a signed-in user's data from an old preferences file into the current storage classes
 * once. Client credentials, the user profile and saved locations are copied, then an isMigrated
 * flag is set and the old file is wiped. Every helper reads the static legacyPrefs, so the helpers
 * work only after migrate has assigned it.
 */
package com.torsalix.bbinstant;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LegacyPrefsMigrator {

    /**
     * Set on each migrate call and null before the first one, so the getters below must not run
     * earlier.
     */
    private static SharedPreferences legacyPrefs;

    /**
     * Each getter returns an empty string when its key is missing, so absent legacy values are
     * migrated as empty strings.
     */
    private static String getClientSecret() {
        return legacyPrefs.getString("kwi_cs", "");
    }

    private static String getToken() {
        return legacyPrefs.getString("kw_token", "");
    }


    private static String getEmail() {
        return legacyPrefs.getString("kw_email", "");
    }

    private static String getFirstName() {
        return legacyPrefs.getString("kw_fname", "");
    }

    private static String getUserId() {
        return legacyPrefs.getString("kw_id", "");
    }

    private static String getLastName() {
        return legacyPrefs.getString("kw_lname", "");
    }

    private static String getPhone() {
        return legacyPrefs.getString("kwphone", "");
    }

    private static String getReferralCode() {
        return legacyPrefs.getString("kw_referal_code", "");
    }

    private static boolean isMigrationNeeded() {
        return !SharedPrefs.getInstance().getBoolean("isMigrated") && legacyPrefs != null;
    }

    public static void migrate() {
        legacyPrefs = App.getInstance().getSharedPreferences("com.app.kwik", Context.MODE_PRIVATE);

        if (!isMigrationNeeded()) {
            return;
        }

        if (legacyPrefs == null) {
            return;
        }

        // These writes happen before the flag is set; if one throws, the flag stays false and the
        // legacy file is kept, so the next migrate call retries.
        migrateSession();
        migrateUser();
        migrateLocations();

        SharedPrefs.getInstance().putBoolean("isMigrated", true);
        // Only the flag gates later runs; clearing just drops the old values, and apply writes
        // that change asynchronously.
        legacyPrefs.edit().clear().apply();
    }

    private static void migrateSession() {
        ClientCredentials.getInstance().setSecret(getClientSecret());
        ClientCredentials.getInstance().setToken(getToken());
    }

    private static void migrateLocations() {
        List<Location> locations = readLegacyLocations();
        // The same list is stored both as all saved locations and as the recent ones.
        LocationCache.getInstance().saveAllLocations(locations);
        LocationCache.getInstance().setRecentLocations(locations);
    }

    private static void migrateUser() {
        UserEntity userEntity = new UserEntity();
        UserEntity.UserInfo userInfo = new UserEntity.UserInfo();
        userInfo.setClientId(getUserId());
        // The client secret is also written here, in addition to ClientCredentials.
        userInfo.setClientSecret(getClientSecret());
        userInfo.setPhoneNo(getPhone());
        userInfo.setEmail(getEmail());
        userInfo.setFirstName(getFirstName());
        userInfo.setLastName(getLastName());
        userInfo.setReferralCode(getReferralCode());
        userEntity.setUser(userInfo);
        UserCache.getInstance().saveUser(userEntity);
    }

    private static List<Location> readLegacyLocations() {
        // This second preferences file is read but never cleared by migrate.
        SharedPreferences recentLocationsPref = App.getInstance().getSharedPreferences("search_history_preference", Context.MODE_PRIVATE);
        if (recentLocationsPref != null) {
            // A missing key yields the JSON "[]", which Gson parses to an empty list.
            String locationsJson = recentLocationsPref.getString("last_four_locations", "[]");
            Gson gson = new Gson();
            return gson.fromJson(locationsJson, new TypeToken<List<Location>>() {
            }.getType());
        }
        return new ArrayList<>();
    }
}
