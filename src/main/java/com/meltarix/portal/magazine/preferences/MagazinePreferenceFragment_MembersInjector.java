/*
 * Sets the four @Inject fields of MagazinePreferenceFragment from providers. The providers are
 * given once, through the constructor or create. Each injectMembers call fetches one value from
 * every provider and writes it into the package-visible fields. The static inject methods set a
 * single field, so a test can supply one dependency directly.
 */
package com.meltarix.portal.magazine.preferences;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.push.PlayStoreAvailabilityHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MagazinePreferenceFragment_MembersInjector implements MembersInjector<MagazinePreferenceFragment> {
  /**
   * Provider fields are final and kept for the injector's lifetime, so repeated injections ask the
   * same providers again.
   */
  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<MagazinePushAccountManager> magazinePushAccountManagerProvider;

  private final Provider<PlayStoreAvailabilityHelper> playStoreAvailabilityHelperProvider;

  public MagazinePreferenceFragment_MembersInjector(Provider<Tracker> trackerHelperProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<MagazinePushAccountManager> magazinePushAccountManagerProvider,
      Provider<PlayStoreAvailabilityHelper> playStoreAvailabilityHelperProvider) {
    this.trackerHelperProvider = trackerHelperProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
    this.magazinePushAccountManagerProvider = magazinePushAccountManagerProvider;
    this.playStoreAvailabilityHelperProvider = playStoreAvailabilityHelperProvider;
  }

  public static MembersInjector<MagazinePreferenceFragment> create(
      Provider<Tracker> trackerHelperProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<MagazinePushAccountManager> magazinePushAccountManagerProvider,
      Provider<PlayStoreAvailabilityHelper> playStoreAvailabilityHelperProvider) {
    // create only wraps the constructor.
    return new MagazinePreferenceFragment_MembersInjector(trackerHelperProvider, rxCommandExecutorProvider, magazinePushAccountManagerProvider, playStoreAvailabilityHelperProvider);
  }

  @Override
  public void injectMembers(MagazinePreferenceFragment instance) {
    // get is called once per field on each injection, so whether instances are shared depends on
    // how the providers are scoped.
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
    injectMagazinePushAccountManager(instance, magazinePushAccountManagerProvider.get());
    injectPlayStoreAvailabilityHelper(instance, playStoreAvailabilityHelperProvider.get());
  }

  public static void injectTrackerHelper(MagazinePreferenceFragment instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectRxCommandExecutor(MagazinePreferenceFragment instance,
      RxCommandExecutor rxCommandExecutor) {
    instance.rxCommandExecutor = rxCommandExecutor;
  }

  public static void injectMagazinePushAccountManager(MagazinePreferenceFragment instance,
      MagazinePushAccountManager magazinePushAccountManager) {
    instance.magazinePushAccountManager = magazinePushAccountManager;
  }

  public static void injectPlayStoreAvailabilityHelper(MagazinePreferenceFragment instance,
      PlayStoreAvailabilityHelper playStoreAvailabilityHelper) {
    instance.playStoreAvailabilityHelper = playStoreAvailabilityHelper;
  }
}
