/*
 * Holds app settings that Jackson reads from a JSON object. Each top-level key is bound by its
 * annotation to a public field of its own nested configuration type. A key absent from the JSON
 * leaves its field null, so readers must check each field before use.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppSettingsConfiguration {

    @JsonProperty("registration")
    public RegistrationConfiguration registrationConfiguration;

    /**
     * The JSON key is spelled "autobackupNotificationAd" while the field is
     * autoBackupNotificationAdConfig; only the annotation value has to match the payload.
     */
    @JsonProperty("autobackupNotificationAd")
    public AutoBackupNotificationAdConfiguration autoBackupNotificationAdConfig;

    @JsonProperty("crashTracking")
    public CrashTrackingConfiguration crashTrackingConfig;

    @JsonProperty("experimental")
    public ExperimentalFeaturesConfiguration experimentalFeaturesConfiguration;

    @JsonProperty("upselling")
    public UpsellingConfiguration upsellingConfiguration;

    @JsonProperty("monitoring")
    public MonitoringConfiguration monitoringConfiguration;

    @JsonProperty("trafficControl")
    public TrafficControlConfiguration trafficControlConfiguration;

    @JsonProperty("autobackup")
    public AutobackupConfiguration autobackupConfiguration;
}
