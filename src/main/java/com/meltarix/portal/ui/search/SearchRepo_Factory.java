/*
 * Builds SearchRepo objects for Dagger through the Factory interface. Four providers are stored.
 * Each get call takes one value from every provider and passes them to newInstance, which calls
 * the SearchRepo constructor, so every get produces a new SearchRepo. The static create and
 * newInstance methods build the factory from providers or the repository from ready values.
 */
package com.meltarix.portal.ui.search;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.helper.ConversionHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchRepo_Factory implements Factory<SearchRepo> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<MailProviderClient> mailProviderClientProvider;

  private final Provider<SearchRequestExecutor> searchRequestExecutorProvider;

  private final Provider<ConversionHelper> conversionHelperProvider;

  public SearchRepo_Factory(Provider<Preferences> preferencesProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<SearchRequestExecutor> searchRequestExecutorProvider,
      Provider<ConversionHelper> conversionHelperProvider) {
    this.preferencesProvider = preferencesProvider;
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.searchRequestExecutorProvider = searchRequestExecutorProvider;
    this.conversionHelperProvider = conversionHelperProvider;
  }

  /**
   * The providers are asked in argument order, preferences first, before the constructor runs. If
   * any of them throws, no SearchRepo is built.
   */
  @Override
  public SearchRepo get() {
    return newInstance(preferencesProvider.get(), mailProviderClientProvider.get(), searchRequestExecutorProvider.get(), conversionHelperProvider.get());
  }

  /**
   * Works like the constructor and keeps the argument order. There is no null check, so a missing
   * provider shows up only on the first get.
   */
  public static SearchRepo_Factory create(Provider<Preferences> preferencesProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<SearchRequestExecutor> searchRequestExecutorProvider,
      Provider<ConversionHelper> conversionHelperProvider) {
    return new SearchRepo_Factory(preferencesProvider, mailProviderClientProvider, searchRequestExecutorProvider, conversionHelperProvider);
  }

  /**
   * For callers that already hold all four values. It skips the providers and calls the SearchRepo
   * constructor directly.
   */
  public static SearchRepo newInstance(Preferences preferences,
      MailProviderClient mailProviderClient, SearchRequestExecutor searchRequestExecutor,
      ConversionHelper conversionHelper) {
    return new SearchRepo(preferences, mailProviderClient, searchRequestExecutor, conversionHelper);
  }
}
