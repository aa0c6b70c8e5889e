/*
 * Drives the mail REST commands against the servers each test starts, and checks the results both
 * as returned and as stored through the content provider. Each test signs an account in and fills
 * its server-side mailbox. It then runs commands built from the account's UUID or id, and reads
 * mail, folder and attachment rows back with the private query helpers. The second test chains
 * header download, insertion into the inbox, then the body, preview, attachment and thumbnail
 * commands, because each later step needs the local mail row that the insertion creates.
 */
package com.meltarix.portal.commands.mail.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;
import com.meltarix.portal.ui.attachment.Attachment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailRestCommandsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own servers and
     * mailboxes, which stop() releases afterwards.
     */
    private final StandInServers servers = StandInServers.start(0);
    private final Context context = RuntimeEnvironment.getApplication();
    private final FolderProviderClient folders = new FolderProviderClient(context);

    public MailRestCommandsTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Folder 1 holds m1, m2 and m3 at dates 1000, 2000 and 3000. t1 is in folder 2 at 2500, so it
     * never shows up in folder 1 results.
     */
    @Test
    public void headersAndIdsOfAFolderComeNewestFirstWithinTheirConditions() throws Exception {
        Account account = SignedInAccount.create(servers, "ada@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("ada@example.com");
        box.addMail(1, "m1", "a@example.com", "one", 1000, "1");
        box.addMail(1, "m2", "b@example.com", "two", 2000, "2");
        box.addMail(2, "t1", "c@example.com", "trash", 2500, "3");
        box.addMail(1, "m3", "d@example.com", "three", 3000, "4");

        // With a limit of 2, the header download keeps the two newest of 1000, 2000 and 3000: m3,
        // then m2. m1 is cut off.
        List<RestMessageHeaderResponse> newest = new DownloadMessagesHeadersCommand(account.getUuid(), "1", 2, null, null).doCommand();
        assertEquals(Arrays.asList("m3", "m2"), uris(newest));
        // The before condition is strict. Of the dates 1000, 2000 and 3000, only 1000 is below
        // 2000, so only m1 comes back even though the limit is 5.
        assertEquals(Arrays.asList("m1"), uris(new DownloadMessagesHeadersCommand(account.getUuid(), "1", 5,
                Collections.singletonList("mail.internaldate.before:2000"), null).doCommand()));
        // revision 3 is the trash mail's, so the inbox changed since then only by m3
        assertEquals(Arrays.asList("m3"), uris(new DownloadMessagesHeadersCommand(account.getUuid(), "1", null, null, "3").doCommand()));
        // The after condition is strict too. 1000 is not after 1000, so m1 is left out, and the
        // ids come newest first as m3, m2.
        assertEquals(Arrays.asList("m3", "m2"), new GetMessagesIdsCommand(account.getUuid(), "1", "mail.internaldate.after:1000", null).doCommand());
        try {
            // A date of null makes the server answer with an error whose message carries the
            // status 400, which the command raises as a CommandException.
            new GetMessagesIdsCommand(account.getUuid(), "1", "mail.internaldate.after:null", null).doCommand();
            fail("the server refuses a date that is none");
        } catch (CommandException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("400"));
        }
    }

    /**
     * The body, preview, attachment and thumbnail steps all key on the local mail id, so the
     * headers must first be inserted into the inbox.
     */
    @Test
    public void bodiesPreviewsAttachmentsAndThumbnailsLandOnTheDevice() throws Exception {
        Account account = SignedInAccount.create(servers, "bea@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("bea@example.com");
        // The downloaded attachment and thumbnail are both compared byte for byte with this array.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        box.addMail(1, "p1", "a@example.com", "photo", 1000, "Look at this picture")
                .attach("cat.png", "image/png", png).attach("notes.txt", "text/plain", "hi".getBytes(StandardCharsets.UTF_8));
        // Server folder 1 maps to a local folder id, which both the insertion and the text body
        // downloader take.
        long inbox = folders.getFolderIdByServerId(account.getId(), 1);
        List<RestMessageHeaderResponse> headers = new DownloadMessagesHeadersCommand(account.getUuid(), "1", null, null, null).doCommand();
        // Writes the downloaded headers as mail rows in the inbox, which gives p1 the local id
        // that mailId then looks up by folder and uid.
        new RestUiController().insertMailsFromSearchIntoFolder(account.getId(), inbox, headers, 0);
        long mailId = mailId(inbox, "p1");

        assertTrue(new DownloadBodyRestCommand(account.getUuid(), mailId).doCommand());
        // The body column holds a file URI. The file's text starts with the From line and ends
        // with the mail's text, so it holds the headers followed by the body.
        String body = new String(Files.readAllBytes(new File(Uri.parse(column(mailId, "body")).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.startsWith("From: a@example.com") && body.endsWith("Look at this picture"));
        // Mail id 999 has no row, so the command reports false rather than throwing.
        assertFalse(new DownloadBodyRestCommand(account.getUuid(), 999).doCommand());

        assertTrue(new TextBodyDownloader(account.getUuid(), account.getId(), inbox).download());
        assertEquals("Look at this picture", column(mailId, "preview"));

        // The attachment row is inserted by hand with the attachment URI the server gave in p1's
        // header. The new row id is taken from the last path segment of the returned URI.
        ContentValues row = new ContentValues();
        row.put("mail_id", mailId);
        row.put("name", "cat.png");
        row.put("attachment_uri", headers.get(0).getAttachments().getAttachment().get(0).getAttachmentURI());
        long rowId = Long.parseLong(context.getContentResolver().insert(MailProvider.getAttachmentUri(context), row).getLastPathSegment());
        // The command gets the same row id and size 4, so its result can be checked against that
        // row by the cursor below.
        Attachment cat = new Attachment(rowId, "cat.png", row.getAsString("attachment_uri"), null, null, 4, 0,
                account.getId(), 0, -1, null, mailId, "image/png", null, false);
        Optional<Attachment> downloaded = new DownloadAttachmentRestCommand(account.getUuid(), cat).doCommand();
        assertArrayEquals(png, Files.readAllBytes(new File(downloaded.getValue().getLocalPathUri().getPath()).toPath()));
        // Status 2 is checked both on the returned attachment and on the stored row, together with
        // the same local path.
        assertEquals(2, downloaded.getValue().getStatus());
        try (Cursor stored = context.getContentResolver().query(MailProvider.getAttachmentUri(context),
                new String[]{"status", "local_path_uri"}, "_id = ?", new String[]{String.valueOf(rowId)}, null)) {
            stored.moveToFirst();
            assertEquals(2, stored.getInt(0));
            assertEquals(downloaded.getValue().getLocalPathUri().toString(), stored.getString(1));
        }

        // Attachment index 0 is cat.png. The server logs each thumbnail request as the name plus
        // the asked width by height, so 64 and 48 give cat.png 64x48.
        Optional<Uri> thumbnail = new DownloadAttachmentThumbnailCommand(account.getUuid(), "p1/attachments/0", mailId, 64, 48).doCommand();
        assertArrayEquals(png, Files.readAllBytes(new File(thumbnail.getValue().getPath()).toPath()));
        assertEquals(Collections.singletonList("cat.png 64x48"), box.thumbnailRequests);
        // Index 1 is notes.txt, and for it the command returns an empty Optional.
        assertFalse("a text has no preview image",
                new DownloadAttachmentThumbnailCommand(account.getUuid(), "p1/attachments/1", mailId, 64, 48).doCommand().isPresent());
    }

    /**
     * Each command is checked first on the server mailbox and then on the local rows. The refused
     * calls are checked to leave the earlier state in place.
     */
    @Test
    public void folderSyncStateDeletionAndIdentitiesChangeOnTheServerFirst() throws Exception {
        Account account = SignedInAccount.create(servers, "cem@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("cem@example.com");
        long inbox = folders.getFolderIdByServerId(account.getId(), 1);
        long trash = folders.getFolderIdByServerId(account.getId(), 2);

        // Turning sync off for the inbox clears the synced flag on the server folder and stores 0
        // in the local sync_enabled column.
        new UpdateFolderStateRestCommand(folders, inbox, false).doCommand();
        assertFalse(box.folders.get(1L).synced);
        assertEquals("0", folderColumn(inbox, "sync_enabled"));

        // Deleting trash removes it on the server and locally, so getAccountAndServerId no longer
        // finds anything for its id.
        new DeleteFolderRestCommand(account.getId(), trash).doCommand();
        assertNull(box.folders.get(2L));
        assertNull(folders.getAccountAndServerId(trash));
        try {
            // A second delete of the same folder fails with CommandException, and the server still
            // holds only the inbox.
            new DeleteFolderRestCommand(account.getId(), trash).doCommand();
            fail("the folder is gone");
        } catch (CommandException expected) {
            assertEquals(1, box.folders.size());
        }
        try {
            // An account id one past the signed-in one has no account, so the command throws
            // AccountUnavailableException and the local inbox row stays.
            new DeleteFolderRestCommand(account.getId() + 1, inbox).doCommand();
            fail("no such account");
        } catch (AccountUnavailableException expected) {
            assertEquals(inbox, folders.getFolderIdByServerId(account.getId(), 1));
        }

        // The identities go out as a JSON array and come back on the server as parsed nodes, whose
        // name field reads as Cem.
        assertTrue(new ChangeServerSideIdentitiesCommand(account, "[{\"name\":\"Cem\",\"email\":\"cem@example.com\"}]").doCommand());
        assertEquals("Cem", box.identities.get(0).get("name").asText());
        try {
            // A single JSON object instead of an array is refused with CommandException, and the
            // one identity stored before is kept.
            new ChangeServerSideIdentitiesCommand(account, "{\"name\":\"Cem\"}").doCommand();
            fail("identities are a list");
        } catch (CommandException expected) {
            assertEquals(1, box.identities.size());
        }
    }

    /**
     * Maps the headers to their mail URIs in the order given, so the assertions also check the
     * order the server returned.
     */
    private static List<String> uris(List<RestMessageHeaderResponse> headers) {
        return Arrays.asList(headers.stream().map(RestMessageHeaderResponse::getMailURI).toArray(String[]::new));
    }

    /**
     * A matching row must exist; the id of the first row found is returned.
     */
    private long mailId(long folderId, String uid) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{"_id"},
                "folder_id = ? AND uid = ?", new String[]{String.valueOf(folderId), uid}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Reads one column of a mail row as a string; it is used for the body URI and the preview.
     */
    private String column(long mailId, String column) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{column},
                "_id = ?", new String[]{String.valueOf(mailId)}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Reads one column of a folder row as a string; it is used for sync_enabled.
     */
    private String folderColumn(long folderId, String column) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context), new String[]{column},
                "_id = ?", new String[]{String.valueOf(folderId)}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
