/*
 * Dagger members injector for `DeleteAccountCommand`. It holds one `Provider` per injected field.
 * `injectMembers` asks each provider for a value and assigns it straight to the package-visible
 * field, in declaration order. The static `inject*` methods set a single field each and can be
 * called on their own.
 */
package com.meltarix.portal.android.onlinestorage.account;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.mediabackup.SyncDatabaseHelper;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteAccountCommand_MembersInjector implements MembersInjector<DeleteAccountCommand> {
  /**
   * Each provider is stored once at construction and queried on every `injectMembers` call.
   * Whether it returns a shared or a fresh instance depends on the component's bindings.
   */
  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<SyncDatabaseHelper> syncDatabaseHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<TransferQueueHelper> helperProvider;

  private final Provider<TimelineStoreProvider> timelineStoreProvider;

  public DeleteAccountCommand_MembersInjector(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<SyncDatabaseHelper> syncDatabaseHelperProvider,
      Provider<Context> contextProvider,
      Provider<TransferQueueHelper> helperProvider,
      Provider<TimelineStoreProvider> timelineStoreProvider) {
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.syncDatabaseHelperProvider = syncDatabaseHelperProvider;
    this.contextProvider = contextProvider;
    this.helperProvider = helperProvider;
    this.timelineStoreProvider = timelineStoreProvider;
  }

  /**
   * Static factory that only forwards its five providers to the constructor, in the same order.
   * The parameter order must match the constructor's.
   */
  public static MembersInjector<DeleteAccountCommand> create(
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<SyncDatabaseHelper> syncDatabaseHelperProvider,
      Provider<Context> contextProvider,
      Provider<TransferQueueHelper> helperProvider,
      Provider<TimelineStoreProvider> timelineStoreProvider) {
    return new DeleteAccountCommand_MembersInjector(onlineStorageAccountManagerProvider, syncDatabaseHelperProvider, contextProvider, helperProvider, timelineStoreProvider);
  }

  @Override
  public void injectMembers(DeleteAccountCommand instance) {
    // Exactly one `get()` is made per provider for each injected instance. Fields are set in the
    // order manager, sync helper, context, queue helper, timeline provider.
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    injectSyncDatabaseHelper(instance, syncDatabaseHelperProvider.get());
    injectContext(instance, contextProvider.get());
    injectHelper(instance, helperProvider.get());
    injectTimelineStoreProvider(instance, timelineStoreProvider.get());
  }

  /**
   * Each static setter writes a single field directly, with no checks. Passing null leaves that
   * field null for the `DeleteAccountCommand` that uses it.
   */
  public static void injectOnlineStorageAccountManager(DeleteAccountCommand instance,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }

  public static void injectSyncDatabaseHelper(DeleteAccountCommand instance,
      SyncDatabaseHelper syncDatabaseHelper) {
    instance.syncDatabaseHelper = syncDatabaseHelper;
  }

  public static void injectContext(DeleteAccountCommand instance, Context context) {
    instance.context = context;
  }

  public static void injectHelper(DeleteAccountCommand instance, TransferQueueHelper helper) {
    instance.helper = helper;
  }

  public static void injectTimelineStoreProvider(DeleteAccountCommand instance,
      TimelineStoreProvider timelineStoreProvider) {
    instance.timelineStoreProvider = timelineStoreProvider;
  }
}
