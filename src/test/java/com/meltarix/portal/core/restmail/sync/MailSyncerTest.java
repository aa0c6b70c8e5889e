/*
 * Runs MailSyncer against a signed-in account's server mailbox, then checks the local mail rows,
 * notifications, draft uploads and quota it leaves. The first test syncs the inbox, then syncs a
 * virtual folder with page size 1 after a mail vanished on the server. It then loads more, and
 * finally syncs a new mail to see a notification. The second test shows preSync uploading local
 * drafts within the server's mail size limit and marking the rest. Both tests share one syncer
 * built per test instance.
 */
package com.meltarix.portal.core.restmail.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.trackingcrashes.CrashManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailSyncerTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final FolderProviderClient folders = new FolderProviderClient(context);
    private final MailProviderClient mails = new MailProviderClient(context);
    /**
     * An empty feature map, which the virtual folder provider reaches through its lambda.
     */
    private final FeatureManager features = new FeatureManager(Collections.emptyMap());
    /**
     * Two of the dependencies are passed as null; all the others are built fresh on the
     * application context.
     */
    private final MailSyncer syncer = MailSyncer_Factory.newInstance(folders, mails, context,
            ComponentProvider.getApplicationComponent().getPreferences(), new Tracker(), new MailSyncExceptionHandler(new CrashManager()),
            null, null, new DraftOperationEnqueuer(context), new SyncPreferences(context),
            new SearchRequestExecutor(new MailCommunicatorProvider()), features, new DraftRepo(context, new DraftOperationEnqueuer(context)),
            new CrashManager(), new MessageNotificationManager(context), new VirtualFolderQueryProvider(() -> features));

    public MailSyncerTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void aServerFolderAndASmartInboxFolderSyncPageByPageAndDropWhatTheServerDropped() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("kai@example.com");
        // The mails are added before the account is signed in, so they are already on the server
        // at the first sync.
        box.addMail(1, "n1", "news@example.com", "Old news", 1000, "1").tag("@NEWSLETTER");
        box.addMail(1, "n2", "news@example.com", "News", 2000, "2").tag("@NEWSLETTER");
        box.addMail(1, "g1", "bank@example.com", "Statement", 3000, "3");
        Account account = SignedInAccount.create(servers, "kai@example.com");
        MailFolder inbox = folders.getMailFolderByType(account.getId(), 0);
        MailFolder newsletters = virtualFolder(account, 10);

        // preSync returns true for the inbox. sync then stores the three mails newest first: g1 at
        // 3000, n2 at 2000, n1 at 1000.
        assertTrue(syncer.preSync(account, inbox));
        syncer.sync(account, inbox);
        assertEquals(List.of("../../Mail/g1", "../../Mail/n2", "../../Mail/n1"), uids(inbox.getId()));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals("the mails there before the first sync are not news", 0, shadowOf(notifications).size());

        // Both debug keys are set together, and commit writes them synchronously, so the next sync
        // sees them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SyncPreferences.DEBUG_OVERRIDE, true)
                .putInt(SyncPreferences.DEBUG_PAGE_SIZE, 1).commit();
        // n2 is removed on the server only, so the local rows still hold it until a sync runs.
        box.mails.remove(box.mail("n2"));
        syncer.preSync(account, newsletters);
        syncer.sync(account, newsletters);
        assertEquals("n2 is gone on the server", List.of("../../Mail/n1"), virtualUids(newsletters.getId()));
        // Syncing only the virtual folder also drops n2 from the inbox rows, which leaves g1 and
        // n1.
        assertEquals(List.of("../../Mail/g1", "../../Mail/n1"), uids(inbox.getId()));

        // n0 is older than n1 (500 against 1000), so loadMore appends it after n1.
        box.addMail(1, "n0", "news@example.com", "Older news", 500, "0").tag("@NEWSLETTER");
        syncer.loadMore(account, newsletters);
        assertEquals(List.of("../../Mail/n1", "../../Mail/n0"), virtualUids(newsletters.getId()));
        // A folder with id -1 and type 4 has nothing to send, so preSync returns false.
        assertFalse("no outbox, nothing to send", syncer.preSync(account, new MailFolder(-1, account.getId(), 0, "Outbox", "Outbox", 4)));

        // g2 at 4000 is the only mail newer than the last inbox sync, so the notification text
        // counts one.
        box.addMail(1, "g2", "bank@example.com", "Transfer", 4000, "4");
        syncer.preSync(account, inbox);
        syncer.sync(account, inbox);
        assertEquals("1 new mail", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The mailbox gets a drafts folder and a 500 byte limit. The local drafts are 100 and 900
     * bytes, one on each side of that limit.
     */
    @Test
    public void localDraftsAreUploadedWithinTheQuotaAndTooBigOnesMarked() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("lea@example.com");
        box.addFolder(3, "Drafts", "DRAFTS");
        box.maxMailSizeBytes = 500;
        Account account = SignedInAccount.create(servers, "lea@example.com");
        MailFolder drafts = folders.getMailFolderByType(account.getId(), 1);
        long small = localDraft(account, drafts, "K9LOCAL:1", "Hello", 100);
        long big = localDraft(account, drafts, "K9LOCAL:2", "Huge", 900);

        // preSync alone does the uploads; sync is never called in this test.
        assertTrue(syncer.preSync(account, drafts));

        assertEquals(1, box.mails.size());
        assertEquals("Hello", box.mails.get(0).subject);
        // The uploaded draft takes the server's uid with the ../../Mail/ prefix and sync state 1.
        // The 900 byte draft keeps its K9LOCAL uid and gets sync state 2.
        assertEquals("../../Mail/" + box.mails.get(0).uid + " 1", row(small));
        assertEquals("K9LOCAL:2 2", row(big));
        assertEquals("refreshed before the uploads", box.quotaBytes, account.getMailaccountQuota().getFreeSpace());
    }

    /**
     * Inserts a folder row flagged as a smart inbox virtual folder of the given type, then reads
     * it back as a MailFolder using the id from the returned URI.
     */
    private MailFolder virtualFolder(Account account, int type) {
        ContentValues values = new ContentValues();
        values.put("account_id", account.getId());
        values.put("name", "virtual " + type);
        values.put("type", type);
        values.put("is_smart_inbox_virtual_folder", 1);
        long id = Long.parseLong(context.getContentResolver().insert(MailProvider.getFolderUri(context), values).getLastPathSegment());
        return folders.getMailFolder(id);
    }

    /**
     * Stores a mail under a local uid in the drafts folder and returns its row id; the size column
     * carries the byte count the test picks.
     */
    private long localDraft(Account account, MailFolder drafts, String uid, String subject, long size) {
        ContentValues values = new ContentValues();
        values.put("account_id", account.getId());
        values.put("subject", subject);
        values.put("from_column", account.getEmail());
        values.put("preview", "text");
        values.put("size", size);
        return mails.storeMail(drafts.getId(), uid, values);
    }

    /**
     * Long.MIN_VALUE as the date bound lets every mail of the folder through, and the uids keep
     * the key order of the returned map.
     */
    private List<String> uids(long folderId) {
        return new ArrayList<>(mails.getMailUidsByDate(folderId, Long.MIN_VALUE).keySet());
    }

    /**
     * Collects the uids of the virtual folder's items in the order getVirtualMailItems returns
     * them.
     */
    private List<String> virtualUids(long folderId) {
        List<String> uids = new ArrayList<>();
        mails.getVirtualMailItems(folderId).forEach(item -> uids.add(item.getUid()));
        return uids;
    }

    /**
     * Formats a mail row as its uid, a space and its sync state, for example K9LOCAL:2 2.
     */
    private String row(long mailId) {
        try (Cursor cursor = mails.getMail(mailId, new String[]{"uid", "sync_state"})) {
            cursor.moveToFirst();
            return cursor.getString(0) + " " + cursor.getInt(1);
        }
    }
}
