/*
 * Fills the six @Inject fields of DownloadService through Dagger's MembersInjector contract. It
 * keeps one Provider per field. injectMembers asks each provider for a value and hands it to a
 * static setter that writes the field directly. This works because the fields are package-private
 * and this class is in the same package. Each static setter can also be called on its own to set a
 * single field.
 */
package com.meltarix.portal.android.onlinestorage.service;

import com.meltarix.portal.android.onlinestorage.FileNotificationManager;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.EventBusNotifications;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextProvider;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  /**
   * One provider per injected field. Every type is distinct, so passing the arguments in a
   * mixed-up order fails to compile.
   */
  private final Provider<TransferQueueHelper> transferQueueHelperProvider;

  private final Provider<EventBusNotifications> eventBusNotificationsProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<FileNotificationManager> fileNotificationManagerProvider;

  private final Provider<ExternalShareCommunicator> externalShareCommunicatorProvider;

  private final Provider<ExternalShareContextProvider> externalShareContextLookupProvider;

  /**
   * Only stores the providers; no provider is asked for a value until injectMembers runs.
   */
  public DownloadService_MembersInjector(
      Provider<TransferQueueHelper> transferQueueHelperProvider,
      Provider<EventBusNotifications> eventBusNotificationsProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<FileNotificationManager> fileNotificationManagerProvider,
      Provider<ExternalShareCommunicator> externalShareCommunicatorProvider,
      Provider<ExternalShareContextProvider> externalShareContextLookupProvider) {
    this.transferQueueHelperProvider = transferQueueHelperProvider;
    this.eventBusNotificationsProvider = eventBusNotificationsProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.fileNotificationManagerProvider = fileNotificationManagerProvider;
    this.externalShareCommunicatorProvider = externalShareCommunicatorProvider;
    this.externalShareContextLookupProvider = externalShareContextLookupProvider;
  }

  /**
   * Static factory that takes the same parameters as the constructor and returns a new injector.
   */
  public static MembersInjector<DownloadService> create(
      Provider<TransferQueueHelper> transferQueueHelperProvider,
      Provider<EventBusNotifications> eventBusNotificationsProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<FileNotificationManager> fileNotificationManagerProvider,
      Provider<ExternalShareCommunicator> externalShareCommunicatorProvider,
      Provider<ExternalShareContextProvider> externalShareContextLookupProvider) {
    return new DownloadService_MembersInjector(transferQueueHelperProvider, eventBusNotificationsProvider, onlineStorageAccountManagerProvider, fileNotificationManagerProvider, externalShareCommunicatorProvider, externalShareContextLookupProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    // Calls get() once per field on every injection, so whether two services share an instance
    // depends on each provider's scope.
    injectTransferQueueHelper(instance, transferQueueHelperProvider.get());
    injectEventBusNotifications(instance, eventBusNotificationsProvider.get());
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    injectFileNotificationManager(instance, fileNotificationManagerProvider.get());
    injectExternalShareCommunicator(instance, externalShareCommunicatorProvider.get());
    injectExternalShareContextLookup(instance, externalShareContextLookupProvider.get());
  }

  /**
   * The annotation names the fully qualified field this setter writes. The value is assigned as
   * given, with no null check.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.DownloadService.transferQueueHelper")
  public static void injectTransferQueueHelper(DownloadService instance,
      TransferQueueHelper transferQueueHelper) {
    instance.transferQueueHelper = transferQueueHelper;
  }

  /**
   * Writes the listener that DownloadService's constructor adds to its notifications list right
   * after injection.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.DownloadService.eventBusNotifications")
  public static void injectEventBusNotifications(DownloadService instance,
      EventBusNotifications eventBusNotifications) {
    instance.eventBusNotifications = eventBusNotifications;
  }

  /**
   * Writes the account manager that downloadData uses to find the RestFS client for an account id.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.DownloadService.onlineStorageAccountManager")
  public static void injectOnlineStorageAccountManager(DownloadService instance,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }

  /**
   * Writes the manager that builds the foreground notification shown by startForeground.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.DownloadService.fileNotificationManager")
  public static void injectFileNotificationManager(DownloadService instance,
      FileNotificationManager fileNotificationManager) {
    instance.fileNotificationManager = fileNotificationManager;
  }

  /**
   * Writes the communicator that fetches share details for externally shared resources.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.DownloadService.externalShareCommunicator")
  public static void injectExternalShareCommunicator(DownloadService instance,
      ExternalShareCommunicator externalShareCommunicator) {
    instance.externalShareCommunicator = externalShareCommunicator;
  }

  /**
   * The field is named externalShareContextLookup even though its type is
   * ExternalShareContextProvider; the setter name follows the field.
   */
  @InjectedFieldSignature("com.meltarix.portal.android.onlinestorage.service.DownloadService.externalShareContextLookup")
  public static void injectExternalShareContextLookup(DownloadService instance,
      ExternalShareContextProvider externalShareContextLookup) {
    instance.externalShareContextLookup = externalShareContextLookup;
  }
}
