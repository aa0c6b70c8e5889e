/*
 * Fills the dependency fields of an UploadItem from nine Dagger providers. The constructor, or the
 * static create method, only stores the providers; injectMembers later calls get() on each one in
 * a fixed order and passes each result to a matching static inject method, which assigns one field
 * on the instance. Because the injector keeps no per-item state, one injector can fill any number
 * of UploadItem objects. Each injectMembers call asks every provider again, so whether two items
 * share a dependency object is up to each provider.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.EventBusNotifications;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.utils.FileImportHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadItem_MembersInjector implements MembersInjector<UploadItem> {
  /**
   * Providers are resolved only when injectMembers runs, not when the injector is built, so a
   * dependency's construction is deferred until an item is filled.
   */
  private final Provider<EventBusNotifications> eventBusNotificationsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<QuotaHelper> quotaHelperProvider;

  private final Provider<AutoUploadManager> autoUploadManagerProvider;

  private final Provider<TransferQueueHelper> transferQueueHelperProvider;

  private final Provider<ResourceHelper> resourceHelperProvider;

  private final Provider<FileImportHelper> fileImportHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UploadRepository> uploadRepositoryProvider;

  /**
   * Only stores references; no provider is called here, so building the injector cannot fail on a
   * missing dependency.
   */
  public UploadItem_MembersInjector(Provider<EventBusNotifications> eventBusNotificationsProvider,
      Provider<Tracker> trackerProvider, Provider<QuotaHelper> quotaHelperProvider,
      Provider<AutoUploadManager> autoUploadManagerProvider,
      Provider<TransferQueueHelper> transferQueueHelperProvider,
      Provider<ResourceHelper> resourceHelperProvider,
      Provider<FileImportHelper> fileImportHelperProvider, Provider<Context> contextProvider,
      Provider<UploadRepository> uploadRepositoryProvider) {
    this.eventBusNotificationsProvider = eventBusNotificationsProvider;
    this.trackerProvider = trackerProvider;
    this.quotaHelperProvider = quotaHelperProvider;
    this.autoUploadManagerProvider = autoUploadManagerProvider;
    this.transferQueueHelperProvider = transferQueueHelperProvider;
    this.resourceHelperProvider = resourceHelperProvider;
    this.fileImportHelperProvider = fileImportHelperProvider;
    this.contextProvider = contextProvider;
    this.uploadRepositoryProvider = uploadRepositoryProvider;
  }

  /**
   * Static entry point that is equivalent to the constructor, taking the providers in the same
   * order.
   */
  public static MembersInjector<UploadItem> create(
      Provider<EventBusNotifications> eventBusNotificationsProvider,
      Provider<Tracker> trackerProvider, Provider<QuotaHelper> quotaHelperProvider,
      Provider<AutoUploadManager> autoUploadManagerProvider,
      Provider<TransferQueueHelper> transferQueueHelperProvider,
      Provider<ResourceHelper> resourceHelperProvider,
      Provider<FileImportHelper> fileImportHelperProvider, Provider<Context> contextProvider,
      Provider<UploadRepository> uploadRepositoryProvider) {
    return new UploadItem_MembersInjector(eventBusNotificationsProvider, trackerProvider, quotaHelperProvider, autoUploadManagerProvider, transferQueueHelperProvider, resourceHelperProvider, fileImportHelperProvider, contextProvider, uploadRepositoryProvider);
  }

  @Override
  public void injectMembers(UploadItem instance) {
    // Fields are set one after another; if any get() throws, the fields before it are already
    // assigned and the ones after it stay unset, leaving the item partly filled.
    injectEventBusNotifications(instance, eventBusNotificationsProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectQuotaHelper(instance, quotaHelperProvider.get());
    injectAutoUploadManager(instance, autoUploadManagerProvider.get());
    injectTransferQueueHelper(instance, transferQueueHelperProvider.get());
    injectResourceHelper(instance, resourceHelperProvider.get());
    injectFileImportHelper(instance, fileImportHelperProvider.get());
    injectContext(instance, contextProvider.get());
    injectUploadRepository(instance, uploadRepositoryProvider.get());
  }

  /**
   * Each static setter writes the field directly with no null check, so whatever value is passed,
   * null included, is stored as-is. Writing the field from this class means the UploadItem fields
   * cannot be private.
   */
  public static void injectEventBusNotifications(UploadItem instance,
      EventBusNotifications eventBusNotifications) {
    instance.eventBusNotifications = eventBusNotifications;
  }

  public static void injectTracker(UploadItem instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectQuotaHelper(UploadItem instance, QuotaHelper quotaHelper) {
    instance.quotaHelper = quotaHelper;
  }

  public static void injectAutoUploadManager(UploadItem instance,
      AutoUploadManager autoUploadManager) {
    instance.autoUploadManager = autoUploadManager;
  }

  public static void injectTransferQueueHelper(UploadItem instance,
      TransferQueueHelper transferQueueHelper) {
    instance.transferQueueHelper = transferQueueHelper;
  }

  public static void injectResourceHelper(UploadItem instance, ResourceHelper resourceHelper) {
    instance.resourceHelper = resourceHelper;
  }

  public static void injectFileImportHelper(UploadItem instance,
      FileImportHelper fileImportHelper) {
    instance.fileImportHelper = fileImportHelper;
  }

  /**
   * Stores the Context given by the provider; the setter does not choose between an application
   * and an activity context.
   */
  public static void injectContext(UploadItem instance, Context context) {
    instance.context = context;
  }

  public static void injectUploadRepository(UploadItem instance,
      UploadRepository uploadRepository) {
    instance.uploadRepository = uploadRepository;
  }
}
