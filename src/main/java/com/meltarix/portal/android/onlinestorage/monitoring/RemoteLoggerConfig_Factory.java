/*
 * Builds RemoteLoggerConfig objects from a package-information provider and a header provider.
 */
package com.meltarix.portal.android.onlinestorage.monitoring;

import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteLoggerConfig_Factory implements Factory<RemoteLoggerConfig> {
  private final Provider<PackageInformation> packageInformationProvider;

  private final Provider<HeaderProvider> headerProvider;

  public RemoteLoggerConfig_Factory(Provider<PackageInformation> packageInformationProvider,
      Provider<HeaderProvider> headerProvider) {
    this.packageInformationProvider = packageInformationProvider;
    this.headerProvider = headerProvider;
  }

  @Override
  public RemoteLoggerConfig get() {
    // Each get call fetches both dependencies again and constructs a new config, so no instance is
    // shared between calls.
    return newInstance(packageInformationProvider.get(), headerProvider.get());
  }

  public static RemoteLoggerConfig_Factory create(
      Provider<PackageInformation> packageInformationProvider,
      Provider<HeaderProvider> headerProvider) {
    return new RemoteLoggerConfig_Factory(packageInformationProvider, headerProvider);
  }

  /**
   * Lets a caller build a config from dependencies it already holds, bypassing the providers.
   */
  public static RemoteLoggerConfig newInstance(PackageInformation packageInformation,
      HeaderProvider headerProvider) {
    return new RemoteLoggerConfig(packageInformation, headerProvider);
  }
}
