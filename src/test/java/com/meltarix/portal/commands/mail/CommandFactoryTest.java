/*
 * Tests CommandFactory against local mail and sign-in servers. Body and thumbnail downloads hand
 * out one shared observable while a download is running and a new one once it is done, and they
 * return null for an unknown mail or account. Header and id commands narrow the server's answer by
 * count, date and revision. Folder, identity, load-more and automatic account setup commands reach
 * the server and the local provider. Mails are first synced into the local inbox through
 * RestUiController, so the download commands have a local mail id to work with.
 */
package com.meltarix.portal.commands.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class CommandFactoryTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();

    public CommandFactoryTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void downloadsInFlightAreSharedAndStartAfreshOnceDone() throws Exception {
        Account account = SignedInAccount.create(servers, "flo@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("flo@example.com");
        // One mail in server folder 1 with a single attachment, which the thumbnail calls address
        // as "b1/attachments/0".
        box.addMail(1, "b1", "a@example.com", "photo", 1000, "see").attach("cat.png", "image/png", new byte[]{1, 2, 3});
        // Maps server folder 1 to its local folder id.
        long inbox = new FolderProviderClient(context).getFolderIdByServerId(account.getId(), 1);
        CommandFactory factory = new CommandFactory();
        // Fetches the folder's headers and stores them in the local inbox, which gives the mail a
        // local row id.
        new RestUiController().insertMailsFromSearchIntoFolder(account.getId(), inbox,
                factory.getDownloadMessagesSyncCommand(account.getUuid(), "1", null).doCommand(), 0);
        long mailId = mailId(inbox);

        Observable<Boolean> body = factory.createBodyDownloadCommand(mailId);
        // While the download is running, a second call returns the same observable and starts no
        // new download.
        assertSame(body, factory.createBodyDownloadCommand(mailId));
        assertTrue(body.blockingFirst());
        // Gives the factory time to drop the finished download, so the next call does not see the
        // old observable.
        Thread.sleep(100);
        assertNotSame("done, so the next call downloads again", body, factory.createBodyDownloadCommand(mailId));
        // 4711 is not a stored mail id, so the factory returns null instead of an observable.
        assertNull("no such mail", factory.createBodyDownloadCommand(4711));

        // The thumbnail size is part of what is shared: equal arguments give the same observable,
        // while 64×64 gets its own download.
        Observable<Optional<Uri>> small = factory.createDownloadAttachmentThumbnailCommand(1, account.getId(), "b1/attachments/0", mailId, 32, 32);
        assertSame(small, factory.createDownloadAttachmentThumbnailCommand(1, account.getId(), "b1/attachments/0", mailId, 32, 32));
        assertNotSame(small, factory.createDownloadAttachmentThumbnailCommand(1, account.getId(), "b1/attachments/0", mailId, 64, 64));
        assertTrue(small.blockingFirst().isPresent());
        // An account id one past the real one matches no account, which gives null.
        assertNull(factory.createDownloadAttachmentThumbnailCommand(1, account.getId() + 1, "b1/attachments/0", mailId, 16, 16));
    }

    @Test
    public void headerAndIdCommandsCarryTheirDateAndRevisionConditions() throws Exception {
        Account account = SignedInAccount.create(servers, "gus@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("gus@example.com");
        // Three mails dated 1000, 2000 and 3000 with revisions "1", "2" and "3".
        box.addMail(1, "h1", "a@example.com", "one", 1000, "1");
        box.addMail(1, "h2", "a@example.com", "two", 2000, "2");
        box.addMail(1, "h3", "a@example.com", "three", 3000, "3");
        CommandFactory factory = new CommandFactory();

        // Newest first, so a count of 2 gives h3 and h2.
        assertEquals(Arrays.asList("h3", "h2"), uris(factory.getDownloadMessagesSyncCommand(account.getUuid(), "1", 2).doCommand()));
        // Only h1, dated 1000, lies before 2000; the limit of 10 does not cut it.
        assertEquals(Arrays.asList("h1"), uris(factory.getDownloadMessagesBeforeSyncCommand(account.getUuid(), "1", 10, 2000).doCommand()));
        // h2 and h3 lie after 1000, but with revision "3" only h3 comes back.
        assertEquals(Arrays.asList("h3"), uris(factory.getDownloadMessagesAfterWithRevisionSyncCommand(account.getUuid(), "1", 1000, "3").doCommand()));
        // With a count of 5 and revision "2", h3 and h2 come back in that order.
        assertEquals(Arrays.asList("h3", "h2"), uris(factory.getSimpleDownloadMessagesSyncCommand(account.getUuid(), "1", 5, "2").doCommand()));
        // This command returns plain id strings, and only h3 lies after 2000.
        assertEquals(Arrays.asList("h3"), factory.getGetMessagesAfterIdsSyncCommand(account.getUuid(), "1", 2000L, null).doCommand());
    }

    @Test
    public void folderIdentityAndAccountSetupCommandsRunAgainstTheServer() throws Exception {
        Account account = SignedInAccount.create(servers, "hal@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("hal@example.com");
        FolderProviderClient folders = new FolderProviderClient(context);
        CommandFactory factory = new CommandFactory();

        // Turns the synced flag of server folder 1 off on the server.
        factory.getUpdateFolderSyncStateCommand(folders, account.getId(), folders.getFolderIdByServerId(account.getId(), 1), false).doCommand();
        assertEquals(false, box.folders.get(1L).synced);
        // With no such account, the factory gives null rather than a command.
        assertNull(factory.getUpdateFolderSyncStateCommand(folders, account.getId() + 1, 1, true));
        // Deleting the local folder that belongs to server folder 2 also removes it from the
        // server mailbox.
        factory.createDeleteFolderCommand(account.getId(), folders.getFolderIdByServerId(account.getId(), 2)).blockingAwait();
        assertNull(box.folders.get(2L));
        assertTrue(factory.createChangeIdentitiesCommand(account, "[{\"email\":\"hal@example.com\"}]").blockingFirst());
        box.addMail(1, "l1", "a@example.com", "one", 1000, "1");
        // Loading more for folder 1 stores the one new mail locally; for folder 99, which does not
        // exist, it throws CommandException.
        factory.getLoadMoreMailsRestCommand(ComponentProvider.getApplicationComponent().getMailSyncer(), account, folders, 1, false).doCommand();
        assertEquals(1, new MailProviderClient(context).getMailUidsByDate(folders.getFolderIdByServerId(account.getId(), 1), 0).size());
        assertThrows(CommandException.class, () -> factory.getLoadMoreMailsRestCommand(
                ComponentProvider.getApplicationComponent().getMailSyncer(), account, folders, 99, false).doCommand());

        servers.signIn.addUser("ivy@example.com", "pw");
        servers.mail.mailbox("ivy@example.com").addFolder(1, "Inbox", "INBOX");
        // The factory keeps the setup observable until cleanAutomaticAccountSetupCommand clears
        // it.
        Observable<Account> setup = factory.createAutomaticAccountSetupCommand("ivy@example.com", "pw");
        assertEquals("ivy@example.com", setup.blockingFirst().getEmail());
        assertSame(setup, factory.getCachedAutomaticAccountSetupCommand());
        factory.cleanAutomaticAccountSetupCommand();
        assertNull(factory.getCachedAutomaticAccountSetupCommand());
    }

    /**
     * Reduces headers to their mail URIs so the order can be compared as a list.
     */
    private static List<String> uris(List<RestMessageHeaderResponse> headers) {
        return headers.stream().map(RestMessageHeaderResponse::getMailURI).collect(Collectors.toList());
    }

    /**
     * Returns the first mail row in the folder; in this test the folder holds exactly one.
     */
    private long mailId(long folderId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{"_id"},
                "folder_id = ?", new String[]{String.valueOf(folderId)}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
