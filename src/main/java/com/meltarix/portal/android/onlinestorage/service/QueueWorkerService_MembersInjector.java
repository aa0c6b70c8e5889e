/*
 * Fills the three @Inject fields of QueueWorkerService for Dagger. injectMembers takes one value
 * from each stored Provider and writes it through a static setter that assigns the package-private
 * field directly.
 */
package com.meltarix.portal.android.onlinestorage.service;

import com.meltarix.portal.android.onlinestorage.FileNotificationManager;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class QueueWorkerService_MembersInjector implements MembersInjector<QueueWorkerService> {
  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<FileNotificationManager> fileNotificationManagerProvider;

  /**
   * Only stores the providers; values are fetched at each injectMembers call, so every injection
   * asks each provider again.
   */
  public QueueWorkerService_MembersInjector(Provider<NetworkUtils> networkUtilsProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<FileNotificationManager> fileNotificationManagerProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.fileNotificationManagerProvider = fileNotificationManagerProvider;
  }

  public static MembersInjector<QueueWorkerService> create(
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<FileNotificationManager> fileNotificationManagerProvider) {
    return new QueueWorkerService_MembersInjector(networkUtilsProvider, onlineStorageAccountManagerProvider, fileNotificationManagerProvider);
  }

  @Override
  public void injectMembers(QueueWorkerService instance) {
    // Sets network utilities, the account manager and the notification manager in that order. None
    // of these fields is read during injection, so the order has no effect on the service.
    injectNetworkUtils(instance, networkUtilsProvider.get());
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    injectFileNotificationManager(instance, fileNotificationManagerProvider.get());
  }

  /**
   * The annotation names the exact field this setter writes. The value is stored as given, null
   * included.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.QueueWorkerService.networkUtils")
  public static void injectNetworkUtils(QueueWorkerService instance, NetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  /**
   * Writes the account manager that both onOperation overloads use to resolve an operation's
   * account id.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.QueueWorkerService.onlineStorageAccountManager")
  public static void injectOnlineStorageAccountManager(QueueWorkerService instance, OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }

  /**
   * Writes the manager that builds the notification for background starts.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.QueueWorkerService.fileNotificationManager")
  public static void injectFileNotificationManager(QueueWorkerService instance,
      FileNotificationManager fileNotificationManager) {
    instance.fileNotificationManager = fileNotificationManager;
  }
}
