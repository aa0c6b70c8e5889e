/*
 * Turns search results from the mail REST server into rows of the local mail database. Each result
 * header becomes a row in the given folder's mail table, and each of its attachments becomes an
 * attachment row linked to that mail through the id returned when the mail is stored. Both
 * provider clients are taken from the application component once, at construction. Callers pass
 * the folder's local id and its sync point, which together decide where the rows go and how they
 * are marked.
 */
package com.meltarix.portal.adapter;

import android.content.ContentValues;

import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.responses.RestMessageHeaderResponse;

import java.util.List;

import timber.log.Timber;

/**
 * Stores what the mail REST server answered in the mail database.
 */
public class RestUiController {
    private final MailProviderClient mailProviderClient;
    private final AttachmentProviderClient attachmentProviderClient;

    public RestUiController() {
        mailProviderClient = new MailProviderClient(ComponentProvider.getApplicationComponent().getMailApplication());
        attachmentProviderClient = ComponentProvider.getApplicationComponent().getAttachmentProviderClient();
    }

    /**
     * Stores search results in their folder under their (prefixed) mail URI as uid; mails no older
     * than the folder's sync point count as synced, the others were found by the search only.
     */
    public void insertMailsFromSearchIntoFolder(long accountId, long folderId, List<RestMessageHeaderResponse> headers,
                                                long syncPointMillis) {
        // A negative folder id means the folder has no local row yet, so the results are only
        // logged and dropped; nothing is stored for them.
        if (folderId < 0) {
            Timber.w("%d search results of a folder not stored yet", headers.size());
            return;
        }
        for (RestMessageHeaderResponse header : headers) {
            ContentValues values = new ContentValues();
            values.put("account_id", accountId);
            values.put("subject", header.getSubject());
            values.put("from_column", header.getFrom());
            values.put("to_column", header.getTo());
            values.put("internal_date", header.getInternalDate());
            values.put("seen", header.getAttribute().getSeen());
            values.put("starred", header.getAttribute().getFlagged());
            values.put("size", header.getSize());
            values.put("body_uri", header.getMailBodyURI());
            // An equal date counts as synced: with a sync point of 2000 ms, a mail dated 2000 is
            // synced and one dated 1999 is not.
            values.put("synced", header.getInternalDate() >= syncPointMillis);
            List<String> tags = header.getAttribute().getTags();
            values.put("is_newsletter", tags.contains("@NEWSLETTER"));
            values.put("is_social_media", tags.contains("@SOCIAL-MEDIA"));
            values.put("is_dating", tags.contains("@DATING"));
            values.put("is_conversation", tags.contains("@CONVERSATION"));
            // Tags are checked in a fixed order, @SHOPPING before @CONTRACT before @NEWSLETTER. A
            // mail tagged both @SHOPPING and @NEWSLETTER gets "TNT" here, while is_newsletter
            // above is still true.
            values.put("smart_inbox_type", tags.contains("@SHOPPING") ? "TNT" : tags.contains("@CONTRACT") ? "ENERGY"
                    : tags.contains("@NEWSLETTER") ? "NEWSLETTER" : "NONE");
            List<RestMessageHeaderResponse.Attachment> attachments = header.getAttachments().getAttachment();
            // Only whether the list is empty is stored here; the attachments themselves are
            // written as separate rows below.
            values.put("has_attachments", !attachments.isEmpty());
            // The returned mail id is the key each attachment row below points to, so the
            // attachments must be added after this call.
            long mailId = mailProviderClient.storeMail(folderId, header.getMailURI(), values);
            // the header's position of an attachment is its id; a stored one keeps its row
            for (int i = 0; i < attachments.size(); i++) {
                RestMessageHeaderResponse.Attachment attachment = attachments.get(i);
                attachmentProviderClient.addAttachment(null, attachment.getAttachmentURI(), mailId, attachment.getName(),
                        attachment.getContentType(), attachment.getSize(), i, "attachment", null, 0, false,
                        attachment.getTemporaryURIfactoryURI(), null);
            }
        }
    }
}
