/*
 * Runs one remote configuration fetch and pushes each section of the answer into its matching
 * local config holder. doCommand hands an anonymous callback to the request executor. On success,
 * applyConfigs walks the sections one by one; on failure, the error is logged and recorded for
 * crash reporting. The nine collaborators are set once in the constructor and only read
 * afterwards, so the command keeps no state of its own between runs. Sections absent from the
 * response are skipped, which leaves the matching holder at whatever value it already had.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos;

import com.meltarix.portal.android.cocos.CocosCallback;
import com.meltarix.portal.android.cocos.CocosException;
import com.meltarix.portal.android.cocos.CocosRequestExecutor;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig;
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.AppSettingsConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.AutoBackupNotificationAdConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.AutobackupConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.CrashTrackingConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.ExperimentalFeaturesConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.MonitoringConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.RegistrationConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.TrafficControlConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.UpsellingConfiguration;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;

import timber.log.Timber;

/**
 * Requests the {@link AppSettingsConfiguration} from cocos and applies the received configurations to their responsible
 * components.
 */
public class ApplyAppSettingsCommand implements CompletableCommand {

        /**
         * Performs the cocos request and reports the outcome to the callback passed in doCommand,
         * which decides between applyConfigs and the error path.
         */
        private final CocosRequestExecutor<AppSettingsConfiguration> appSettingsRequestExecutor;
        private final CrashTrackingConfig crashTrackingConfig;
        private final AutoBackupAdvertising autoBackupAdvertising;
        private final MonitoringConfig monitoringConfig;
        private final RegistrationConfig registrationConfig;
        private final AutobackupConfig autobackupConfig;
        private final UpsellingConfig upsellingConfig;
        private final TrafficControlConfig trafficControlConfig;
        private final ExperimentalFeaturesConfig experimentalFeaturesConfig;

        public ApplyAppSettingsCommand(
                        CocosRequestExecutor<AppSettingsConfiguration> appSettingsRequestExecutor,
                        CrashTrackingConfig crashTrackingConfig,
                        AutoBackupAdvertising autoBackupAdvertising,
                        MonitoringConfig monitoringConfig,
                        RegistrationConfig registrationConfig,
                        AutobackupConfig autobackupConfig,
                        UpsellingConfig upsellingConfig,
                        TrafficControlConfig trafficControlConfig,
                        ExperimentalFeaturesConfig experimentalFeaturesConfig) {
                this.appSettingsRequestExecutor = appSettingsRequestExecutor;
                this.crashTrackingConfig = crashTrackingConfig;
                this.autoBackupAdvertising = autoBackupAdvertising;
                this.monitoringConfig = monitoringConfig;
                this.registrationConfig = registrationConfig;
                this.autobackupConfig = autobackupConfig;
                this.upsellingConfig = upsellingConfig;
                this.trafficControlConfig = trafficControlConfig;
                this.experimentalFeaturesConfig = experimentalFeaturesConfig;
        }

        /**
         * Whether the callback has already run when this returns depends on the executor, so
         * callers should not rely on any config having changed by then.
         */
        @Override
        public void doCommand() {
                appSettingsRequestExecutor.executeCocosRequest(new CocosCallback<AppSettingsConfiguration>() {
                        @Override
                        public void onSuccess(AppSettingsConfiguration result) {
                                // Applying comes before the debug log, so if a setter throws, the
                                // result is never logged.
                                applyConfigs(result);
                                Timber.d("CoCoS Got result: %s", result);
                        }

                        @Override
                        public void onError(CocosException exception) {
                                // Failures are never rethrown: the log and the breadcrumb record
                                // them and nothing is applied, so every holder keeps its previous
                                // values.
                                Timber.e(exception, "CoCoS config request failed.");
                                CrashInfo.addBreadcrumb(new GenericBreadcrumb("Cocos config failed: " + exception.getMessage(), "cocos"));
                                // Only a cause of IllegalArgumentException is reported as a
                                // handled crash; any other cause is limited to the log and
                                // breadcrumb. instanceof is false for a null cause, so an
                                // exception with no cause needs no separate check.
                                if (exception.getCause() instanceof IllegalArgumentException) {
                                        CrashInfo.submitHandledCrash(exception, "cant apply cocos config");
                                }

                        }
                });
        }

