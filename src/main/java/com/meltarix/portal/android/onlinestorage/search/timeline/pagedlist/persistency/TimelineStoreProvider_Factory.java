/*
 * Supplies TimelineStoreProvider objects for dependency injection from one
 * OnlineStorageAccountManager provider. get() resolves that provider and passes the value to
 * newInstance, making a new TimelineStoreProvider on every call.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelineStoreProvider_Factory implements Factory<TimelineStoreProvider> {
  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  public TimelineStoreProvider_Factory(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
  }

  @Override
  public TimelineStoreProvider get() {
    // The account manager is fetched at call time, not when the factory is built.
    return newInstance(onlineStorageAccountManagerProvider.get());
  }

  public static TimelineStoreProvider_Factory create(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
    // Static equivalent of the constructor; the provider is stored here, not resolved.
    return new TimelineStoreProvider_Factory(onlineStorageAccountManagerProvider);
  }

  public static TimelineStoreProvider newInstance(
      OnlineStorageAccountManager onlineStorageAccountManager) {
    return new TimelineStoreProvider(onlineStorageAccountManager);
  }
}
