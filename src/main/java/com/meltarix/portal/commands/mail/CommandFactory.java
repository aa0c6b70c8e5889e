/*
 * Builds mail and account commands, and runs the long-running ones as Observables through the
 * injected RxCommandExecutor. Body, attachment and thumbnail downloads are kept per key in maps,
 * so repeated requests for the same item while its download is in flight get the same shared
 * Observable. Each entry is dropped once its stream terminates. Account setup keeps only its
 * latest Observable in a field, which callers read back and clear themselves. Sync methods return
 * plain command objects whose server query conditions are built from the prefix constants, and
 * download and folder-state methods return null when the account cannot be resolved.
 */
package com.meltarix.portal.commands.mail;

import android.database.Cursor;
import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.commands.login.AccountSetupCommand;
import com.meltarix.portal.commands.login.AccountSetupWithAuthCodeCommand;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer;
import com.meltarix.portal.commands.mail.rest.ChangeServerSideIdentitiesCommand;
import com.meltarix.portal.commands.mail.rest.DeleteFolderRestCommand;
import com.meltarix.portal.commands.mail.rest.DownloadAttachmentRestCommand;
import com.meltarix.portal.commands.mail.rest.DownloadAttachmentThumbnailCommand;
import com.meltarix.portal.commands.mail.rest.DownloadBodyRestCommand;
import com.meltarix.portal.commands.mail.rest.DownloadMessagesHeadersCommand;
import com.meltarix.portal.commands.mail.rest.GetMessagesIdsCommand;
import com.meltarix.portal.commands.mail.rest.LoadMoreMailsRestCommand;
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader;
import com.meltarix.portal.commands.mail.rest.UpdateFolderStateRestCommand;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.attachment.Attachment;
import com.meltarix.portal.ui.pgp.DecryptMailCommand;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public class CommandFactory {
    /**
     * Prefixes for the condition strings given to the header and id commands; the value is
     * appended straight after the colon, e.g. DATE_AFTER_CONDITION_NAME + 1000 gives
     * "mail.internaldate.after:1000".
     */
    private static final String DATE_AFTER_CONDITION_NAME = "mail.internaldate.after:";
    private static final String DATE_BEFORE_CONDITION_NAME = "mail.internaldate.before:";
    private static final String REVISION_MIN_CONDITION_NAME = "mail.revision.min:";

    @Inject
    MailProviderClient mailProviderClient;

    @Inject
    Preferences preferences;

    @Inject
    RxCommandExecutor rxCommandExecutor;

    /**
     * Maps a mail id to its shared body download; an entry exists only from creation until that
     * stream terminates.
     */
    private final Map<Long, Observable<Boolean>> bodyDownloadCommandCache = new HashMap<>();
    private final Map<Long, Observable<Optional<Attachment>>> attachmentDownloadCommandCache = new HashMap<>();
    /**
     * Keyed by attachment id plus resolution, so one attachment requested at two sizes gets two
     * separate downloads.
     */
    private final Map<String, Observable<Optional<Uri>>> attachmentThumbnailDownloadCommandCache = new HashMap<>();

    /**
     * Holds the latest setup Observable from either overload; it is not cleared when the stream
     * ends, only by cleanAutomaticAccountSetupCommand.
     */
    private Observable<Account> accountSetupCommand;

    public CommandFactory() {
        // Field injection happens here, so the three injected fields are set before any other
        // method can use them.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    public Observable<Boolean> createBodyDownloadCommand(long mailId) {
        // A hit returns the Observable created earlier, so a second caller shares the first one's
        // result instead of starting another download.
        if (bodyDownloadCommandCache.containsKey(mailId)) {
            Timber.d("Cache hit %s", mailId);
            return bodyDownloadCommandCache.get(mailId);
        } else {
            Observable<Boolean> bodyDownloadCommand = null;
            DownloadBodyRestCommand command = null;

            Cursor cursor = null;
            try {
                // Only the account_uid column is queried, since it is all that is needed to find
                // the owning account.
                cursor = mailProviderClient.getMailExtended(mailId, new String[]{"account_uid"});
                Account account;
                // When the cursor is null or empty, or the uid matches no known account, nothing
                // is cached and null is returned.
                if (cursor != null && cursor.moveToFirst() && ((account = getAccount(cursor.getString(cursor.getColumnIndex("account_uid")))) != null)) {
                    command = new DownloadBodyRestCommand(account.getUuid(), mailId);
                    bodyDownloadCommand = rxCommandExecutor.asyncObservable(command)
                            .doAfterTerminate(() -> {
                                bodyDownloadCommandCache.remove(mailId);
                                Timber.d("Remove command from cache %s", mailId);
                            }).cache();
                    bodyDownloadCommandCache.put(mailId, bodyDownloadCommand);
                }
            } finally {
                // The cursor is closed on every path, including when building the command throws.
                Io.closeQuietly(cursor);
            }

            Timber.d("Created command %s", command);
            return bodyDownloadCommand;
        }
    }

    /**
     * Not cached: each call yields a new Completable for the delete.
     */
    public Completable createDeleteFolderCommand(long accountId, long folderId) {
        DeleteFolderRestCommand command = new DeleteFolderRestCommand(accountId, folderId);

        return rxCommandExecutor.asyncObservable(command);
    }

    public Observable<Optional<Attachment>> createDownloadAttachmentCommand(final Attachment attachment) {
        if (attachmentDownloadCommandCache.containsKey(attachment.getId())) {
            Timber.d("Cache hit for DownloadAttachmentCommand %s", attachment.getId());
            return attachmentDownloadCommandCache.get(attachment.getId());
        } else {
            Observable<Optional<Attachment>> command = null;
            DownloadAttachmentRestCommand downloadAttachmentRestCommand = null;
            // Unlike the body download, the account is resolved from the attachment's numeric
            // account id, with no database query.
            Account account = getAccount(attachment.getAccountId());

            if (account != null) {
                downloadAttachmentRestCommand = new DownloadAttachmentRestCommand(account.getUuid(), attachment);
                // Same cache-and-evict pattern as the body download, keyed by attachment.getId().
                command = rxCommandExecutor.asyncObservable(downloadAttachmentRestCommand)
                        .doAfterTerminate(() -> {
                            attachmentDownloadCommandCache.remove(attachment.getId());
                            Timber.d("Remove DownloadAttachmentCommand from cache %s", attachment.getId());
                        }).cache();

                attachmentDownloadCommandCache.put(attachment.getId(), command);
            }

            Timber.d("Created DownloadAttachmentCommand %s", downloadAttachmentRestCommand);
            // Null when the account is unknown.
            return command;
        }
    }

    /**
     * Delegates using the attachment's fields; the resulting cache entry is keyed by
     * getAttachmentId().
     */
    public Observable<Optional<Uri>> createDownloadAttachmentThumbnailCommand(final Attachment attachment, final int width, final int height) {
        return createDownloadAttachmentThumbnailCommand(attachment.getAttachmentId(), attachment.getAccountId(), attachment.getAttachmentUri(),
                attachment.getMailId(), width, height);
    }

    public Observable<Optional<Uri>> createDownloadAttachmentThumbnailCommand(final long attachmentId, final long accountId, final String attachmentUri,
                                                                              final long mailId, final int width, final int height) {
        // cache key: attachment id and requested resolution
        String cacheKey = attachmentId + "_" + width + "x" + height;
        // E.g. attachment 42 at 200 by 100 gives the key "42_200x100"; a later request for 42 at
        // 100 by 100 misses and starts its own download.
        if (attachmentThumbnailDownloadCommandCache.containsKey(cacheKey)) {
            Timber.d("Cache hit for DownloadAttachmentThumbnailCommand %s and resolution %s x %s", attachmentId, width, height);
            return attachmentThumbnailDownloadCommandCache.get(cacheKey);
        }

        Observable<Optional<Uri>> command = null;
        Account account = getAccount(accountId);
        if (account != null) {
            DownloadAttachmentThumbnailCommand downloadAttachmentRestCommand = new DownloadAttachmentThumbnailCommand(account.getUuid(), attachmentUri, mailId, width, height);
            command = rxCommandExecutor.asyncObservable(downloadAttachmentRestCommand)
                    .doAfterTerminate(() -> {
                        attachmentThumbnailDownloadCommandCache.remove(cacheKey);
                        Timber.d("Remove DownloadAttachmentThumbnailCommand from cache %s and resolution %s x %s", attachmentId, width, height);
                    }).cache();

            attachmentThumbnailDownloadCommandCache.put(cacheKey, command);
            Timber.d("Created DownloadAttachmentThumbnailCommand %s", downloadAttachmentRestCommand);
        }
        // Null when the account id does not resolve to an account.
        return command;
    }

    public Observable<Account> createAutomaticAccountSetupCommand(String mailAddress, String mailPassword) {
        AccountSetupCommand command = new AccountSetupCommand(mailAddress, mailPassword);

        // Overwrites any earlier setup Observable; cache() lets later subscribers that get it
        // through getCachedAutomaticAccountSetupCommand receive the same result without running
        // setup again.
        accountSetupCommand = rxCommandExecutor.asyncObservable(command)
                .doAfterTerminate(() -> Timber.d("doAfterTerminate Action"))
                .cache();
        return accountSetupCommand;
    }

    public Observable<Account> createAutomaticAccountSetupCommand(AuthorizationCodeContainer authorizationCodeContainer) {
        AccountSetupWithAuthCodeCommand command = new AccountSetupWithAuthCodeCommand(authorizationCodeContainer);
        // Shares accountSetupCommand with the password overload, so the getter returns whichever
        // overload was called last.
        accountSetupCommand = rxCommandExecutor.asyncObservable(command)
                .doAfterTerminate(() -> Timber.d("doAfterTerminate Action"))
                .cache();
        return accountSetupCommand;
    }

    public Observable<Boolean> createChangeIdentitiesCommand(Account account, String identitiesData) {
        ChangeServerSideIdentitiesCommand command = new ChangeServerSideIdentitiesCommand(account, identitiesData);
        return rxCommandExecutor.asyncObservable(command);
    }

    /**
     * Null before any setup call and after cleanAutomaticAccountSetupCommand.
     */
    public Observable<Account> getCachedAutomaticAccountSetupCommand() {
        return accountSetupCommand;
    }

    public void cleanAutomaticAccountSetupCommand() {
        accountSetupCommand = null;
    }

    /**
     * Both lookups delegate to Preferences, and a null result is what makes the create methods
     * return null; they are protected, so a subclass can replace the lookup.
     */
    protected Account getAccount(String accountId) {
        return preferences.getAccount(accountId);
    }

    protected Account getAccount(long accountId) {
        return preferences.getAccount(accountId);
    }

    public TextBodyDownloader getTextBodyDownloader(String accountUuid, long accountId, long folderId) {
        return new TextBodyDownloader(accountUuid, accountId, folderId);
    }

    /**
     * No extra conditions and no revision, only a folder and an element count.
     */
    public DownloadMessagesHeadersCommand getDownloadMessagesSyncCommand(String accountUuid, String folderName, Integer numberOfElements) {
        return getDownloadMessagesHeadersSyncCommand(accountUuid, folderName, numberOfElements, null, null);
    }

    /**
     * The revision is used twice: as a condition and as the command's own revision argument. For
     * revision "17" and afterDate 1000 the conditions are ["mail.revision.min:17",
     * "mail.internaldate.after:1000"], with no element limit.
     */
    public DownloadMessagesHeadersCommand getDownloadMessagesAfterWithRevisionSyncCommand(String accountUuid, String folderName, long afterDate, String revision) {
        List<String> additionalConditions = new ArrayList<>();
        additionalConditions.add(REVISION_MIN_CONDITION_NAME + revision);
        additionalConditions.add(DATE_AFTER_CONDITION_NAME + afterDate);
        return getDownloadMessagesHeadersSyncCommand(accountUuid, folderName, null, additionalConditions, revision);
    }

    /**
     * A count plus a single before-date condition, with no revision; e.g. beforeDate 500 gives
     * "mail.internaldate.before:500".
     */
    public DownloadMessagesHeadersCommand getDownloadMessagesBeforeSyncCommand(String accountUuid, String folderName, Integer numberOfElements, long beforeDate) {
        return getDownloadMessagesHeadersSyncCommand(accountUuid, folderName, numberOfElements, Collections.singletonList(DATE_BEFORE_CONDITION_NAME + beforeDate), null);
    }

    /**
     * A count and a revision, with no extra conditions.
     */
    public DownloadMessagesHeadersCommand getSimpleDownloadMessagesSyncCommand(String accountUuid, String folderName, Integer numberOfElements, String revision) {
        return getDownloadMessagesHeadersSyncCommand(accountUuid, folderName, numberOfElements, null, revision);
    }

    private DownloadMessagesHeadersCommand getDownloadMessagesHeadersSyncCommand(String accountId, String folderId, Integer numberOfElements, List<String> additionalConditions, String rev) {
        return new DownloadMessagesHeadersCommand(accountId, folderId, numberOfElements, additionalConditions, rev);
    }

    /**
     * Passes a single after-date condition string rather than the list the header commands take.
     */
    public GetMessagesIdsCommand getGetMessagesAfterIdsSyncCommand(String accountId, String folderId, Long afterDate, String revision) {
        return new GetMessagesIdsCommand(accountId, folderId, DATE_AFTER_CONDITION_NAME + afterDate, revision);
    }

    public CompletableCommand getUpdateFolderSyncStateCommand(FolderProviderClient folderProviderClient, long accountId, long folderId, boolean syncState) {
        // The account lookup only decides whether to build the command; the account is not passed
        // on, and null is returned when it is unknown.
        return getAccount(accountId) != null ? new UpdateFolderStateRestCommand(folderProviderClient, folderId, syncState) : null;
    }

    public CompletableCommand getLoadMoreMailsRestCommand(MailSyncer mailSyncer, Account account, FolderProviderClient folderProviderClient, long folderServerId, boolean notifyDeltaPush) {
        return new LoadMoreMailsRestCommand(mailSyncer, account, folderProviderClient, folderServerId, notifyDeltaPush);
    }

    /**
     * Builds the command without running it through the executor, so the caller decides how to
     * execute it.
     */
    public DecryptMailCommand createDecryptMailCommand(long mailId, String privateKeyPassword) {
        return new DecryptMailCommand(mailId, privateKeyPassword);
    }
}
