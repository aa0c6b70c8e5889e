/*
 * Checks the mail sync job. A request under MailSyncJob.TAG exists once the app is up, and
 * syncAccounts then syncs a signed-in account. Folder 1 with mail i1 is synced, while folder 3,
 * whose sync is off on the server, gets no local mails. The account ends up with one identity.
 */
package com.meltarix.portal.evernotejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evernote.android.job.JobManager;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.IdentitiesProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.network.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailSyncJobTest {

    private final StandInServers servers = StandInServers.start(0);

    public MailSyncJobTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theAppSchedulesTheSyncWhichBringsTheSyncedFoldersAndTheDailyCalls() throws Exception {
        // Checked before any account exists, so the scheduled request comes from the app's start.
        assertFalse("scheduled at the start", JobManager.instance().getAllJobRequestsForTag(MailSyncJob.TAG).isEmpty());
        Account account = SignedInAccount.create(servers, "ola@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("ola@example.com");
        // addFolder returns the folder, so its synced flag can be cleared on the server before the
        // sync.
        box.addFolder(3, "Archive", "ARCHIVE").synced = false;
        box.addMail(1, "i1", "a@example.com", "Hello", 1000, "hi");
        box.addMail(3, "a1", "a@example.com", "Old", 500, "old");

        // Calls the job's account sync directly rather than through the job manager.
        new MailSyncJob().syncAccounts();

        FolderProviderClient folders = new FolderProviderClient(RuntimeEnvironment.getApplication());
        assertEquals(List.of("../../Mail/i1"), uids(folders.getFolderIdByServerId(account.getId(), 1)));
        assertEquals("its sync is off", List.of(), uids(folders.getFolderIdByServerId(account.getId(), 3)));
        assertEquals(1, new IdentitiesProviderClient(RuntimeEnvironment.getApplication()).getIdentityCountForAccount(account.getId()));
    }

    /**
     * Reads a folder's uids from getMailUidsByDate with Long.MIN_VALUE as the bound, so no mail is
     * cut off by date.
     */
    private static List<String> uids(long folderId) {
        return new ArrayList<>(new MailProviderClient(RuntimeEnvironment.getApplication()).getMailUidsByDate(folderId, Long.MIN_VALUE).keySet());
    }
}
