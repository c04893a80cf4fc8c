/*
 * Fetches app settings from the backend through a SettingService created by the shared network
 * client and returns them as an RxJava Observable.
 */
package com.torsalix.bbinstant.core.settings.api;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.settings.SettingEntity;
import com.torsalix.bbinstant.core.settings.SettingService;

import io.reactivex.Observable;

public class SettingsRepository {

    private SettingService settingService;

    public SettingsRepository() {
        settingService = ServiceFactory.getInstance().getClient().create(SettingService.class);
    }

    public Observable<SettingEntity> fetchSettings() {
        // The bearer token is read on every call, not at construction, so a token saved later is
        // used by the next fetch.
        return settingService.getSettings("Bearer " + ClientCredentials.getInstance().getToken());
    }
}
