/*
 * Fills the dependency fields of an existing AdvertisementHelper: the ad network factory, account
 * preferences, the mail application and the application helper. The four providers are stored at
 * construction. Each injectMembers call reads one value from every provider and hands it to a
 * static setter that writes the field directly.
 */
package com.meltarix.portal.helper;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.AdNetworkFactory;
import com.meltarix.portal.ads.ApplicationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvertisementHelper_MembersInjector implements MembersInjector<AdvertisementHelper> {
  private final Provider<AdNetworkFactory> adNetworkFactoryProvider;

  private final Provider<Preferences> accountPreferencesProvider;

  private final Provider<MailApplication> mailApplicationProvider;

  private final Provider<ApplicationHelper> applicationHelperProvider;

  public AdvertisementHelper_MembersInjector(Provider<AdNetworkFactory> adNetworkFactoryProvider,
      Provider<Preferences> accountPreferencesProvider,
      Provider<MailApplication> mailApplicationProvider,
      Provider<ApplicationHelper> applicationHelperProvider) {
    this.adNetworkFactoryProvider = adNetworkFactoryProvider;
    this.accountPreferencesProvider = accountPreferencesProvider;
    this.mailApplicationProvider = mailApplicationProvider;
    this.applicationHelperProvider = applicationHelperProvider;
  }

  /**
   * Only stores the providers; no dependency is resolved until injectMembers runs.
   */
  public static MembersInjector<AdvertisementHelper> create(
      Provider<AdNetworkFactory> adNetworkFactoryProvider,
      Provider<Preferences> accountPreferencesProvider,
      Provider<MailApplication> mailApplicationProvider,
      Provider<ApplicationHelper> applicationHelperProvider) {
    return new AdvertisementHelper_MembersInjector(adNetworkFactoryProvider, accountPreferencesProvider, mailApplicationProvider, applicationHelperProvider);
  }

  /**
   * Fields are set in this order: ad network factory, preferences, application, application
   * helper. Each provider is called once per injection, so the instance's fields must be reachable
   * from this package for the direct writes to compile.
   */
  @Override
  public void injectMembers(AdvertisementHelper instance) {
    injectAdNetworkFactory(instance, adNetworkFactoryProvider.get());
    injectAccountPreferences(instance, accountPreferencesProvider.get());
    injectMailApplication(instance, mailApplicationProvider.get());
    injectApplicationHelper(instance, applicationHelperProvider.get());
  }

  /**
   * Each static setter assigns one field with no provider, so a caller can inject a single
   * dependency it already holds; the value is stored exactly as passed.
   */
  public static void injectAdNetworkFactory(AdvertisementHelper instance,
      AdNetworkFactory adNetworkFactory) {
    instance.adNetworkFactory = adNetworkFactory;
  }

  public static void injectAccountPreferences(AdvertisementHelper instance,
      Preferences accountPreferences) {
    instance.accountPreferences = accountPreferences;
  }

  public static void injectMailApplication(AdvertisementHelper instance,
      MailApplication mailApplication) {
    instance.mailApplication = mailApplication;
  }

  public static void injectApplicationHelper(AdvertisementHelper instance,
      ApplicationHelper applicationHelper) {
    instance.applicationHelper = applicationHelper;
  }
}
