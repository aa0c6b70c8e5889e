/*
 * Sets SharesFragment's two injected fields using dagger's MembersInjector contract. The
 * constructor or create keeps the providers. injectMembers then asks each provider once per call,
 * tracker first and exceptionHelper second, and writes the values straight into the
 * package-visible fields. The static inject methods set one field each.
 */
package com.meltarix.portal.android.onlinestorage.shares.list;

import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharesFragment_MembersInjector implements MembersInjector<SharesFragment> {
  private final Provider<Tracker> trackerProvider;

  private final Provider<ExceptionHelper> exceptionHelperProvider;

  public SharesFragment_MembersInjector(Provider<Tracker> trackerProvider,
      Provider<ExceptionHelper> exceptionHelperProvider) {
    this.trackerProvider = trackerProvider;
    this.exceptionHelperProvider = exceptionHelperProvider;
  }

  public static MembersInjector<SharesFragment> create(Provider<Tracker> trackerProvider,
      Provider<ExceptionHelper> exceptionHelperProvider) {
    return new SharesFragment_MembersInjector(trackerProvider, exceptionHelperProvider);
  }

  @Override
  public void injectMembers(SharesFragment instance) {
    // Each call gets fresh values from the providers, so whether instances are shared depends on
    // how the providers are scoped.
    injectTracker(instance, trackerProvider.get());
    injectExceptionHelper(instance, exceptionHelperProvider.get());
  }

  /**
   * Writes the field directly, which only works because SharesFragment declares tracker without
   * private access in this package.
   */
  public static void injectTracker(SharesFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectExceptionHelper(SharesFragment instance,
      ExceptionHelper exceptionHelper) {
    instance.exceptionHelper = exceptionHelper;
  }
}
