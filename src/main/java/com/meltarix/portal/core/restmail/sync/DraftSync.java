/*
 * Synchronises the drafts folder of a REST mail account, choosing between two paths on every call
 * by the NEW_DRAFT_SYNC feature flag. With the flag on, preSync has DraftRepo recreate upload
 * operations for unsynced drafts and triggers them, sync downloads drafts through DraftRepo, and
 * loadMore reruns that download. With the flag off, preSync reads unsynced drafts from the mail
 * database, drops local hidden ones, checks their total size against the account quota and queues
 * each draft under the per-mail limit, while sync and loadMore go to BaseFolderSync. Every preSync
 * first refreshes the quota, and the flag-off path reads it back from the account right after.
 */
package com.meltarix.portal.core.restmail.sync;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.types.MailSyncState;
import com.meltarix.portal.calculation.MailSizeCalculator;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.rest.GetMailQuotaCommand;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.core.restmail.MailAccountQuota;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.event.DraftsAreOverLimitEvent;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Extends BaseFolderSync so the flag-off path can hand sync and loadMore to the base class, and
 * the flag-on path can still record results through its updateFolderSyncState.
 */
class DraftSync extends BaseFolderSync {

    /**
     * Used only by updateQuota, to store the refreshed quota on the account.
     */
    private Preferences preferences;
    private MailProviderClient mailProviderClient;
    /**
     * Measures each draft, both for the batch total checked against free space and for the
     * per-draft size limit.
     */
    private MailSizeCalculator mailSizeCalculator;
    private Tracker trackerHelper;
    /**
     * Queues the flag-off path's draft uploads by account and mail id.
     */
    private PersistentCommandEnqueuer persistentCommandEnqueuer;
    /**
     * Used only on the flag-on path, after DraftRepo has recreated upload operations.
     */
    private DraftOperationEnqueuer draftOperationEnqueuer;
    private FeatureManager featureManager;
    /**
     * Drives the flag-on path: it recreates upload operations in preSync and downloads drafts in
     * sync.
     */
    private DraftRepo draftRepo;

    private final CrashManager crashManager;

    /**
     * Combines the collaborators passed in with new helper instances: UI controller, sync
     * preferences, command factory, size calculator, change-set calculator and command enqueuer.
     * MailSyncer uses it to fill its draft entry.
     */
    static DraftSync createDraftSync(Context applicationContext,
                                     Preferences preferences,
                                     MailProviderClient mailProviderClient,
                                     FolderProviderClient folderProviderClient,
                                     Tracker trackerHelper,
                                     UimInboxAdLoader uimInboxAdLoader,
                                     InboxAdDeleter inboxAdDeleter,
                                     MailSyncExceptionHandler mailSyncExceptionHandler,
                                     DraftOperationEnqueuer draftOperationEnqueuer,
                                     SearchRequestExecutor searchRequestExecutor,
                                     FeatureManager featureManager,
                                     DraftRepo draftRepo,
                                     CrashManager crashManager,
                                     MessageNotificationManager messageNotificationManager
    ) {
        CommandFactory commandFactory = new CommandFactory();
        return new DraftSync(new RestUiController(),
                messageNotificationManager,
                applicationContext,
                new SyncPreferences(applicationContext),
                commandFactory,
                preferences,
                mailProviderClient,
                folderProviderClient,
                new MailSizeCalculator(),
                trackerHelper,
                new SyncChangeSetCalculator(mailProviderClient),
                uimInboxAdLoader,
                inboxAdDeleter,
                new PersistentCommandEnqueuer(),
                mailSyncExceptionHandler,
                draftOperationEnqueuer,
                searchRequestExecutor,
                featureManager,
                draftRepo,
                crashManager);
    }

