/*
 * Assembles a ready-to-run ApplyAppSettingsCommand on demand. The constructor only stores
 * collaborators. getApplyAppSettingsCommand then reads the current accounts and the draft switch,
 * wraps them with the context and package information in an AppSettingsCocosSetup, and builds a
 * request executor typed to AppSettingsConfiguration. It hands that executor plus the eight config
 * collaborators to the command. Because this happens on every call, each command reflects the
 * accounts and the debug preference as they were when it was built.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor;
import com.meltarix.portal.android.cocos.TypeConstructor;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig;
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.AppSettingsConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.setup.AppSettingsCocosSetup;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig;

public class ApplyAppSettingsCommandProvider {

    /**
     * Used both for the cocos setup and to read the default shared preferences in isDraftEnabled.
     */
    private final Context context;
    private final OnlineStorageAccountManager onlineStorageAccountManager;
    private final PackageInformation packageInformation;
    private final CrashTrackingConfig crashTrackingConfig;
    private final AutoBackupAdvertising autoBackupAdvertising;
    private final MonitoringConfig monitoringConfig;
    private final RegistrationConfig registrationConfig;
    private final AutobackupConfig autobackupConfig;
    private final UpsellingConfig upsellingConfig;
    private final TrafficControlConfig trafficControlConfig;
    private final ExperimentalFeaturesConfig experimentalFeaturesConfig;

    public ApplyAppSettingsCommandProvider(Context context, OnlineStorageAccountManager onlineStorageAccountManager,
                                           PackageInformation packageInformation,
                                           CrashTrackingConfig crashTrackingConfig,
                                           AutoBackupAdvertising autoBackupAdvertising,
                                           MonitoringConfig monitoringConfig,
                                           RegistrationConfig registrationConfig,
                                           AutobackupConfig autobackupConfig,
                                           UpsellingConfig upsellingConfig,
                                           TrafficControlConfig trafficControlConfig,
                                           ExperimentalFeaturesConfig experimentalFeaturesConfig) {
        this.context = context;
        this.onlineStorageAccountManager = onlineStorageAccountManager;
        this.packageInformation = packageInformation;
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
     * Builds a new executor and a new command on every call and caches nothing, so a command
     * obtained before an account was added will not include that account.
     */
    public ApplyAppSettingsCommand getApplyAppSettingsCommand() {

        // toArray with a zero-length array makes the list allocate an OnlineStorageAccount array
        // of the right size; an empty account list yields an empty array.
        DefaultCocosRequestExecutor<AppSettingsConfiguration> appSettingsRequestExecutor = new DefaultCocosRequestExecutor<>(
                new AppSettingsCocosSetup(
                        context,
                        onlineStorageAccountManager.getListOfAccounts().toArray(new OnlineStorageAccount[0]),
                        packageInformation
                ),
                TypeConstructor.constructType(AppSettingsConfiguration.class),
                isDraftEnabled()
        );

        return new ApplyAppSettingsCommand(appSettingsRequestExecutor, crashTrackingConfig, autoBackupAdvertising,
                monitoringConfig, registrationConfig, autobackupConfig, upsellingConfig,
                trafficControlConfig, experimentalFeaturesConfig);
    }

    /**
     * Draft mode needs both a debug host build and the debug preference. In non-debug builds the
     * && short-circuits, so preferences are never read. A missing key counts as false.
     */
    private boolean isDraftEnabled() {
        return HostBuildConfig.isDebug() && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_use_cocos_draft", false);
    }

}
