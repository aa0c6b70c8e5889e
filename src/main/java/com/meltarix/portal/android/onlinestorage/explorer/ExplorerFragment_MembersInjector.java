/*
 * Sets the three dependencies of an ExplorerFragment from Dagger providers. create wraps the
 * providers in an injector. injectMembers then asks each provider for a value and writes it
 * straight into the fragment's fields through the static inject methods, in this order: tracker,
 * view model provider, exception helper. Because the fields are written directly, ExplorerFragment
 * must keep them visible within this package.
 */
package com.meltarix.portal.android.onlinestorage.explorer;

import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExplorerFragment_MembersInjector implements MembersInjector<ExplorerFragment> {
  private final Provider<Tracker> trackerProvider;

  private final Provider<ExplorerViewModelProvider> explorerViewModelProvider;

  private final Provider<ExceptionHelper> exceptionHelperProvider;

  public ExplorerFragment_MembersInjector(Provider<Tracker> trackerProvider,
      Provider<ExplorerViewModelProvider> explorerViewModelProvider,
      Provider<ExceptionHelper> exceptionHelperProvider) {
    this.trackerProvider = trackerProvider;
    this.explorerViewModelProvider = explorerViewModelProvider;
    this.exceptionHelperProvider = exceptionHelperProvider;
  }

  public static MembersInjector<ExplorerFragment> create(Provider<Tracker> trackerProvider,
      Provider<ExplorerViewModelProvider> explorerViewModelProvider,
      Provider<ExceptionHelper> exceptionHelperProvider) {
    return new ExplorerFragment_MembersInjector(trackerProvider, explorerViewModelProvider, exceptionHelperProvider);
  }

  @Override
  public void injectMembers(ExplorerFragment instance) {
    // Each injection asks every provider again, so whether the fragment gets a shared or a fresh
    // object depends on how the provider is bound, not on this class.
    injectTracker(instance, trackerProvider.get());
    injectExplorerViewModelProvider(instance, explorerViewModelProvider.get());
    injectExceptionHelper(instance, exceptionHelperProvider.get());
  }

  /**
   * The static setters can be called on their own to set one field without touching the others.
   */
  public static void injectTracker(ExplorerFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectExplorerViewModelProvider(ExplorerFragment instance,
      ExplorerViewModelProvider explorerViewModelProvider) {
    instance.explorerViewModelProvider = explorerViewModelProvider;
  }

  public static void injectExceptionHelper(ExplorerFragment instance, ExceptionHelper exceptionHelper) {
    instance.exceptionHelper = exceptionHelper;
  }
}