    /**
     * Passes the shared sync collaborators to BaseFolderSync and keeps the draft-specific ones in
     * fields.
     */
    DraftSync(RestUiController uiContoller,
              MessageNotificationManager messageNotificationManager,
              Context context,
              SyncPreferences syncPreferences,
              CommandFactory commandFactory,
              Preferences preferences,
              MailProviderClient mailProviderClient,
              FolderProviderClient folderProviderClient,
              MailSizeCalculator mailSizeCalculator,
              Tracker trackerHelper,
              SyncChangeSetCalculator syncChangeSetCalculator,
              UimInboxAdLoader uimInboxAdLoader,
              InboxAdDeleter inboxAdDeleter,
              PersistentCommandEnqueuer persistentCommandEnqueuer,
              MailSyncExceptionHandler mailSyncExceptionHandler,
              DraftOperationEnqueuer draftOperationEnqueuer,
              SearchRequestExecutor searchRequestExecutor,
              FeatureManager featureManager,
              DraftRepo draftRepo,
              CrashManager crashManager
    ) {
        super(uiContoller,
                messageNotificationManager,
                folderProviderClient,
                mailProviderClient,
                syncPreferences,
                commandFactory,
                syncChangeSetCalculator,
                uimInboxAdLoader,
                inboxAdDeleter,
                mailSyncExceptionHandler,
                searchRequestExecutor);
        this.preferences = preferences;
        this.mailProviderClient = mailProviderClient;
        this.mailSizeCalculator = mailSizeCalculator;
        this.trackerHelper = trackerHelper;
        this.persistentCommandEnqueuer = persistentCommandEnqueuer;
        this.draftOperationEnqueuer = draftOperationEnqueuer;
        this.featureManager = featureManager;
        this.draftRepo = draftRepo;
        this.crashManager = crashManager;
    }

    /**
     * Returns true on both paths, even when the quota refresh fails, so the result does not show
     * whether any draft was queued.
     */
    @Override
    public boolean preSync(Account account, long folderId) {
        Timber.v("uploading local drafts of REST account to draft sync!");
        // Runs before the branch so both paths start with the newest quota; if the refresh fails,
        // the account keeps its previous quota.
        updateQuota(account);

        if (featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC)) {
            draftSyncPreSync(account);
        } else {
            mailDbPreSync(account);
        }

