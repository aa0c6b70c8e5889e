package com.meltarix.portal.database.providers.clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltarix.portal.android.database.MailProvider;

import javax.inject.Inject;

/**
 * The attachment rows of the mail database.
 */
public class AttachmentProviderClient {
    private final Context context;

    @Inject
    public AttachmentProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Whether the mail shows attachments (column has_attachments).
     */
    public void updateAttachmentFlag(long mailId, boolean hasAttachments) {
        ContentValues values = new ContentValues();
        values.put("has_attachments", hasAttachments);
        context.getContentResolver().update(MailProvider.getMailUri(context), values, "_id = ?", new String[]{String.valueOf(mailId)});
    }

    /**
     * Adds the mail's attachment; null when the mail already has one with the attachment id, whose
     * row getAttachment(mailId, attachmentId) finds.
     */
    public Uri addAttachment(String localPathUri, String attachmentUri, long mailId, String name, String mimeType, long size,
                             long attachmentId, String disposition, String contentId, int status, boolean inline,
                             String temporaryUri, String androidStoreData) {
        if (getAttachment(mailId, attachmentId) >= 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("local_path_uri", localPathUri);
        values.put("attachment_uri", attachmentUri);
        values.put("mail_id", mailId);
        values.put("name", name);
        values.put("content_type", mimeType);
        values.put("size", size);
        values.put("attachment_id", attachmentId);
        values.put("disposition", disposition);
        values.put("content_id", contentId);
        values.put("status", status);
        values.put("inline", inline);
        values.put("temporary_attachment_uri", temporaryUri);
        values.put("android_store_data", androidStoreData);
        return context.getContentResolver().insert(MailProvider.getAttachmentUri(context), values);
    }

    /**
     * The row id of the mail's attachment with the attachment id, -1 when there is none.
     */
    public long getAttachment(long mailId, long attachmentId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getAttachmentUri(context), new String[]{"_id"},
                "mail_id = ? AND attachment_id = ?", new String[]{String.valueOf(mailId), String.valueOf(attachmentId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * The mail's attachment rows in the order they were stored; the caller closes the cursor.
     */
    public Cursor getAttachmentsCursor(long mailId) {
        return context.getContentResolver().query(MailProvider.getAttachmentUri(context), null, "mail_id = ?",
                new String[]{String.valueOf(mailId)}, "_id");
    }

    public void updateAttachmentLocalPathURI(long id, int status, String localPathUri) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("local_path_uri", localPathUri);
        context.getContentResolver().update(MailProvider.getAttachmentUri(context), values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
