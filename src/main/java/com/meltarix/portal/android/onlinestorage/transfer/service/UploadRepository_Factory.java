/*
 * Builds UploadRepository objects for Dagger from three providers. get() asks each provider for
 * its value and passes the three values to newInstance, which calls the UploadRepository
 * constructor. Nothing is cached here, so every get() call produces a new repository unless the
 * surrounding component scopes it. create wraps a set of providers in a new factory.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploadRepository_Factory implements Factory<UploadRepository> {
  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider;

  private final Provider<ExternalShareCommunicator> externalShareCommunicatorProvider;

  public UploadRepository_Factory(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<ExternalShareCommunicator> externalShareCommunicatorProvider) {
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.externalShareAlteredEventBusProvider = externalShareAlteredEventBusProvider;
    this.externalShareCommunicatorProvider = externalShareCommunicatorProvider;
  }

  @Override
  public UploadRepository get() {
    // Providers are called left to right, in the same order as the constructor parameters they
    // feed.
    return newInstance(onlineStorageAccountManagerProvider.get(), externalShareAlteredEventBusProvider.get(), externalShareCommunicatorProvider.get());
  }

  public static UploadRepository_Factory create(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<ExternalShareAlteredEventBus> externalShareAlteredEventBusProvider,
      Provider<ExternalShareCommunicator> externalShareCommunicatorProvider) {
    return new UploadRepository_Factory(onlineStorageAccountManagerProvider, externalShareAlteredEventBusProvider, externalShareCommunicatorProvider);
  }

  /**
   * Lets a caller build a repository from values it already holds, bypassing the providers
   * entirely.
   */
  public static UploadRepository newInstance(
      OnlineStorageAccountManager onlineStorageAccountManager,
      ExternalShareAlteredEventBus externalShareAlteredEventBus,
      ExternalShareCommunicator externalShareCommunicator) {
    return new UploadRepository(onlineStorageAccountManager, externalShareAlteredEventBus, externalShareCommunicator);
  }
}