        return true;
    }

    /**
     * Recreates the upload operations for the account's previously unsynced drafts first, then
     * triggers the operation queue.
     */
    private void draftSyncPreSync(Account account) {
        crashManager.addBreadcrumb(new GenericBreadcrumb("draftSyncPreSync", "draftsync"));
        draftRepo.recreateDraftUploadOperationsForPreviouslyUnsyncedDrafts(account.getId());
        draftOperationEnqueuer.triggerDraftOperations();
    }

    @SuppressWarnings("PMD.AvoidBranchingStatementAsLastInLoop")
    private void mailDbPreSync(Account account) {
        List<Mail> currentDrafts = mailProviderClient.getUnsyncedDraftMails();
        // Changes currentDrafts in place, so the emptiness check and the size total below see only
        // the drafts that remain.
        purgeDeletedDrafts(currentDrafts);
        // An empty list, including one emptied by the purge, skips the quota check, the tracker
        // call and the event.
        if (!currentDrafts.isEmpty()) {
            long mailSize = calculateTotalDraftSize(currentDrafts);
            // Reads the quota that updateQuota has just stored, or the older one if that refresh
            // failed.
            MailAccountQuota quota = account.getMailaccountQuota();
            if (enoughSpaceLeft(mailSize, quota)) {
                for (Mail currentDraft : currentDrafts) {
                    processCurrentDraft(account, currentDraft, quota);
                }
            } else {
                // When over quota, no draft is queued or marked; the tracker and a
                // DraftsAreOverLimitEvent on the default EventBus report the abort instead.
                trackerHelper.callTracker(MailTrackerSections.DRAFT_SYNC_ABORTED_OVER_QUOTA);
                EventBus.getDefault().post(new DraftsAreOverLimitEvent(account));
            }
        }
    }

    /**
     * Removes every draft whose uid starts with "K9LOCAL:" and whose hidden flag is set, both from
     * the database and from the given list. A null hidden flag counts as not hidden. The
     * iterator's remove lets the list shrink while it is walked without a
     * ConcurrentModificationException.
     */
    private void purgeDeletedDrafts(List<Mail> currentDrafts) {

        Iterator<Mail> it = currentDrafts.iterator();
        while (it.hasNext()) {
            Mail currentDraft = it.next();
            boolean isLocal = currentDraft.getUid().startsWith("K9LOCAL:");
            boolean isHidden = currentDraft.isHidden() != null && currentDraft.isHidden() != 0;
            if (isLocal && isHidden) {
                mailProviderClient.deleteMailsByUuid(new String[]{currentDraft.getUid()});
                it.remove();
            }
        }
    }

    /**
     * With the flag on, downloads drafts through DraftRepo and records the folder's sync state as
     * successful, or as failed when any exception is thrown. That exception is logged and reported
     * as handled, not rethrown. With the flag off, BaseFolderSync does the work.
     */
    @Override
    public void sync(Account account, long folderId) {

        if (featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC)) {
            try {
                crashManager.addBreadcrumb(new GenericBreadcrumb("sync", "draftsync"));
                draftRepo.downloadDrafts(account.getId());
            } catch (Exception e) {
                Timber.e(e, "Error while synchronizing drafts the new way for account %s", account);
                crashManager.submitHandledCrash(e, "Error while synchronizing drafts the new way");
                super.updateFolderSyncState(folderId, false);
                // Returns here so the success state below does not overwrite the failure just
                // written.
                return;
            }
            super.updateFolderSyncState(folderId, true);
        } else {
            super.sync(account, folderId);
        }
    }

    /**
     * With the flag on there is no paging: loading more reruns the full sync, including its state
     * update and error handling.
     */
    @Override
    public void loadMore(Account account, long folderId) {
        if (featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC)) {
            crashManager.addBreadcrumb(new GenericBreadcrumb("loadMore", "draftsync"));
            sync(account, folderId);
        } else {
            super.loadMore(account, folderId);
        }
    }

    /**
     * Strict comparison: free space equal to the size counts as not enough.
     */
    private boolean enoughSpaceLeft(long size, MailAccountQuota quota) {
        return quota.getFreeSpace() > size;
    }

    /**
     * Fetches the quota with GetMailQuotaCommand and stores it on the account through preferences.
     * A CommandException is logged and swallowed, so preSync continues with whatever quota the
     * account already held.
     */
    private void updateQuota(Account account) {
        try {
            GetMailQuotaCommand getMailQuotaCommand = new GetMailQuotaCommand(account.getId());
            MailAccountQuota mailAccountQuota = getMailQuotaCommand.doCommand();
            account.setMailQuota(preferences, mailAccountQuota);
        } catch (CommandException e) {
            Timber.e(e, "Failed to update quotas");
        }
    }

    /**
     * Queues an upload only for a draft strictly smaller than the quota's maximum mail size; any
     * other draft is marked MESSAGE_TOO_BIG and not queued in this pass. With a 400-byte limit,
     * for example, a 300-byte draft is queued and a 400-byte one is marked.
     */
    private void processCurrentDraft(Account account, Mail currentDraft, MailAccountQuota quota) {
        if (mailSizeCalculator.calculateMailSize(currentDraft) < quota.getMaxMailSizeBytes()) {
            Timber.d("The message is small enough to upload queue draft upload");
            persistentCommandEnqueuer.saveDraft(account, currentDraft.getId());
        } else {
            trackerHelper.callTracker(MailTrackerSections.DRAFT_SYNC_ATTACHMENT_TOO_BIG);
            // The state is stored as the enum's ordinal, so reordering the MailSyncState constants
            // would change what stored values mean.
            mailProviderClient.updateMailSyncState(currentDraft.getId(), MailSyncState.MESSAGE_TOO_BIG.ordinal());
        }
    }

    /**
     * Adds the sizes into a long that starts at 0, so an empty list yields 0.
     */
    private long calculateTotalDraftSize(List<Mail> currentDrafts) {
        long mailSize = 0;
        for (Mail currentDraft : currentDrafts) {
            mailSize += mailSizeCalculator.calculateMailSize(currentDraft);
        }
        return mailSize;
    }

}
