/*
 * Supplies ShareUrlConstructor instances to Dagger by taking a network communicator and an account
 * manager from their providers each time get() runs and passing them to the constructor. create()
 * wraps two providers in a new factory, while newInstance() builds the object straight from ready
 * dependencies.
 */
package com.meltarix.portal.android.onlinestorage.shares;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.network.NetworkCommunicator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareUrlConstructor_Factory implements Factory<ShareUrlConstructor> {
  private final Provider<NetworkCommunicator> networkCommunicatorProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  public ShareUrlConstructor_Factory(
      Provider<NetworkCommunicator> networkCommunicatorProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
    this.networkCommunicatorProvider = networkCommunicatorProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
  }

  @Override
  public ShareUrlConstructor get() {
    // Each call asks both providers again, so every get() returns a new ShareUrlConstructor.
    return newInstance(
        networkCommunicatorProvider.get(), onlineStorageAccountManagerProvider.get());
  }

  public static ShareUrlConstructor_Factory create(
      Provider<NetworkCommunicator> networkCommunicatorProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
    return new ShareUrlConstructor_Factory(
        networkCommunicatorProvider, onlineStorageAccountManagerProvider);
  }

  public static ShareUrlConstructor newInstance(
      NetworkCommunicator networkCommunicator,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    // The arguments pass through unchecked, in the order the constructor expects.
    return new ShareUrlConstructor(networkCommunicator, onlineStorageAccountManager);
  }
}
