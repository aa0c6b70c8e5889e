/*
 * Drives OnlineStorageAccountManager through the mail app's host API against StandInServers.
 * cloudAccount makes mail accounts whose RestFS URI comes from their PAC document;
 * startModuleAccounts then builds the manager, wires the module's ComponentProvider and Contract
 * to it and registers it for host account events, so tests create their accounts first and start
 * after. The tests check which accounts the manager takes on, what a new manager on the same app
 * reads back, what is wiped when the host deletes an account, and that an unusable RestFS URI
 * makes the manager ask the host to delete the account. The default EventBus and the application
 * components are shared between tests.
 */
package com.meltarix.portal.android.onlinestorage.account;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.mobilecontext.MobileContext;
import com.meltarix.portal.android.onlinestorage.account.events.AccountAddedEvent;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStore;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreItem;
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency.TimelineStoreProvider_Factory;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;
import com.meltarix.portal.modules.ModuleType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The module's accounts as the mail app hands them over: its mail accounts whose PAC document
 * names a RestFS service become cloud accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStorageAccountManagerTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final Preferences preferences = com.meltarix.portal.injection.ComponentProvider.getApplicationComponent().getPreferences();
    private StandInServers servers;
    private OnlineStorageAccountManager manager;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        // Sticky events stay on the default EventBus between tests, so a left-over
        // AccountAddedEvent could otherwise answer the sticky-event check in the first test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void followsTheHostsCloudAccountsAndReachesEachOnesRestFs() throws Exception {
        Account alice = cloudAccount("alice@example.com");
        // This account gets no RestFS URI, and the manager does not count it: two mail accounts,
        // one cloud account.
        preferences.newAccount("mailonly@example.com", 1);
        servers.restFs.addFile("alice@example.com", RestFsServer.ROOT, "notes.txt", "text/plain", "hi".getBytes(), 1L, 0);
        startModuleAccounts();

        assertEquals(1, manager.getAccountsCount());
        OnlineStorageAccount account = manager.getSelectedAccount();
        assertEquals(alice.getUuid(), account.getAccountId().getValue());
        assertEquals("alice@example.com", account.getLoginName());
        // The sync writes the server's children of root into the local store that ResourceHelper
        // reads below.
        account.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        assertEquals("notes.txt", new ResourceHelper(app).getChildren(account.getAccountId(), RestFsServer.ROOT, SortOrder.NAME_ASC).get(0).getName());

        // An account the host adds becomes selected and gets its user info downloaded.
        Account bob = cloudAccount("bob@example.com");
        // The call reaches the manager through the handler startModuleAccounts registered.
        app.getHostApi().accountAdded(bob);
        OnlineStorageAccount added = manager.getSelectedAccount();
        assertEquals(bob.getUuid(), added.getAccountId().getValue());
        assertEquals(added, EventBus.getDefault().getStickyEvent(AccountAddedEvent.class).getAccount());
        // User info arrives in the background, so this polls until the service id shows up.
        waitFor(() -> added.getUserAccountInfoManager().getOsServiceId() != null);
        assertEquals(servers.restFs.osServiceId("bob@example.com"), added.getUserAccountInfoManager().getOsServiceId());
    }

    @Test
    public void keepsTheSelectedDefaultAndAutobackupAccountAcrossRestarts() throws Exception {
        Account first = cloudAccount("first@example.com");
        Account second = cloudAccount("second@example.com");
        startModuleAccounts();
        AccountId secondId = new AccountId(second.getUuid());

        // With no selection made yet, the default is the first account created.
        assertEquals(first.getUuid(), manager.getDefaultAccount().getAccountId().getValue());
        manager.selectAccount(secondId);
        // Selecting the already selected account again records nothing: two calls, one
        // ACTION_ACCOUNT_SWITCH pixel below.
        manager.selectAccount(secondId);
        manager.setAutobackupAccount(secondId);
        assertEquals(Collections.singletonList(TrackerSection.ACTION_ACCOUNT_SWITCH.name()),
                ComponentProvider.getApplicationComponent().getTracker().getPixels());
        assertTrue(ComponentProvider.getApplicationComponent().getAutoUploadManager().isAutoUploadEnabled());

        // A second manager on the same app reads the selection and the autobackup choice back from
        // what the first stored.
        OnlineStorageAccountManager restarted = new OnlineStorageAccountManager(app, app.getHostApi());
        assertEquals(secondId, restarted.getSelectedAccountId());
        assertEquals(secondId, restarted.getAutobackupAccount().getAccountId());
        assertEquals(first.getUuid(), restarted.getDefaultAccount().getAccountId().getValue());

        // Clearing the autobackup account switches auto upload off again.
        restarted.setAutobackupAccount(null);
        assertFalse(ComponentProvider.getApplicationComponent().getAutoUploadManager().isAutoUploadEnabled());
    }

    @Test
    public void wipesTheLocalDataOfAnAccountTheHostRemoves() throws Exception {
        Account gone = cloudAccount("gone@example.com");
        Account kept = cloudAccount("kept@example.com");
        servers.restFs.addFile("gone@example.com", RestFsServer.ROOT, "a.jpg", "image/jpeg", new byte[3], 1L, 200);
        startModuleAccounts();
        AccountId goneId = new AccountId(gone.getUuid());
        OnlineStorageAccount account = manager.getAccount(goneId);
        account.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        manager.selectAccount(goneId);
        manager.setAutobackupAccount(goneId);
        // The file sits in the account's resource cache directory, and that whole directory has to
        // vanish after the deletion.
        File cached = new File(FileUtils.getResourceCacheDirectory(goneId), "a.jpg");
        assertTrue(cached.createNewFile());
        TimelineStore timeline = TimelineStoreProvider_Factory.newInstance(manager).provide(goneId);
        // Inserted through offMainThread, so the emptied timeline below shows the deletion reached
        // it.
        offMainThread(() -> {
            timeline.insertItems(Collections.singletonList(new TimelineStoreItem.Placeholder(5L)));
            return null;
        });
        assertFalse(ComponentProvider.getApplicationComponent().getTransferQueueHelper().hasQuotaExceededFailedItem());
        SQLiteDatabase queue = SQLiteDatabase.openDatabase(app.getDatabasePath("onlinestorage_transfers.db").getPath(), null, 0);
        // Two rows for the account: an upload still queued and a download already finished.
        queue.execSQL("INSERT INTO transfer_queue (account, direction, status) VALUES (?, ?, ?), (?, ?, ?)",
                new Object[]{gone.getUuid(), TransferQueueHelper.DIRECTION_UPLOAD, TransferQueueHelper.STATUS_QUEUED,
                        gone.getUuid(), TransferQueueHelper.DIRECTION_DOWNLOAD, TransferQueueHelper.STATUS_FINISHED});

        // The host's deletion request reaches the manager through the handler registered in
        // startModuleAccounts.
        app.getHostApi().getModuleAccountEvents().deleteAccount(gone.getUuid());

        assertTrue(preferences.getAccount(gone.getUuid()).isInDeleteProcess());
        assertNull(manager.getAccount(goneId));
        assertEquals(kept.getUuid(), manager.getSelectedAccountId().getValue());
        // The cache directory is removed in the background, so this waits for it.
        waitFor(() -> !cached.getParentFile().exists());
        assertNull(manager.getAutobackupAccountId());
        assertTrue(new ResourceHelper(app).getChildren(goneId, RestFsServer.ROOT, SortOrder.NAME_ASC).isEmpty());
        assertEquals(0, (int) offMainThread(timeline::getItemsCount));
        // Of the two inserted rows one remains, with status cancelled; the status query therefore
        // has a single row to read.
        assertEquals(TransferQueueHelper.STATUS_CANCELLED, longFor(queue, "SELECT status FROM transfer_queue"));
        assertEquals(1, longFor(queue, "SELECT COUNT(*) FROM transfer_queue"));
        queue.close();
    }

    @Test
    public void asksTheHostToRemoveAnAccountWhoseRestFsCannotBeReached() throws Exception {
        Account broken = preferences.newAccount("broken@example.com", 1);
        broken.setRestFsServiceUri("no uri");
        startModuleAccounts();

        try {
            // getAccount still returns the account here; a null would raise NullPointerException,
            // which this catch does not take. Building the communicator from the unparsable URI
            // throws IllegalArgumentException, after which the mail account is marked for deletion
            // and the manager holds no account.
            manager.getAccount(new AccountId(broken.getUuid())).getSmartDriveCommunicator();
        } catch (IllegalArgumentException expected) {
            assertTrue(preferences.getAccount(broken.getUuid()).isInDeleteProcess());
            assertEquals(0, manager.getAccountsCount());
            return;
        }
        // Reached only when no IllegalArgumentException came.
        throw new AssertionError("a RestFS client without a URI");
    }

    /**
     * What the module's start does for its accounts, and what the mail app's module host does, with
     * a manager of the test's own.
     */
    private void startModuleAccounts() {
        manager = new OnlineStorageAccountManager(app, app.getHostApi());
        ComponentProvider.init(app, manager, null, app.getHostApi());
        Contract.initBaseUris(app);
        // Registers the manager for the host's account events, which the tests send through
        // accountAdded and deleteAccount.
        app.getHostApi().addAccountEventsHandler(manager);
    }

    /**
     * A mail account with the RestFS URI its PAC document gives, as the login stores it.
     */
    private Account cloudAccount(String email) throws Exception {
        Account account = preferences.newAccount(email, 1);
        MobileContext pac = new ObjectMapper().readValue(new URL(servers.baseUrl() + "pac/" + email), MobileContext.class);
        account.setRestFsServiceUri(pac.getRestFSServiceUri());
        return account;
    }

    /**
     * Room refuses queries on the main thread.
     */
    private static <T> T offMainThread(Callable<T> work) throws Exception {
        // A fresh single-thread executor serves each call; get blocks until the work is done and
        // rethrows its failure wrapped in ExecutionException, and the finally shuts the executor
        // down either way.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    private static long longFor(SQLiteDatabase database, String query) {
        return android.database.DatabaseUtils.longForQuery(database, query, null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times, 50 ms apart, so about 5000 ms at most; the final assert fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
