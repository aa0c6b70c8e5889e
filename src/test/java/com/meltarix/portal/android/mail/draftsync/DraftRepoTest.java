/*
 * Runs MailSyncJob against StandInServers with the NEW_DRAFT_SYNC debug setting on, for an account
 * whose mailbox has a drafts folder. Before the sync one draft exists only in the local drafts
 * folder and one only in the drafts service; afterwards each exists on the other side as well. The
 * draft helper reads results back through MailProvider, and a second sync after a server-side
 * change shows that an unchanged list triggers no new download.
 */
package com.meltarix.portal.android.mail.draftsync;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.evernotejob.MailSyncJob;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.preferences.DebugSettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class DraftRepoTest {

    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final MailProviderClient mails = new MailProviderClient(context);

    /**
     * The servers field is started in an initializer that can throw a checked exception, and Java
     * then requires every constructor to declare it.
     */
    public DraftRepoTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theNewDraftSyncUploadsListsAndDownloadsDraftsAtTheDraftsService() throws Exception {
        // commit writes synchronously, so the setting is in place before the sync job reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(DebugSettingsFragment.NEW_DRAFT_SYNC, true).commit();
        servers.mail.mailbox("hugo@example.com").addFolder(3, "Drafts", "DRAFTS");
        Account account = SignedInAccount.create(servers, "hugo@example.com");
        MailFolder drafts = new FolderProviderClient(context).getMailFolderByType(account.getId(), 1);
        ContentValues local = new ContentValues();
        local.put("account_id", account.getId());
        local.put("subject", "Letter");
        local.put("to_column", "ida@example.com");
        local.put("preview", "Dear Ida");
        // This draft has a preview but no body, so the draft helper reads it back as subject plus
        // preview.
        mails.storeMail(drafts.getId(), "K9LOCAL:a", local);
        servers.drafts.drafts("hugo@example.com").put("x1", new ObjectMapper().createObjectNode().put("uid", "x1")
                .put("mailURI", servers.baseUrl() + "mail/drafts/x1").put("subject", "Plan").put("body", "Step one"));

        new MailSyncJob().syncAccounts();

        // Index 1 is taken as the uploaded draft's key, the entry after x1 from the setup; its
        // stored body is the local draft's preview.
        String uploaded = new ArrayList<>(servers.drafts.drafts("hugo@example.com").keySet()).get(1);
        assertEquals("Dear Ida", servers.drafts.drafts("hugo@example.com").get(uploaded).path("body").asText());
        // The local draft is found under the server's key, so the upload replaced its local uid
        // with that key.
        assertEquals(List.of("Plan Step one", "Letter Dear Ida"), List.of(draft(drafts, "x1"), draft(drafts, uploaded)));

        // the list is unchanged, so nothing is downloaded again
        servers.drafts.drafts("hugo@example.com").get("x1").put("body", "Step two");
        new MailSyncJob().syncAccounts();
        assertEquals("Plan Step one", draft(drafts, "x1"));
    }

    /**
     * Returns the subject, a space, then the body, or the preview when the body is NULL; a draft
     * stored without a body thus reads as its subject followed by its preview.
     */
    private String draft(MailFolder drafts, String uid) {
        try (Cursor cursor = context.getContentResolver().query(com.meltarix.portal.android.database.MailProvider.getMailUri(context),
                new String[]{"subject", "body", "preview"}, "folder_id = ? AND uid = ?", new String[]{String.valueOf(drafts.getId()), uid}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0) + " " + (cursor.isNull(1) ? cursor.getString(2) : cursor.getString(1));
        }
    }
}
