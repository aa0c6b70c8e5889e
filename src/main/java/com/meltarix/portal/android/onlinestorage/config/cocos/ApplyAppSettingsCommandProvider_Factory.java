/*
 * Supplies ApplyAppSettingsCommandProvider instances to Dagger by holding one Provider for each of
 * the eleven constructor dependencies. Each get() asks every provider for a value and passes all
 * of them to newInstance, which calls the constructor directly; create is the static entry used to
 * wire the factory itself. No instance is cached here, so each get() builds a new provider object.
 * Whether the dependencies themselves are shared depends on how their own providers are scoped.
 * The argument order in the constructor, get, create and newInstance must stay in step with the
 * target constructor's parameter list.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig;
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplyAppSettingsCommandProvider_Factory implements Factory<ApplyAppSettingsCommandProvider> {
  /**
   * Each Provider field is read only in get(), so dependencies are resolved at the moment an
   * instance is requested rather than when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<PackageInformation> packageInformationProvider;

  private final Provider<CrashTrackingConfig> crashTrackingConfigProvider;

  private final Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider;

  private final Provider<MonitoringConfig> monitoringConfigProvider;

  private final Provider<RegistrationConfig> registrationConfigProvider;

  private final Provider<AutobackupConfig> autobackupConfigProvider;

  private final Provider<UpsellingConfig> upsellingConfigProvider;

  private final Provider<TrafficControlConfig> trafficControlConfigProvider;

  private final Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider;

  /**
   * Stores the providers in the same order as the target constructor's parameters; none of them is
   * invoked here.
   */
  public ApplyAppSettingsCommandProvider_Factory(Provider<Context> contextProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<PackageInformation> packageInformationProvider,
      Provider<CrashTrackingConfig> crashTrackingConfigProvider,
      Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider,
      Provider<MonitoringConfig> monitoringConfigProvider,
      Provider<RegistrationConfig> registrationConfigProvider,
      Provider<AutobackupConfig> autobackupConfigProvider,
      Provider<UpsellingConfig> upsellingConfigProvider,
      Provider<TrafficControlConfig> trafficControlConfigProvider,
      Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider) {
    this.contextProvider = contextProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.packageInformationProvider = packageInformationProvider;
    this.crashTrackingConfigProvider = crashTrackingConfigProvider;
    this.autoBackupAdvertisingProvider = autoBackupAdvertisingProvider;
    this.monitoringConfigProvider = monitoringConfigProvider;
    this.registrationConfigProvider = registrationConfigProvider;
    this.autobackupConfigProvider = autobackupConfigProvider;
    this.upsellingConfigProvider = upsellingConfigProvider;
    this.trafficControlConfigProvider = trafficControlConfigProvider;
    this.experimentalFeaturesConfigProvider = experimentalFeaturesConfigProvider;
  }

  @Override
  public ApplyAppSettingsCommandProvider get() {
    // Calls every provider once per request, in parameter order; if any provider throws, no
    // instance is built.
    return newInstance(contextProvider.get(), onlineStorageAccountManagerProvider.get(), packageInformationProvider.get(), crashTrackingConfigProvider.get(), autoBackupAdvertisingProvider.get(), monitoringConfigProvider.get(), registrationConfigProvider.get(), autobackupConfigProvider.get(), upsellingConfigProvider.get(), trafficControlConfigProvider.get(), experimentalFeaturesConfigProvider.get());
  }

  /**
   * Static wrapper around the constructor, so code wiring the graph does not need to use new.
   */
  public static ApplyAppSettingsCommandProvider_Factory create(Provider<Context> contextProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<PackageInformation> packageInformationProvider,
      Provider<CrashTrackingConfig> crashTrackingConfigProvider,
      Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider,
      Provider<MonitoringConfig> monitoringConfigProvider,
      Provider<RegistrationConfig> registrationConfigProvider,
      Provider<AutobackupConfig> autobackupConfigProvider,
      Provider<UpsellingConfig> upsellingConfigProvider,
      Provider<TrafficControlConfig> trafficControlConfigProvider,
      Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider) {
    return new ApplyAppSettingsCommandProvider_Factory(contextProvider, onlineStorageAccountManagerProvider, packageInformationProvider, crashTrackingConfigProvider, autoBackupAdvertisingProvider, monitoringConfigProvider, registrationConfigProvider, autobackupConfigProvider, upsellingConfigProvider, trafficControlConfigProvider, experimentalFeaturesConfigProvider);
  }

  /**
   * Builds the target from values that are already resolved, bypassing the providers; get() routes
   * through it so construction lives in one place.
   */
  public static ApplyAppSettingsCommandProvider newInstance(Context context,
      OnlineStorageAccountManager onlineStorageAccountManager,
      PackageInformation packageInformation, CrashTrackingConfig crashTrackingConfig,
      AutoBackupAdvertising autoBackupAdvertising, MonitoringConfig monitoringConfig,
      RegistrationConfig registrationConfig, AutobackupConfig autobackupConfig,
      UpsellingConfig upsellingConfig, TrafficControlConfig trafficControlConfig,
      ExperimentalFeaturesConfig experimentalFeaturesConfig) {
    return new ApplyAppSettingsCommandProvider(context, onlineStorageAccountManager, packageInformation, crashTrackingConfig, autoBackupAdvertising, monitoringConfig, registrationConfig, autobackupConfig, upsellingConfig, trafficControlConfig, experimentalFeaturesConfig);
  }
}
