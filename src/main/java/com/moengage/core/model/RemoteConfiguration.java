/*
 * Holds one mutable snapshot of remote configuration: twenty fields made of on/off flags, numeric
 * settings, a log-entry token and four string lists. Field initializers give defaults, and each
 * setter overwrites a single field. Getters hand back whatever was last stored, and equals
 * compares all twenty fields. No call order is required; a new instance reports the defaults until
 * setters change them.
 */
package com.moengage.core.model;

import com.moengage.core.remoteconfig.RemoteConfigDefault;

import java.util.List;

public class RemoteConfiguration {
    /**
     * The four list fields have no initializer, so they stay null until their setters run, and
     * callers of the list getters must expect null.
     */
    private List<String> blacklistedEventList;
    private List<String> flushEventList;
    private List<String> gdprWhitelistEventList;
    private List<String> blockedUniqueIdRegex;
    /**
     * The primitive fields and the token start at these values. The token default is
     * RemoteConfigDefault.LOG_ENTRY_TOKEN, so two fresh instances agree on it.
     */
    private boolean logEntryStatus = false;
    private String logEntryToken = RemoteConfigDefault.LOG_ENTRY_TOKEN;
    private long pushAmpSyncDelay = 10800000L;
    private boolean appStatus = true;
    private boolean inAppStatus = true;
    private boolean geofenceStatus = true;
    private boolean pushAmpStatus = false;
    /**
     * eventBatchCount is the only int setting; every other numeric field is a long compared
     * exactly in equals.
     */
    private int eventBatchCount = 30;
    private long dataSyncRetryInterval = 1800000L;
    private boolean periodicFlushStatus = true;
    private long periodicFlushTime = 60L;
    private long pushAmpCampaignExpiryTime = 2419200000L;
    private boolean realTimeTriggerStatus = false;
    private long realTimeTriggerSyncTime = 10800000L;
    private boolean trackingAppExitStatus = false;
    private long userAttributeCachingTime = 1800000L;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // RemoteConfiguration, which keeps equals symmetric.
        if (object == null || RemoteConfiguration.class != object.getClass()) {
            return false;
        }

        RemoteConfiguration configuration = (RemoteConfiguration) object;

