/*
 * Sets the launcher and host API fields of an already built UpsellingPerformer from the two
 * providers given at creation, so that fields are filled outside the constructor.
 */
package com.meltarix.portal.android.onlinestorage.upselling;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpsellingPerformer_MembersInjector implements MembersInjector<UpsellingPerformer> {
  private final Provider<CustomTabsLauncher> customTabsLauncherProvider;

  private final Provider<HostApi> hostApiProvider;

  public UpsellingPerformer_MembersInjector(Provider<CustomTabsLauncher> customTabsLauncherProvider,
      Provider<HostApi> hostApiProvider) {
    this.customTabsLauncherProvider = customTabsLauncherProvider;
    this.hostApiProvider = hostApiProvider;
  }

  public static MembersInjector<UpsellingPerformer> create(
      Provider<CustomTabsLauncher> customTabsLauncherProvider, Provider<HostApi> hostApiProvider) {
    return new UpsellingPerformer_MembersInjector(customTabsLauncherProvider, hostApiProvider);
  }

  @Override
  public void injectMembers(UpsellingPerformer instance) {
    // Each injection asks the providers anew, so whether two performers share an instance depends
    // on how those providers are scoped.
    instance.customTabsLauncher = customTabsLauncherProvider.get();
    instance.hostApi = hostApiProvider.get();
  }
}
