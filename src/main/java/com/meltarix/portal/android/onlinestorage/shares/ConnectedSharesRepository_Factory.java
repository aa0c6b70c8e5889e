/*
 * Builds ConnectedSharesRepository objects for Dagger by taking one dependency from each of four
 * providers and passing them to the repository constructor. The providers are stored when the
 * factory is built and are asked for values only when get() runs, so each get() yields a new
 * repository wired with whatever those providers return at that moment. create() wraps the
 * providers in a factory, while newInstance() builds a repository directly from ready
 * dependencies.
 */
package com.meltarix.portal.android.onlinestorage.shares;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectedSharesRepository_Factory implements Factory<ConnectedSharesRepository> {
  /**
   * There is one provider for each constructor argument of ConnectedSharesRepository, and all four
   * are held unchanged for the factory's lifetime.
   */
  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<ShareExpirityDecider> shareExpirityDeciderProvider;

  private final Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider;

  private final Provider<UserInfoStore> userInfoStoreProvider;

  public ConnectedSharesRepository_Factory(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<UserInfoStore> userInfoStoreProvider) {
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.shareExpirityDeciderProvider = shareExpirityDeciderProvider;
    this.externalShareAlteredEventBusProvider = externalShareAlteredEventBusProvider;
    this.userInfoStoreProvider = userInfoStoreProvider;
  }

  @Override
  public ConnectedSharesRepository get() {
    // Delegates to newInstance, so the argument order that matches the repository constructor
    // (account manager, expiry decider, event bus, user info store) is kept in one place.
    return newInstance(
        onlineStorageAccountManagerProvider.get(),
        shareExpirityDeciderProvider.get(),
        externalShareAlteredEventBusProvider.get(),
        userInfoStoreProvider.get());
  }

  public static ConnectedSharesRepository_Factory create(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<UserInfoStore> userInfoStoreProvider) {
    return new ConnectedSharesRepository_Factory(
        onlineStorageAccountManagerProvider,
        shareExpirityDeciderProvider,
        externalShareAlteredEventBusProvider,
        userInfoStoreProvider);
  }

  public static ConnectedSharesRepository newInstance(
      OnlineStorageAccountManager onlineStorageAccountManager,
      ShareExpirityDecider shareExpirityDecider,
      ExternalShareAlteredEventBus externalShareAlteredEventBus,
      UserInfoStore userInfoStore) {
    // No null checks happen here, and the arguments reach the constructor exactly as given.
    return new ConnectedSharesRepository(
        onlineStorageAccountManager,
        shareExpirityDecider,
        externalShareAlteredEventBus,
        userInfoStore);
  }
}