        // Primitives are compared with ==, and the token and lists with null-safe ternaries, so
        // null matches only null. A non-null list matches by List.equals: the same elements in the
        // same order, so [a, b] differs from [b, a]. Two new instances are equal, but calling
        // setEventBatchCount(50) on one of them makes equals false.
        return logEntryStatus == configuration.logEntryStatus
                && pushAmpSyncDelay == configuration.pushAmpSyncDelay
                && appStatus == configuration.appStatus
                && inAppStatus == configuration.inAppStatus
                && geofenceStatus == configuration.geofenceStatus
                && pushAmpStatus == configuration.pushAmpStatus
                && eventBatchCount == configuration.eventBatchCount
                && dataSyncRetryInterval == configuration.dataSyncRetryInterval
                && periodicFlushStatus == configuration.periodicFlushStatus
                && periodicFlushTime == configuration.periodicFlushTime
                && pushAmpCampaignExpiryTime == configuration.pushAmpCampaignExpiryTime
                && realTimeTriggerStatus == configuration.realTimeTriggerStatus
                && realTimeTriggerSyncTime == configuration.realTimeTriggerSyncTime
                && trackingAppExitStatus == configuration.trackingAppExitStatus
                && userAttributeCachingTime == configuration.userAttributeCachingTime
                && ((logEntryToken != null) ? logEntryToken.equals(configuration.logEntryToken) : configuration.logEntryToken == null)
                && ((blacklistedEventList != null) ? blacklistedEventList.equals(configuration.blacklistedEventList) : configuration.blacklistedEventList == null)
                && ((flushEventList != null) ? flushEventList.equals(configuration.flushEventList) : configuration.flushEventList == null)
                && ((gdprWhitelistEventList != null) ? gdprWhitelistEventList.equals(configuration.gdprWhitelistEventList) : configuration.gdprWhitelistEventList == null)
                && ((blockedUniqueIdRegex != null) ? blockedUniqueIdRegex.equals(configuration.blockedUniqueIdRegex) : configuration.blockedUniqueIdRegex == null);
    }

    /**
     * A constant 0 meets the rule that equal objects share a hash code for any field values. It
     * also stays consistent when setters change fields after an instance has been hashed.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns the stored reference itself, or null if the setter was never called.
     */
    public List<String> getBlacklistedEventList() {
        return blacklistedEventList;
    }

    public List<String> getFlushEventList() {
        return flushEventList;
    }

    public List<String> getGdprWhitelistEventList() {
        return gdprWhitelistEventList;
    }

    public List<String> getBlockedUniqueIdRegex() {
        return blockedUniqueIdRegex;
    }

    /**
     * Reads logEntryStatus, which is written by setLogEntryStatus. Boolean getters here are named
     * is...Enabled, while their setters are named set...Status.
     */
    public boolean isLogEntryEnabled() {
        return logEntryStatus;
    }

    public String getLogEntryToken() {
        return logEntryToken;
    }

    public long getPushAmpSyncDelay() {
        return pushAmpSyncDelay;
    }

    public boolean isAppEnabled() {
        return appStatus;
    }

    public boolean isInAppEnabled() {
        return inAppStatus;
    }

    public boolean isGeofenceEnabled() {
        return geofenceStatus;
    }

    public boolean isPushAmpEnabled() {
        return pushAmpStatus;
    }

    public int getEventBatchCount() {
        return eventBatchCount;
    }

    public long getDataSyncRetryInterval() {
        return dataSyncRetryInterval;
    }

    public boolean isPeriodicFlushEnabled() {
        return periodicFlushStatus;
    }

    public long getPeriodicFlushTime() {
        return periodicFlushTime;
    }

    public long getPushAmpCampaignExpiryTime() {
        return pushAmpCampaignExpiryTime;
    }

    public boolean isRealTimeTriggerEnabled() {
        return realTimeTriggerStatus;
    }

    public long getRealTimeTriggerSyncTime() {
        return realTimeTriggerSyncTime;
    }

    public boolean isTrackingAppExitEnabled() {
        return trackingAppExitStatus;
    }

    public long getUserAttributeCachingTime() {
        return userAttributeCachingTime;
    }

    /**
     * Stores the given list reference without copying, so later edits to that list show through
     * the getter and equals. Null is accepted and restores the unset state.
     */
    public void setBlacklistedEventList(List<String> blacklistedEventList) {
        this.blacklistedEventList = blacklistedEventList;
    }

    public void setFlushEventList(List<String> flushEventList) {
        this.flushEventList = flushEventList;
    }

    public void setGdprWhitelistEventList(List<String> gdprWhitelistEventList) {
        this.gdprWhitelistEventList = gdprWhitelistEventList;
    }

    public void setBlockedUniqueIdRegex(List<String> blockedUniqueIdRegex) {
        this.blockedUniqueIdRegex = blockedUniqueIdRegex;
    }

    public void setLogEntryStatus(boolean logEntryStatus) {
        this.logEntryStatus = logEntryStatus;
    }

    /**
     * A null token is stored as given, and equals treats two null tokens as matching.
     */
    public void setLogEntryToken(String logEntryToken) {
        this.logEntryToken = logEntryToken;
    }

    public void setPushAmpSyncDelay(long pushAmpSyncDelay) {
        this.pushAmpSyncDelay = pushAmpSyncDelay;
    }

    public void setAppStatus(boolean appStatus) {
        this.appStatus = appStatus;
    }

    public void setInAppStatus(boolean inAppStatus) {
        this.inAppStatus = inAppStatus;
    }

    public void setGeofenceStatus(boolean geofenceStatus) {
        this.geofenceStatus = geofenceStatus;
    }

    public void setPushAmpStatus(boolean pushAmpStatus) {
        this.pushAmpStatus = pushAmpStatus;
    }

    /**
     * No range check is made: zero, negative or very large values are stored as given, as with
     * every numeric setter here.
     */
    public void setEventBatchCount(int eventBatchCount) {
        this.eventBatchCount = eventBatchCount;
    }

    public void setDataSyncRetryInterval(long dataSyncRetryInterval) {
        this.dataSyncRetryInterval = dataSyncRetryInterval;
    }

    public void setPeriodicFlushStatus(boolean periodicFlushStatus) {
        this.periodicFlushStatus = periodicFlushStatus;
    }

    public void setPeriodicFlushTime(long periodicFlushTime) {
        this.periodicFlushTime = periodicFlushTime;
    }

    public void setPushAmpCampaignExpiryTime(long pushAmpCampaignExpiryTime) {
        this.pushAmpCampaignExpiryTime = pushAmpCampaignExpiryTime;
    }

    public void setRealTimeTriggerStatus(boolean realTimeTriggerStatus) {
        this.realTimeTriggerStatus = realTimeTriggerStatus;
    }

    public void setRealTimeTriggerSyncTime(long realTimeTriggerSyncTime) {
        this.realTimeTriggerSyncTime = realTimeTriggerSyncTime;
    }

    public void setTrackingAppExitStatus(boolean trackingAppExitStatus) {
        this.trackingAppExitStatus = trackingAppExitStatus;
    }

    /**
     * Like every setter here, this touches only its own field, so a partial update leaves all
     * other fields at their earlier or default values.
     */
    public void setUserAttributeCachingTime(long userAttributeCachingTime) {
        this.userAttributeCachingTime = userAttributeCachingTime;
    }
}
