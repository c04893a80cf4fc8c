package com.torsalix.bbinstant.core.settings;

import e.b.o;

import j.s.f_2;
import j.s.i_2;

public interface SettingService {
    /**
     * The Authorization header is passed in whole by the caller, so it must already include any
     * scheme prefix.
     */
    @f_2("vendapp/v2/app/settings")
    o<SettingEntity> getSettings(@i_2("Authorization") String header);
}
