/*
 * Routes pre-sync, sync and load-more calls for a mail folder to a FolderSync chosen by the
 * folder's integer type. The constructor builds one instance for each of eight keys into a map.
 * These instances are reused for every account and folder, which are passed in on each call. Types
 * not listed in the switch go to the base folder sync; type 4 goes to the outbox sync only when
 * the account has a folder of that type, and otherwise to a sync that does nothing.
 */
package com.meltarix.portal.core.restmail.sync;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.core.restmail.sync.virtualfolder.ConversationsSync;
import com.meltarix.portal.core.restmail.sync.virtualfolder.FavoritesSync;
import com.meltarix.portal.core.restmail.sync.virtualfolder.GeneralSync;
import com.meltarix.portal.core.restmail.sync.virtualfolder.NewsletterSync;
import com.meltarix.portal.core.restmail.sync.virtualfolder.SocialMediaSync;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.trackingcrashes.CrashManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public class MailSyncer {

    /**
     * These are map keys only: each names one entry put in the constructor and read in
     * provideSuitableFolderSync, so both places must use the same constant.
     */
    private static final String BASE_FOLDER = "base_folder";
    private static final String DRAFT_FOLDER = "draft_folder";
    private static final String OUTBOX_FOLDER = "outbox_folder";
    private static final String FAVORITES_FOLDER = "favorites_folder";
    private static final String NEWSLETTER_FOLDER = "newsletter_folder";
    private static final String GENERAL_FOLDER = "general_folder";
    private static final String CONVERSATIONS_FOLDER = "conversations_folders";
    private static final String SOCIAL_MEDIA_FOLDER = "social_media_folder";

    /**
     * Filled once in the constructor and only read after that.
     */
    private Map<String, FolderSync> folderSyncs;
    /**
     * Also used to check whether an account has a type-4 folder before routing to the outbox sync.
     */
    private final FolderProviderClient folderProviderClient;

    /**
     * Receives the collaborators for all eight syncs, and each sync gets only the subset it needs.
     * The five query-based syncs share the same sync preferences, search executor and query
     * provider.
     */
    @Inject
    public MailSyncer(FolderProviderClient folderProviderClient,
                      MailProviderClient mailProviderClient,
                      Context applicationContext,
                      Preferences preferences,
                      Tracker trackerHelper,
                      MailSyncExceptionHandler mailSyncExceptionHandler,
                      InboxAdDeleter inboxAdDeleter,
                      UimInboxAdLoader uimInboxAdLoader,
                      DraftOperationEnqueuer draftOperationEnqueuer,
                      SyncPreferences syncPreferences,
                      SearchRequestExecutor searchRequestExecutor,
                      FeatureManager featureManager,
                      DraftRepo draftRepo,
                      CrashManager crashManager,
                      MessageNotificationManager messageNotificationManager,
                      VirtualFolderQueryProvider virtualFolderQueryProvider) {
        this.folderProviderClient = folderProviderClient;
        folderSyncs = new HashMap<>();
        // The base sync gets no preferences, tracker, feature manager, draft repo or crash
        // manager; only the draft sync below takes those.
        folderSyncs.put(BASE_FOLDER, BaseFolderSync.createBaseFolderSync(applicationContext,
                folderProviderClient,
                mailProviderClient,
                uimInboxAdLoader,
                inboxAdDeleter,
                mailSyncExceptionHandler,
                searchRequestExecutor,
                messageNotificationManager));
        folderSyncs.put(DRAFT_FOLDER, DraftSync.createDraftSync(applicationContext,
                preferences,
                mailProviderClient,
                folderProviderClient,
                trackerHelper,
                uimInboxAdLoader,
                inboxAdDeleter,
                mailSyncExceptionHandler,
                draftOperationEnqueuer,
                searchRequestExecutor,
                featureManager,
                draftRepo,
                crashManager,
                messageNotificationManager
        ));
        folderSyncs.put(OUTBOX_FOLDER, new OutboxSync(applicationContext, mailProviderClient, folderProviderClient));

        folderSyncs.put(FAVORITES_FOLDER, new FavoritesSync(folderProviderClient, mailProviderClient,
                syncPreferences,
                searchRequestExecutor,
                virtualFolderQueryProvider));
        folderSyncs.put(NEWSLETTER_FOLDER, new NewsletterSync(folderProviderClient, mailProviderClient,
                syncPreferences,
                searchRequestExecutor,
                virtualFolderQueryProvider));
        folderSyncs.put(GENERAL_FOLDER, new GeneralSync(folderProviderClient, mailProviderClient,
                syncPreferences,
                searchRequestExecutor,
                virtualFolderQueryProvider));
        folderSyncs.put(CONVERSATIONS_FOLDER, new ConversationsSync(folderProviderClient, mailProviderClient,
                syncPreferences,
                searchRequestExecutor,
                virtualFolderQueryProvider));
        folderSyncs.put(SOCIAL_MEDIA_FOLDER, new SocialMediaSync(folderProviderClient, mailProviderClient,
                syncPreferences,
                searchRequestExecutor,
                virtualFolderQueryProvider));
    }

    /**
     * Returns whatever the chosen sync reports: DraftSync always returns true and the no-op sync
     * returns false.
     */
    public boolean preSync(Account account, MailFolder folder) {
        Timber.v("preSync started for folder %s", folder.getPath());
        return provideSuitableFolderSync(account, folder.getType())
                .preSync(account, folder.getId());
    }

    public void sync(Account account, MailFolder folder) {
        provideSuitableFolderSync(account, folder.getType()).sync(account, folder.getId());
    }

    public void loadMore(Account account, MailFolder folder) {
        provideSuitableFolderSync(account, folder.getType()).loadMore(account, folder.getId());
    }

    /**
     * Type 4 costs a database lookup on every call, and when no such folder exists the no-op sync
     * is a new anonymous instance each time. For example, type 1 gets the draft sync, type 12 the
     * general sync, and type 2 or any other unlisted value the base sync.
     */
    private FolderSync provideSuitableFolderSync(Account account, int folderType) {

        FolderSync folderSync;
        Timber.v("provideSuitableFolderSync %s", folderType);
        switch (folderType) {
            case 4:
                MailFolder outboxFolder = folderProviderClient.getMailFolderByType(account.getId(), 4);
                folderSync = outboxFolder != null ? folderSyncs.get(OUTBOX_FOLDER) : getDummySync();
                break;
            case 9:
                folderSync = folderSyncs.get(FAVORITES_FOLDER);
                break;
            case 1:
                folderSync = folderSyncs.get(DRAFT_FOLDER);
                break;
            case 10:
                folderSync = folderSyncs.get(NEWSLETTER_FOLDER);
                break;
            case 12:
                folderSync = folderSyncs.get(GENERAL_FOLDER);
                break;
            case 13:
                folderSync = folderSyncs.get(CONVERSATIONS_FOLDER);
                break;
            case 14:
                folderSync = folderSyncs.get(SOCIAL_MEDIA_FOLDER);
                break;
            default:
                folderSync = folderSyncs.get(BASE_FOLDER);
                break;
        }
        return folderSync;
    }

    /**
     * Looks up the account's type-4 folder and runs preSync on it only if it exists, discarding
     * the result. preSync then looks the folder up a second time inside provideSuitableFolderSync.
     */
    public void performOutboxFolderPreSync(Account account) {
        MailFolder outboxFolder = folderProviderClient.getMailFolderByType(account.getId(), 4);
        if (outboxFolder != null) {
            preSync(account, outboxFolder);
        }
    }

    /**
     * Returned for type 4 when the account has no folder of that type: preSync reports false, and
     * sync and loadMore do nothing.
     */
    private FolderSync getDummySync() {
        return new FolderSync() {
            @Override
            public boolean preSync(Account account, long folderId) {
                return false;
            }

            @Override
            public void sync(Account account, long folderId) {
                //do nothing
            }

            @Override
            public void loadMore(Account account, long folderId) {
                //do nothing
            }
        };
    }
}
