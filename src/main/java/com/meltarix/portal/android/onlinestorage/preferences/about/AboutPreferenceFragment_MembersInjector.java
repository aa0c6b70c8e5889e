/*
 * Holds one Provider per dependency of AboutPreferenceFragment; create and the constructor only
 * store them, and injectMembers later pulls a value from each and assigns it straight to the
 * fragment's field. Because the fields are set by direct assignment from this class, they must
 * stay visible within the package, and renaming one means changing the matching line here. Each
 * injectMembers call asks every provider again, so whether the fragment gets a shared or a fresh
 * object is decided by the binding behind that provider.
 */
package com.meltarix.portal.android.onlinestorage.preferences.about;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the injected fields of AboutPreferenceFragment, as Dagger's processor would.
 */
public final class AboutPreferenceFragment_MembersInjector implements MembersInjector<AboutPreferenceFragment> {
  private final Provider<CustomTabsLauncher> customTabsLauncherProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<DevelopmentConfig> developmentConfigProvider;

  private final Provider<HostApi> hostApiProvider;

  public AboutPreferenceFragment_MembersInjector(Provider<CustomTabsLauncher> customTabsLauncherProvider,
      Provider<Tracker> trackerProvider, Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<HostApi> hostApiProvider) {
    this.customTabsLauncherProvider = customTabsLauncherProvider;
    this.trackerProvider = trackerProvider;
    this.developmentConfigProvider = developmentConfigProvider;
    this.hostApiProvider = hostApiProvider;
  }

  public static MembersInjector<AboutPreferenceFragment> create(Provider<CustomTabsLauncher> customTabsLauncherProvider,
      Provider<Tracker> trackerProvider, Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<HostApi> hostApiProvider) {
    return new AboutPreferenceFragment_MembersInjector(customTabsLauncherProvider, trackerProvider, developmentConfigProvider, hostApiProvider);
  }

  /**
   * Nothing here checks the instance or the values, so a provider that yields null leaves that
   * field null.
   */
  @Override
  public void injectMembers(AboutPreferenceFragment instance) {
    instance.customTabsLauncher = customTabsLauncherProvider.get();
    instance.tracker = trackerProvider.get();
    instance.developmentConfig = developmentConfigProvider.get();
    instance.hostApi = hostApiProvider.get();
  }
}
