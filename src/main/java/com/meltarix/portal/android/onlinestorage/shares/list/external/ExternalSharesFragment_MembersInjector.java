/*
 * Fills the three injected fields of ExternalSharesFragment through dagger's MembersInjector
 * interface. Providers for the view-model factory, the exception helper and the host API are kept
 * at construction. injectMembers asks each provider once, in that order, and hands the values to
 * the static single-field setters. Those setters write straight into fields that
 * ExternalSharesFragment must keep visible inside this package.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalSharesFragment_MembersInjector implements MembersInjector<ExternalSharesFragment> {
  private final Provider<ExternalSharesViewModelFactory> externalSharesViewModelFactoryProvider;

  private final Provider<ExceptionHelper> exceptionHelperProvider;

  private final Provider<HostApi> hostApiProvider;

  public ExternalSharesFragment_MembersInjector(
      Provider<ExternalSharesViewModelFactory> externalSharesViewModelFactoryProvider,
      Provider<ExceptionHelper> exceptionHelperProvider, Provider<HostApi> hostApiProvider) {
    this.externalSharesViewModelFactoryProvider = externalSharesViewModelFactoryProvider;
    this.exceptionHelperProvider = exceptionHelperProvider;
    this.hostApiProvider = hostApiProvider;
  }

  public static MembersInjector<ExternalSharesFragment> create(
      Provider<ExternalSharesViewModelFactory> externalSharesViewModelFactoryProvider,
      Provider<ExceptionHelper> exceptionHelperProvider, Provider<HostApi> hostApiProvider) {
    return new ExternalSharesFragment_MembersInjector(externalSharesViewModelFactoryProvider, exceptionHelperProvider, hostApiProvider);
  }

  @Override
  public void injectMembers(ExternalSharesFragment instance) {
    // The order of these three calls follows the provider order, so a provider that fails stops
    // the later fields from being set.
    injectExternalSharesViewModelFactory(instance, externalSharesViewModelFactoryProvider.get());
    injectExceptionHelper(instance, exceptionHelperProvider.get());
    injectHostApi(instance, hostApiProvider.get());
  }

  /**
   * A caller can set just this field, for example to give the fragment a different view-model
   * factory without touching the other two.
   */
  public static void injectExternalSharesViewModelFactory(ExternalSharesFragment instance,
      ExternalSharesViewModelFactory externalSharesViewModelFactory) {
    instance.externalSharesViewModelFactory = externalSharesViewModelFactory;
  }

  public static void injectExceptionHelper(ExternalSharesFragment instance,
      ExceptionHelper exceptionHelper) {
    instance.exceptionHelper = exceptionHelper;
  }

  /**
   * Stores the given HostApi as is, so the fragment sees whatever instance the provider returned
   * for this call.
   */
  public static void injectHostApi(ExternalSharesFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }
}
