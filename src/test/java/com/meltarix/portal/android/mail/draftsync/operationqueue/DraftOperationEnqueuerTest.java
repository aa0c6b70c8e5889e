/*
 * Gives DraftOperationEnqueuer two uploads of one local draft, one under the signed-in account's
 * id and one under that id plus one, and runs the queue. Exactly one draft reaches the drafts
 * service, carrying the local preview as its body. The local row then holds the server's uid, no
 * draft counts as unsynced, and a second run uploads nothing more.
 */
package com.meltarix.portal.android.mail.draftsync.operationqueue;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.network.SignedInAccount;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class DraftOperationEnqueuerTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final MailProviderClient mails = new MailProviderClient(context);

    /**
     * Java makes every constructor declare the checked exception the servers field's initializer
     * can throw.
     */
    public DraftOperationEnqueuerTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void queuedDraftsReachTheDraftsServiceOnceAndThoseOfRemovedAccountsAreDropped() throws Exception {
        MailRestServer.Mailbox box = servers.mail.mailbox("olga@example.com");
        box.addFolder(3, "Drafts", "DRAFTS");
        Account account = SignedInAccount.create(servers, "olga@example.com");
        MailFolder drafts = new FolderProviderClient(context).getMailFolderByType(account.getId(), 1);
        long letter = draft(account, drafts, "K9LOCAL:a", "Letter", "Dear Olga");
        DraftOperationEnqueuer queue = new DraftOperationEnqueuer(context);
        queue.enqueueUpload(account.getId(), letter);
        // Same mail under another account id; the single stored draft after the run shows this
        // entry uploads nothing.
        queue.enqueueUpload(account.getId() + 1, letter);

        queue.triggerDraftOperations();

        Map<String, ObjectNode> stored = servers.drafts.drafts("olga@example.com");
        assertEquals(1, stored.size());
        String uid = stored.keySet().iterator().next();
        assertEquals("Dear Olga", stored.get(uid).path("body").asText());
        // row joins uid, a space and sync_state, so this expects the server's key and a sync_state
        // of 1.
        assertEquals(uid + " 1", row(letter));
        assertEquals(0, mails.getUnsyncedDraftMails().size());
        queue.triggerDraftOperations();
        // A count still at one after the second run shows nothing was left queued to upload.
        assertEquals("the queue ran out", 1, stored.size());
    }

    /**
     * Stores a draft row in the given folder with the preview as its only text and returns the new
     * row's id, which the queue and row work with.
     */
    private long draft(Account account, MailFolder drafts, String uid, String subject, String text) {
        ContentValues values = new ContentValues();
        values.put("account_id", account.getId());
        values.put("subject", subject);
        values.put("from_column", account.getEmail());
        values.put("preview", text);
        return mails.storeMail(drafts.getId(), uid, values);
    }

    private String row(long mailId) {
        try (Cursor cursor = mails.getMail(mailId, new String[]{"uid", "sync_state"})) {
            cursor.moveToFirst();
            return cursor.getString(0) + " " + cursor.getInt(1);
        }
    }
}
