/*
 * Reads the mail's uid from the local store and downloads the body for that uid into
 * bodies/<mailId>.eml under the app's files. It then reads the file back to classify its PGP form,
 * and writes both the file URI and the pgpType into the mail row. The attachment and thumbnail
 * downloads also use write.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Downloads a mail's MIME body into the app's body files and notes the file in the mail's "body"
 * column; false when the mail is no longer stored.
 */
public class DownloadBodyRestCommand implements Command<Boolean> {
    private final String accountUuid;
    private final long mailId;

    public DownloadBodyRestCommand(String accountUuid, long mailId) {
        this.accountUuid = accountUuid;
        this.mailId = mailId;
    }

    @Override
    public Boolean doCommand() throws CommandException {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        MailProviderClient mailProviderClient = new MailProviderClient(context);
        String uid;
        try (Cursor cursor = mailProviderClient.getMail(mailId, new String[]{"uid"})) {
            // A mail with no row answers false before any request is made.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            uid = cursor.getString(0);
        }
        File file = new File(new File(context.getFilesDir(), "bodies"), mailId + ".eml");
        try (ResponseBody body = new MailCommunicatorProvider().getMailCommunicator(accountUuid).getBody(uid)) {
            write(body.byteStream(), file);
        } catch (RequestException e) {
            NetworkCommandHelper.handleRequestException(e);
        } catch (IOException e) {
            throw new CommandException("Body of mail " + mailId + " not stored", e);
        }
        ContentValues values = new ContentValues();
        values.put("body", Uri.fromFile(file).toString());
        try {
            // The whole stored file is read as UTF-8 to classify it. A null type is written too,
            // so the column is set to null.
            values.put("pgpType", pgpType(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new CommandException("Body of mail " + mailId + " not read", e);
        }
        mailProviderClient.updateMail(mailId, values);
        return true;
    }

    /**
     * How DecryptMailCommand reads the body: "pgp/mime" for a multipart/encrypted message,
     * "pgp/inline" for an armored message in the text, else null.
     */
    static String pgpType(String mime) {
        // For the multipart test, only the part before the first CRLF blank line counts as the
        // header. A message with no CRLF blank line, such as one with bare LF line ends, is tested
        // whole.
        int split = mime.indexOf("\r\n\r\n");
        String head = (split < 0 ? mime : mime.substring(0, split)).toLowerCase(Locale.ROOT);
        // Both names must appear, in any case, as in Content-Type: multipart/encrypted;
        // protocol="application/pgp-encrypted". The armor marker below is searched in the whole
        // text and is case-sensitive.
        if (head.contains("multipart/encrypted") && head.contains("application/pgp-encrypted")) {
            return "pgp/mime";
        }
        return mime.contains("-----BEGIN PGP MESSAGE-----") ? "pgp/inline" : null;
    }

    /**
     * Writes to a temporary file first, so a broken download never replaces a complete body.
     */
    static void write(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File partial = new File(parent, file.getName() + ".part");
        // The caller keeps ownership of in and closes it. A read that throws leaves the .part file
        // behind and the target untouched.
        try (OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream; a read of 0 bytes just loops.
            for (int read; (read = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, read);
            }
        }
        // The try above closes the output before this rename, so the moved file holds every byte.
        if (!partial.renameTo(file)) {
            throw new IOException("cannot move " + partial + " to " + file);
        }
    }
}
