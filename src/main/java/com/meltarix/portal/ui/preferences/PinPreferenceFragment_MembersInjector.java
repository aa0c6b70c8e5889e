/*
 * Fills PinPreferenceFragment's three injected fields. Each injectMembers call asks each provider
 * for an instance and writes it straight into the fragment's package-visible field through the
 * matching static helper.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinPreferenceFragment_MembersInjector implements MembersInjector<PinPreferenceFragment> {
  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PinLockManager> pinLockManagerProvider;

  public PinPreferenceFragment_MembersInjector(
      Provider<Tracker> trackerHelperProvider,
      Provider<Context> contextProvider,
      Provider<PinLockManager> pinLockManagerProvider) {
    this.trackerHelperProvider = trackerHelperProvider;
    this.contextProvider = contextProvider;
    this.pinLockManagerProvider = pinLockManagerProvider;
  }

  public static MembersInjector<PinPreferenceFragment> create(
      Provider<Tracker> trackerHelperProvider,
      Provider<Context> contextProvider,
      Provider<PinLockManager> pinLockManagerProvider) {
    return new PinPreferenceFragment_MembersInjector(
        trackerHelperProvider, contextProvider, pinLockManagerProvider);
  }

  /**
   * The three fields do not depend on each other; calling this again replaces each one with a new
   * get() result.
   */
  @Override
  public void injectMembers(PinPreferenceFragment instance) {
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectContext(instance, contextProvider.get());
    injectPinLockManager(instance, pinLockManagerProvider.get());
  }

  /**
   * The static helpers assign directly, so these fields must stay non-private and in this package.
   */
  public static void injectTrackerHelper(PinPreferenceFragment instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectContext(PinPreferenceFragment instance, Context context) {
    instance.context = context;
  }

  public static void injectPinLockManager(PinPreferenceFragment instance, PinLockManager pinLockManager) {
    instance.pinLockManager = pinLockManager;
  }
}