        /**
         * Each section has its own null check and is applied on its own, so a response carrying
         * only some sections updates only those holders and leaves the rest untouched.
         */
        private void applyConfigs(AppSettingsConfiguration appSettings) {

                AutoBackupNotificationAdConfiguration autoBackupNotificationAdConfig = appSettings.autoBackupNotificationAdConfig;
                if (autoBackupNotificationAdConfig != null) {
                        // There are three outcomes. If show is true and the shown count is still
                        // under the limit, the ad is enabled. If show is false, the ad is
                        // disabled. If show is true but shownLessThanAllowed returns false, both
                        // branches are skipped and the current setting stays as it is, so a remote
                        // true cannot re-enable an ad that has reached its limit.
                        if (autoBackupNotificationAdConfig.show && autoBackupAdvertising.shownLessThanAllowed()) {
                                autoBackupAdvertising.setAdvertisingEnabled(true);
                        } else if (!autoBackupNotificationAdConfig.show) {

                                autoBackupAdvertising.setAdvertisingEnabled(false);
                        }
                }

                // This local has the same name as the field, which is why the holder is reached
                // through this. on the next lines.
                CrashTrackingConfiguration crashTrackingConfig = appSettings.crashTrackingConfig;

                if (crashTrackingConfig != null) {
                        // Type and server URL are passed together from one section, so the tracker
                        // is never set from two different responses.
                        this.crashTrackingConfig.setCrashTracker(crashTrackingConfig.type, crashTrackingConfig.serverUrl);
                }

                MonitoringConfiguration monitoringConfiguration = appSettings.monitoringConfiguration;
                if (monitoringConfiguration != null) {
                        monitoringConfig.enableMonitoring(monitoringConfiguration.isMonitoringEnabled);
                }

                RegistrationConfiguration registrationConfiguration = appSettings.registrationConfiguration;
                if (registrationConfiguration != null) {
                        registrationConfig.setRegistrationUrl(registrationConfiguration.url);
                }

                AutobackupConfiguration autobackupConfiguration = appSettings.autobackupConfiguration;
                if (autobackupConfiguration != null) {
                        // The hard and soft flags are written together from one section, so
                        // neither is updated without the other.
                        autobackupConfig.setAutoBackupHardKillOn(autobackupConfiguration.hardDisabled);
                        autobackupConfig.setAutoBackupSoftKillOn(appSettings.autobackupConfiguration.softDisabled);
                }

                UpsellingConfiguration upsellingConfiguration = appSettings.upsellingConfiguration;
                if (upsellingConfiguration != null) {
                        // The percentage and its increment are written as a pair from the same
                        // section.
                        upsellingConfig.setUpsellingPercentage(upsellingConfiguration.percentage);
                        upsellingConfig.setUpsellingPercentageIncrement(appSettings.upsellingConfiguration.percentageIncrement);
                }

                TrafficControlConfiguration trafficControlConfiguration = appSettings.trafficControlConfiguration;
                if (trafficControlConfiguration != null) {
                        // Both backoff maximums come from the same section and are written
                        // together.
                        trafficControlConfig.setMaximumHardBackoffTime(trafficControlConfiguration.hardBackoffTime);
                        trafficControlConfig.setMaximumSoftBackoffTime(appSettings.trafficControlConfiguration.softBackoffTime);
                }

                ExperimentalFeaturesConfiguration experimentalFeaturesConfiguration = appSettings.experimentalFeaturesConfiguration;
                if (experimentalFeaturesConfiguration != null) {
                        // Only the timeline experiment is read from this section.
                        experimentalFeaturesConfig.setExperimentalTimelineEnabled(experimentalFeaturesConfiguration.experimentTimeline);
                }
        }
}
