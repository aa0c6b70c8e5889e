/*
 * Builds MailSyncer instances for Dagger from sixteen providers, one for each MailSyncer
 * constructor parameter. The constructor and create only store the providers. get pulls one value
 * from each, in constructor order, and passes them to a new MailSyncer, so every get call yields a
 * new instance together with its eight newly built folder syncs. newInstance builds a MailSyncer
 * directly from values that are already resolved, without any providers.
 */
package com.meltarix.portal.core.restmail.sync;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.trackingcrashes.CrashManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so whatever holds this object asks it for a MailSyncer through get.
 */
public final class MailSyncer_Factory implements Factory<MailSyncer> {
  /**
   * Each field holds a Provider that is not called until get runs, so nothing is resolved while
   * the factory itself is being built.
   */
  private final Provider<FolderProviderClient> folderProviderClientProvider;

  private final Provider<MailProviderClient> mailProviderClientProvider;

  private final Provider<Context> applicationContextProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<MailSyncExceptionHandler> mailSyncExceptionHandlerProvider;

  private final Provider<InboxAdDeleter> inboxAdDeleterProvider;

  private final Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  private final Provider<DraftOperationEnqueuer> draftOperationEnqueuerProvider;

  private final Provider<SyncPreferences> syncPreferencesProvider;

  private final Provider<SearchRequestExecutor> searchRequestExecutorProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<DraftRepo> draftRepoProvider;

  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<MessageNotificationManager> messageNotificationManagerProvider;

  /**
   * Holds the Provider for the VirtualFolderQueryProvider, which MailSyncer passes to each of its
   * five query-based syncs.
   */
  private final Provider<VirtualFolderQueryProvider> virtualFolderQueryProvider;

  /**
   * Stores each provider as given; here no provider is called and no argument is checked for null.
   */
  public MailSyncer_Factory(Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<Context> applicationContextProvider, Provider<Preferences> preferencesProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<MailSyncExceptionHandler> mailSyncExceptionHandlerProvider,
      Provider<InboxAdDeleter> inboxAdDeleterProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<DraftOperationEnqueuer> draftOperationEnqueuerProvider,
      Provider<SyncPreferences> syncPreferencesProvider,
      Provider<SearchRequestExecutor> searchRequestExecutorProvider,
      Provider<FeatureManager> featureManagerProvider, Provider<DraftRepo> draftRepoProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<MessageNotificationManager> messageNotificationManagerProvider,
      Provider<VirtualFolderQueryProvider> virtualFolderQueryProvider) {
    this.folderProviderClientProvider = folderProviderClientProvider;
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.preferencesProvider = preferencesProvider;
    this.trackerHelperProvider = trackerHelperProvider;
    this.mailSyncExceptionHandlerProvider = mailSyncExceptionHandlerProvider;
    this.inboxAdDeleterProvider = inboxAdDeleterProvider;
    this.uimInboxAdLoaderProvider = uimInboxAdLoaderProvider;
    this.draftOperationEnqueuerProvider = draftOperationEnqueuerProvider;
    this.syncPreferencesProvider = syncPreferencesProvider;
    this.searchRequestExecutorProvider = searchRequestExecutorProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.draftRepoProvider = draftRepoProvider;
    this.crashManagerProvider = crashManagerProvider;
    this.messageNotificationManagerProvider = messageNotificationManagerProvider;
    this.virtualFolderQueryProvider = virtualFolderQueryProvider;
  }

  /**
   * Calls each provider's get once per call, in parameter order. A provider that creates new
   * objects gives this MailSyncer its own instance, while one that returns a shared object hands
   * the same instance to every MailSyncer built here.
   */
  @Override
  public MailSyncer get() {
    return new MailSyncer(folderProviderClientProvider.get(), mailProviderClientProvider.get(), applicationContextProvider.get(), preferencesProvider.get(), trackerHelperProvider.get(), mailSyncExceptionHandlerProvider.get(), inboxAdDeleterProvider.get(), uimInboxAdLoaderProvider.get(), draftOperationEnqueuerProvider.get(), syncPreferencesProvider.get(), searchRequestExecutorProvider.get(), featureManagerProvider.get(), draftRepoProvider.get(), crashManagerProvider.get(), messageNotificationManagerProvider.get(), virtualFolderQueryProvider.get());
  }

  /**
   * Static counterpart of the constructor that returns a new factory for the given providers and
   * does nothing else.
   */
  public static MailSyncer_Factory create(
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<Context> applicationContextProvider, Provider<Preferences> preferencesProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<MailSyncExceptionHandler> mailSyncExceptionHandlerProvider,
      Provider<InboxAdDeleter> inboxAdDeleterProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<DraftOperationEnqueuer> draftOperationEnqueuerProvider,
      Provider<SyncPreferences> syncPreferencesProvider,
      Provider<SearchRequestExecutor> searchRequestExecutorProvider,
      Provider<FeatureManager> featureManagerProvider, Provider<DraftRepo> draftRepoProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<MessageNotificationManager> messageNotificationManagerProvider,
      Provider<VirtualFolderQueryProvider> virtualFolderQueryProvider) {
    return new MailSyncer_Factory(folderProviderClientProvider, mailProviderClientProvider, applicationContextProvider, preferencesProvider, trackerHelperProvider, mailSyncExceptionHandlerProvider, inboxAdDeleterProvider, uimInboxAdLoaderProvider, draftOperationEnqueuerProvider, syncPreferencesProvider, searchRequestExecutorProvider, featureManagerProvider, draftRepoProvider, crashManagerProvider, messageNotificationManagerProvider, virtualFolderQueryProvider);
  }

  /**
   * Builds a MailSyncer from resolved values, bypassing the providers. The exception handler is
   * typed Object and cast back to MailSyncExceptionHandler in the call below. Any other type
   * therefore compiles but throws ClassCastException when this runs, while a null passes the cast
   * unchanged.
   */
  public static MailSyncer newInstance(FolderProviderClient folderProviderClient,
      MailProviderClient mailProviderClient, Context applicationContext, Preferences preferences,
      Tracker trackerHelper, Object mailSyncExceptionHandler,
      InboxAdDeleter inboxAdDeleter, UimInboxAdLoader uimInboxAdLoader,
      DraftOperationEnqueuer draftOperationEnqueuer, SyncPreferences syncPreferences,
      SearchRequestExecutor searchRequestExecutor, FeatureManager featureManager,
      DraftRepo draftRepo, CrashManager crashManager,
      MessageNotificationManager messageNotificationManager,
      VirtualFolderQueryProvider virtualFolderQueryProvider) {
    // Argument order matches the MailSyncer constructor exactly; several neighbouring parameters
    // share supertypes only through Object, so a swap here would not always fail to compile.
    return new MailSyncer(folderProviderClient, mailProviderClient, applicationContext, preferences, trackerHelper, (MailSyncExceptionHandler) mailSyncExceptionHandler, inboxAdDeleter, uimInboxAdLoader, draftOperationEnqueuer, syncPreferences, searchRequestExecutor, featureManager, draftRepo, crashManager, messageNotificationManager, virtualFolderQueryProvider);
  }
}
