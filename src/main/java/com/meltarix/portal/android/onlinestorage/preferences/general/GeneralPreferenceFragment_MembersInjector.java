/*
 * Fills the dependency fields of a GeneralPreferenceFragment using the Dagger members-injection
 * contract. The six providers are captured once, through the constructor or create, and kept for
 * the injector's lifetime. injectMembers then asks each provider for a value and hands it to the
 * matching static inject method. That method assigns the value straight to the fragment's field.
 * The static methods can also be called on their own, so a test or another component can set one
 * field without building the whole injector.
 */
package com.meltarix.portal.android.onlinestorage.preferences.general;

import android.content.SharedPreferences;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no per-fragment state, so one injector can fill any number of fragments in turn. It is
 * only safe to share across threads if the providers are.
 */
public final class GeneralPreferenceFragment_MembersInjector implements MembersInjector<GeneralPreferenceFragment> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<HostApi> hostApiProvider;

  private final Provider<DevelopmentConfig> developmentConfigProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<ResourceHelper> resourceHelperProvider;

  /**
   * Stores the providers without calling them, so nothing is resolved until injectMembers runs.
   * Argument order must match the field order used by create.
   */
  public GeneralPreferenceFragment_MembersInjector(
      Provider<SharedPreferences> preferencesProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<HostApi> hostApiProvider, Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<Tracker> trackerProvider, Provider<ResourceHelper> resourceHelperProvider) {
    this.preferencesProvider = preferencesProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.hostApiProvider = hostApiProvider;
    this.developmentConfigProvider = developmentConfigProvider;
    this.trackerProvider = trackerProvider;
    this.resourceHelperProvider = resourceHelperProvider;
  }

  /**
   * Static entry point that simply forwards to the constructor. Callers that build the injector go
   * through here, so reordering the parameters would silently cross-wire same-typed providers.
   */
  public static MembersInjector<GeneralPreferenceFragment> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<HostApi> hostApiProvider, Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<Tracker> trackerProvider, Provider<ResourceHelper> resourceHelperProvider) {
    return new GeneralPreferenceFragment_MembersInjector(
        preferencesProvider,
        onlineStorageAccountManagerProvider,
        hostApiProvider,
        developmentConfigProvider,
        trackerProvider,
        resourceHelperProvider);
  }

  /**
   * Calls get() on every provider each time a fragment is injected. Whether that yields a fresh
   * object or a shared one depends on how each binding is scoped, not on this class. If a provider
   * throws, the fields after it stay unset.
   */
  @Override
  public void injectMembers(GeneralPreferenceFragment instance) {
    // Assignments run in a fixed order: preferences first, resourceHelper last. No field here
    // reads another, so the order only matters when a provider fails partway.
    injectPreferences(instance, preferencesProvider.get());
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    injectHostApi(instance, hostApiProvider.get());
    injectDevelopmentConfig(instance, developmentConfigProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectResourceHelper(instance, resourceHelperProvider.get());
  }

  /**
   * The fragment field is written directly, so it must not be private and must live in this
   * package. The value is stored as given, including null.
   */
  public static void injectPreferences(GeneralPreferenceFragment instance,
      SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectOnlineStorageAccountManager(GeneralPreferenceFragment instance,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }

  public static void injectHostApi(GeneralPreferenceFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }

  public static void injectDevelopmentConfig(GeneralPreferenceFragment instance,
      DevelopmentConfig developmentConfig) {
    instance.developmentConfig = developmentConfig;
  }

  public static void injectTracker(GeneralPreferenceFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  /**
   * The last of the six setters. Like the others, it overwrites any value the fragment already
   * held.
   */
  public static void injectResourceHelper(GeneralPreferenceFragment instance,
      ResourceHelper resourceHelper) {
    instance.resourceHelper = resourceHelper;
  }
}
