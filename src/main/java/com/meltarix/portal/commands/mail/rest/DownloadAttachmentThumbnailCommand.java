/*
 * Derives one cache file per mail, attachment URI and size. It requests the attachment URI with a
 * /thumbnail suffix and the size as query parameters, and stores the answer through
 * DownloadBodyRestCommand.write. A stored file is returned as a file URI, and a 404 gives an empty
 * result.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.Context;
import android.net.Uri;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Fetches the server's preview image of an attachment in the asked size into the cache; empty when
 * the server has none for it (404), as for attachments that are no images.
 */
public class DownloadAttachmentThumbnailCommand implements Command<Optional<Uri>> {
    private final String accountUuid;
    private final String attachmentUri;
    private final long mailId;
    private final int width;
    private final int height;

    public DownloadAttachmentThumbnailCommand(String accountUuid, String attachmentUri, long mailId, int width, int height) {
        this.accountUuid = accountUuid;
        this.attachmentUri = attachmentUri;
        this.mailId = mailId;
        this.width = width;
        this.height = height;
    }

    @Override
    public Optional<Uri> doCommand() throws CommandException {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        // The name is the URI's hash in hex plus the size: a hash of 0x1a2b at 200 by 150 gives
        // 1a2b_200x150 under thumbnails/<mailId>. A negative hash such as -1 prints as ffffffff,
        // so no minus sign appears.
        File file = new File(new File(context.getCacheDir(), "thumbnails/" + mailId),
                Integer.toHexString(attachmentUri.hashCode()) + "_" + width + "x" + height);
        try (ResponseBody body = new MailCommunicatorProvider().getMailCommunicator(accountUuid)
                .getMailResource(attachmentUri + "/thumbnail?width=" + width + "&height=" + height)) {
            DownloadBodyRestCommand.write(body.byteStream(), file);
        } catch (RequestException e) {
            // This is checked before NetworkCommandHelper sees the error, so a missing preview is
            // an ordinary result rather than a failure.
            if (e.getStatusCode() == 404) {
                return Optional.empty();
            }
            NetworkCommandHelper.handleRequestException(e);
        } catch (IOException e) {
            throw new CommandException("Thumbnail of " + attachmentUri + " not stored", e);
        }
        return Optional.of(Uri.fromFile(file));
    }
}
