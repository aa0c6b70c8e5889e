/*
 * Sets the seven @Inject fields of MediaUploader through Dagger's MembersInjector interface. Each
 * field has a Provider, handed in through the constructor or create. injectMembers asks each
 * provider for a value and passes it to a static inject method that writes the matching field. The
 * static methods assign package-private fields directly, so this class must stay in
 * MediaUploader's package and those fields must stay non-private. A field added to MediaUploader
 * without a provider, a constructor argument and a call here stays null after injection.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps only providers, not values, so every injectMembers call asks the providers again.
 */
public final class MediaUploader_MembersInjector implements MembersInjector<MediaUploader> {
  private final Provider<SyncDatabaseHelper> syncDatabaseHelperProvider;

  private final Provider<CancellableExecutor> transferServiceExecutorProvider;

  private final Provider<AutoUploadManager> autoUploadManagerProvider;

  private final Provider<SystemPermission> systemPermissionProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<TrackerStore> trackerStoreProvider;

  private final Provider<OnlineStorageAccountManager> accountManagerProvider;

  /**
   * The seven providers are stored as given, in field order, without null checks.
   */
  public MediaUploader_MembersInjector(
      Provider<SyncDatabaseHelper> syncDatabaseHelperProvider,
      Provider<CancellableExecutor> transferServiceExecutorProvider,
      Provider<AutoUploadManager> autoUploadManagerProvider,
      Provider<SystemPermission> systemPermissionProvider,
      Provider<Tracker> trackerProvider,
      Provider<TrackerStore> trackerStoreProvider,
      Provider<OnlineStorageAccountManager> accountManagerProvider) {
    this.syncDatabaseHelperProvider = syncDatabaseHelperProvider;
    this.transferServiceExecutorProvider = transferServiceExecutorProvider;
    this.autoUploadManagerProvider = autoUploadManagerProvider;
    this.systemPermissionProvider = systemPermissionProvider;
    this.trackerProvider = trackerProvider;
    this.trackerStoreProvider = trackerStoreProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor; it only forwards its
   * arguments.
   */
  public static MembersInjector<MediaUploader> create(
      Provider<SyncDatabaseHelper> syncDatabaseHelperProvider,
      Provider<CancellableExecutor> transferServiceExecutorProvider,
      Provider<AutoUploadManager> autoUploadManagerProvider,
      Provider<SystemPermission> systemPermissionProvider,
      Provider<Tracker> trackerProvider,
      Provider<TrackerStore> trackerStoreProvider,
      Provider<OnlineStorageAccountManager> accountManagerProvider) {
    return new MediaUploader_MembersInjector(
        syncDatabaseHelperProvider,
        transferServiceExecutorProvider,
        autoUploadManagerProvider,
        systemPermissionProvider,
        trackerProvider,
        trackerStoreProvider,
        accountManagerProvider);
  }

  /**
   * Fields are assigned in declaration order, so a provider that throws leaves the later fields
   * unset.
   */
  @Override
  public void injectMembers(MediaUploader instance) {
    injectSyncDatabaseHelper(instance, syncDatabaseHelperProvider.get());
    injectTransferServiceExecutor(instance, transferServiceExecutorProvider.get());
    injectAutoUploadManager(instance, autoUploadManagerProvider.get());
    injectSystemPermission(instance, systemPermissionProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectTrackerStore(instance, trackerStoreProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  /**
   * Being public and static, each setter can also be called on its own to place a single value
   * into one field without any provider.
   */
  public static void injectSyncDatabaseHelper(
      MediaUploader instance, SyncDatabaseHelper syncDatabaseHelper) {
    instance.syncDatabaseHelper = syncDatabaseHelper;
  }

  public static void injectTransferServiceExecutor(
      MediaUploader instance,
      CancellableExecutor transferServiceExecutor) {
    instance.transferServiceExecutor = transferServiceExecutor;
  }

  public static void injectAutoUploadManager(
      MediaUploader instance, AutoUploadManager autoUploadManager) {
    instance.autoUploadManager = autoUploadManager;
  }

  public static void injectSystemPermission(
      MediaUploader instance, SystemPermission systemPermission) {
    instance.systemPermission = systemPermission;
  }

  public static void injectTracker(MediaUploader instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectTrackerStore(
      MediaUploader instance, TrackerStore trackerStore) {
    instance.trackerStore = trackerStore;
  }

  public static void injectAccountManager(
      MediaUploader instance, OnlineStorageAccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
