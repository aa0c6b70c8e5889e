/*
 * Supplies FaqCommandProvider instances through the Dagger Factory contract. create captures four
 * providers, and each get call resolves all four and passes them to newInstance. newInstance
 * simply calls the FaqCommandProvider constructor. Because get builds a new FaqCommandProvider
 * every time, any sharing of instances has to come from scoping around this factory. The static
 * newInstance lets callers build the object from ready values without any providers.
 */
package com.meltarix.portal.android.onlinestorage.preferences.help;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The four provider fields mirror the four FaqCommandProvider constructor arguments, and their
 * order must match it.
 */
public final class FaqCommandProvider_Factory implements Factory<FaqCommandProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<PackageInformation> packageInformationProvider;

  private final Provider<FaqConfig> faqConfigProvider;

  public FaqCommandProvider_Factory(Provider<Context> contextProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<PackageInformation> packageInformationProvider,
      Provider<FaqConfig> faqConfigProvider) {
    this.contextProvider = contextProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.packageInformationProvider = packageInformationProvider;
    this.faqConfigProvider = faqConfigProvider;
  }

  /**
   * Resolves context, account manager, package information and FAQ config in that order on every
   * call. A failing provider aborts before the object exists.
   */
  @Override
  public FaqCommandProvider get() {
    return newInstance(contextProvider.get(), onlineStorageAccountManagerProvider.get(), packageInformationProvider.get(), faqConfigProvider.get());
  }

  /**
   * Static entry point that only wraps the providers. Nothing is resolved until get is called.
   */
  public static FaqCommandProvider_Factory create(Provider<Context> contextProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<PackageInformation> packageInformationProvider,
      Provider<FaqConfig> faqConfigProvider) {
    return new FaqCommandProvider_Factory(contextProvider, onlineStorageAccountManagerProvider, packageInformationProvider, faqConfigProvider);
  }

  /**
   * Direct construction with no provider lookup. It is handy when the caller already holds all
   * four values.
   */
  public static FaqCommandProvider newInstance(Context context,
      OnlineStorageAccountManager onlineStorageAccountManager, PackageInformation packageInformation,
      FaqConfig faqConfig) {
    return new FaqCommandProvider(context, onlineStorageAccountManager, packageInformation, faqConfig);
  }
}
