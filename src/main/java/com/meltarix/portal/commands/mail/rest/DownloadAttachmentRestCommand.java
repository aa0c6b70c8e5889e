/*
 * Builds a cache path from the attachment's row id and name, and streams the server resource into
 * it through DownloadBodyRestCommand.write. It then updates the attachment row and returns a copy
 * of the attachment with the new local URI, file size and status. The communicator is chosen by
 * the account UUID given to the constructor, not by the attachment's account id.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.ui.attachment.Attachment;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Downloads an attachment into the app's cache and marks its row downloaded (status 2) with the
 * file; the attachment as it is then. Empty when the attachment has no server URI.
 */
public class DownloadAttachmentRestCommand implements Command<Optional<Attachment>> {
    /**
     * The status value written both to the row and to the returned copy once the file is stored.
     */
    static final int STATUS_DOWNLOADED = 2;

    private final String accountUuid;
    private final Attachment attachment;

    public DownloadAttachmentRestCommand(String accountUuid, Attachment attachment) {
        this.accountUuid = accountUuid;
        this.attachment = attachment;
    }

    @Override
    public Optional<Attachment> doCommand() throws CommandException {
        // Without a server URI there is nothing to fetch, so no request is made, no file is
        // written and no row changes.
        if (attachment.getAttachmentUri() == null) {
            return Optional.empty();
        }
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        // the row id keeps two attachments of one name apart
        File file = new File(new File(context.getCacheDir(), "attachments/" + attachment.getId()), new File(attachment.getName()).getName());
        // Only the last path element of the name is kept, so a name like docs/report.pdf on row 17
        // lands in attachments/17/report.pdf in the cache. This try closes the response body;
        // write only reads from it.
        try (ResponseBody body = new MailCommunicatorProvider().getMailCommunicator(accountUuid).getMailResource(attachment.getAttachmentUri())) {
            DownloadBodyRestCommand.write(body.byteStream(), file);
        } catch (RequestException e) {
            NetworkCommandHelper.handleRequestException(e);
        } catch (IOException e) {
            throw new CommandException("Attachment " + attachment.getId() + " not stored", e);
        }
        Uri localUri = Uri.fromFile(file);
        ContentValues values = new ContentValues();
        values.put("local_path_uri", localUri.toString());
        values.put("status", STATUS_DOWNLOADED);
        context.getContentResolver().update(MailProvider.getAttachmentUri(context), values, "_id = ?",
                new String[]{String.valueOf(attachment.getId())});
        // Every other field is copied from the given attachment, so the progress stays as it was.
        // The size is the byte count now on disk.
        return Optional.of(new Attachment(attachment.getId(), attachment.getName(), attachment.getAttachmentUri(),
                attachment.getTemporaryUri(), localUri, file.length(), attachment.getAttachmentId(), attachment.getAccountId(),
                STATUS_DOWNLOADED, attachment.getProgress(), attachment.getAndroidStoreData(), attachment.getMailId(),
                attachment.getContentType(), attachment.getContentId(), attachment.getInline()));
    }
}
