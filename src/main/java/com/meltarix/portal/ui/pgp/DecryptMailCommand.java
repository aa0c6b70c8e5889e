/*
 * Decrypts one stored mail and turns its plaintext into sanitized HTML for display. doCommand
 * reads the mail row by id and opens the stored body file. It then has CryptoManager decrypt the
 * body with the account's key and the given password. handleDecryptedResult chooses inline or MIME
 * handling from the pgpType column. The MIME path also writes the decrypted parts to cache files
 * and registers them as attachments of the mail. The cancel flag is checked between steps, and
 * bodyFile and sanitizedBodyString are fields so that the helpers and the error path can reach
 * them.
 */
package com.meltarix.portal.ui.pgp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltarix.android.pgp.controller.crypto.CancelledInterface;
import com.meltarix.android.pgp.controller.crypto.CryptoManager;
import com.meltarix.android.pgp.controller.key.KeyManager;
import com.meltarix.android.pgp.model.CryptoResult;
import com.meltarix.android.pgp.model.DecryptStreamResult;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.core.BodyFileHelper;
import com.meltarix.portal.core.exception.MessagingException;
import com.meltarix.portal.core.protocol.transfer.MimeMessage;
import com.meltarix.portal.core.protocol.transfer.MimeUtility;
import com.meltarix.portal.core.protocol.transfer.Part;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.helper.Address;
import com.meltarix.portal.html.HtmlSanitizer;
import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class DecryptMailCommand implements CancelledInterface, Command<DecryptMailCommand.DecryptionResult> {

    private static final String TEXT_RFC822_HEADER = "text/rfc822-headers";

    private AttachmentProviderClient attachmentProviderClient;
    private MailProviderClient mailProviderClient;

    /**
     * Volatile, so a cancel() made on another thread is seen by the checks inside a running
     * doCommand.
     */
    private volatile boolean isCancelled;
    private String privateKeyPassword;
    private long mailId;
    /**
     * Set by doCommand from the body URI and read later by isBodyFileValid and getSanitizedBody.
     * It stays null when no row or no usable URI was found.
     */
    private File bodyFile;
    /**
     * Kept as a field so the catch block in doCommand can still return a body that was sanitized
     * before an exception.
     */
    private String sanitizedBodyString;

    /**
     * The password is turned into a char array only when decryption runs. A null password
     * therefore fails there, and doCommand's catch block turns that into a failed result.
     */
    public DecryptMailCommand(final long mailId, final String privateKeyPassword) {
        this.mailId = mailId;
        this.privateKeyPassword = privateKeyPassword;

        this.mailProviderClient =
                ComponentProvider.getApplicationComponent().getMailProviderClient();
        this.attachmentProviderClient =
                ComponentProvider.getApplicationComponent().getAttachmentProviderClient();
    }

    @Override
    public DecryptMailCommand.DecryptionResult doCommand() {
        FileInputStream fileInputStream = null;
        DecryptStreamResult decryptStreamResult = null;
        Cursor mailCursor = mailProviderClient.getMail(
                mailId,
                new String[]{
                        "_id",
                        "body",
                        "pgpType",
                        "account_id",
                        "from_column"});
        try {
            // A null cursor skips all work, and the command returns a result with a null crypto
            // result and a null body.
            if (mailCursor != null) {
                String pgpType = null;
                long accountId;
                String fromEmailAddress;
                // Only the first row is used, because every path through the loop body ends in
                // break. A cancel before the first row skips the loop entirely.
                while (mailCursor.moveToNext() && !isCancelled()) {
                    String bodyUriString = mailCursor.getString(mailCursor.getColumnIndex("body"));
                    pgpType = mailCursor.getString(mailCursor.getColumnIndex("pgpType"));
                    accountId = mailCursor.getLong(mailCursor.getColumnIndex("account_id"));
                    fromEmailAddress =
                            getEmailAddress(mailCursor.getString(mailCursor.getColumnIndex("from_column")));

                    Timber.d("Decryption of mail " + mailId + " from  " + fromEmailAddress + " started");

                    Uri bodyUri = new BodyFileHelper().getUriFromString(bodyUriString);
                    // If the body string yields no URI, decryptStreamResult stays null, so neither
                    // a decryption result nor a body is produced.
                    if (bodyUri == null) {
                        break;
                    }

                    // Stored in the field so that a failed result can later fall back to showing
                    // this stored body.
                    bodyFile = BodyFileHelper.getFileFromFileUri(bodyUri);

                    if (isCancelled()) {
                        break;
                    }
                    final CryptoManager cryptoManager = new CryptoManager();
                    cryptoManager.setDebug(false);
                    fileInputStream = new FileInputStream(bodyFile);
                    // Passes this command as the CancelledInterface, so the crypto code receives
                    // the same cancel flag that cancel() sets.
                    decryptStreamResult = cryptoManager.decrypt(ComponentProvider.getApplicationComponent().getApplicationContext(),
                            fileInputStream, KeyManager.fromAccountId(accountId),
                            privateKeyPassword.toCharArray(),
                            fromEmailAddress,
                            this);
                    break;
                }
                // The plaintext can only be checked once it has been read, so the body is sanitized
                // first; a result failed with code 13 carries the stored, still encrypted body
                // instead, as other failures do.
                if (!isCancelled() && decryptStreamResult != null) {
                    sanitizedBodyString = handleDecryptedResult(decryptStreamResult, pgpType);
                    // Only a code-1 result is checked further. If the integrity check fails, the
                    // plaintext already sanitized into the field is not returned, and a fresh
                    // failed result is built instead.
                    if (decryptStreamResult.getResultCode() == 1) {
                        final boolean isValidatedSignature = decryptStreamResult.verifyIntegrity();
                        if (!isValidatedSignature) {
                            final DecryptStreamResult failedResult = DecryptStreamResult.createFailedResult(13);
                            return new DecryptMailCommand.DecryptionResult(
                                    failedResult, handleDecryptedResult(failedResult, pgpType));
                        }
                    }
                }
            }
        } catch (final Exception exception) {
            Timber.e(exception, "Error on decrypting!");
            // Any exception ends in a generic failed result together with whatever body had been
            // sanitized before the failure. This includes a null password and an I/O error while
            // storing parts.
            return new DecryptMailCommand.DecryptionResult(DecryptStreamResult.createFailedResult(), sanitizedBodyString);
        } finally {
            Io.closeQuietly(mailCursor);
            Io.closeQuietly(decryptStreamResult);
            Io.closeQuietly(fileInputStream);
        }

        // After a cancel, decryptStreamResult may be non-null while sanitizedBodyString stays
        // null, because the sanitizing step was skipped.
        return new DecryptMailCommand.DecryptionResult(decryptStreamResult, sanitizedBodyString);
    }

    /**
     * Returns the address of the first entry parsed from the From value. When parsing yields none,
     * the raw value is returned unchanged and passed on to decryption.
     */
    protected String getEmailAddress(final String emailAddress) {
        Address[] addresses = Address.parseUnencoded(emailAddress);
        return (addresses.length > 0 ? addresses[0].getAddress() : emailAddress);
    }

    protected String handleDecryptedResult(final DecryptStreamResult decryptionResultStream, final String pgpType)
            throws IOException, MessagingException {
        // Stays null whenever no branch sets it: an empty or unknown pgpType, a cancel, or a
        // failure code of 12 or 8.
        String sanitizedBody = null;
        if (decryptionResultStream.getResultCode() == 1 &&
                decryptionResultStream.getResult() != null && !isCancelled()
                ) {
            if (TextUtils.isEmpty(pgpType)) {
                Timber.w("Cannot determine the kind of PGP");
            } else {
                // The checks use contains, so a value holding both markers takes the inline branch
                // because it is tested first.
                if (pgpType.contains("pgp/inline")) {
                    sanitizedBody = HtmlSanitizer.sanitize(IOUtils.toString(decryptionResultStream.getResult()));
                } else if (pgpType.contains("pgp/mime")) {
                    sanitizedBody = getBodyFromMimeMessage(decryptionResultStream);
                } else {
                    Timber.w("Cannot determine the kind of PGP");
                }
            }
        } else {
            Timber.w("ResultStream null or not successfully decrypted.");
            // For any failure code other than 12 and 8, the stored body is shown instead, but only
            // if not cancelled and the body file still exists. For example, code 13 yields the
            // sanitized stored body, while code 8 yields null.
            if (isNotRecoverableError(decryptionResultStream.getResultCode()) && !isCancelled() && isBodyFileValid()) {
                sanitizedBody = getSanitizedBody();
            }
        }
        return sanitizedBody;
    }

    private String getSanitizedBody() throws IOException {
        // The stream is closed in finally whether reading or sanitizing throws.
        FileInputStream inputStream = new FileInputStream(bodyFile);
        try {
            return HtmlSanitizer.sanitize(IOUtils.toString(inputStream));
        } finally {
            Io.closeQuietly(inputStream);
        }
    }

    private boolean isBodyFileValid() {
        return bodyFile != null && bodyFile.exists();
    }

    /**
     * Parses the decrypted stream as MIME, builds the display body and, once the plaintext has
     * passed the integrity check, stores every collected part. Returns null if cancelled.
     */
    protected String getBodyFromMimeMessage(
            final DecryptStreamResult decryptionResultStream) throws IOException, MessagingException {
        if (isCancelled()) {
            return null;
        }
        // Of the two lists passed to collectParts, only the parts gathered into toDecryptParts are
        // stored later; the other list is not kept.
        MimeMessage decryptedMimeMessage = new MimeMessage(decryptionResultStream.getResult());
        List<Part> toDecryptParts = new ArrayList<>();
        MimeUtility.collectParts(decryptedMimeMessage, new ArrayList<>(), toDecryptParts);

        String body;
        String contentType = decryptedMimeMessage.getContentTypeOfBodyForDisplaying();
        // A plain-text body is HTML-escaped and its line breaks become <br>, so markup characters
        // show as text; any other type is taken as HTML. In both branches, empty bodies skip the
        // sanitizer.
        if (contentType != null && contentType.contains("text/plain")) {
            body = escapeHtml(decryptedMimeMessage);
            if (!TextUtils.isEmpty(body)) {
                body = HtmlSanitizer.sanitize(body);
            }
        } else {
            body = decryptedMimeMessage.getBodyAsHtmlForDisplaying();
            if (!TextUtils.isEmpty(body)) {
                body = HtmlSanitizer.sanitize(body);
            }
        }
        // Parts are stored only once the whole plaintext has passed the integrity check.
        if (!decryptionResultStream.verifyIntegrity()) {
            return body;
        }
        // Stored parts get negative ids, starting at -1. The index drops for every part, skipped
        // ones included, so with three parts of which the second is skipped, ids -1 and -3 are
        // used.
        long index = -1L;
        int counter = 0;

        for (Part part : toDecryptParts) {
            if (storeDecryptedAttachments(index, part)) {
                counter++;
            }
            index--;
        }
        // The mail's attachment flag is set only when at least one part was stored.
        if (counter > 0) {
            attachmentProviderClient.updateAttachmentFlag(mailId, true);
        }
        return body;
    }

    private String escapeHtml(MimeMessage decryptedMimeMessage) {
        // CRLF is replaced before LF, so "a\r\nb" becomes "a<br>b" and not "a\r<br>b".
        return TextUtils
                .htmlEncode(decryptedMimeMessage.getBodyAsHtmlForDisplaying())
                .replace("\r\n", "<br>")
                .replace("\n", "<br>");
    }

    /**
     * Returns true only when the part was copied to a cache file and registered. A cancel or a
     * text/rfc822-headers part returns false. I/O and messaging errors propagate after both
     * streams are closed.
     */
    protected boolean storeDecryptedAttachments(long attachmentId , Part part
    )
            throws MessagingException, IOException {
        if (isCancelled()) {
            return false;
        }
        FileOutputStream streamOut = null;
        InputStream inputStream = null;
        try {
            Context context = ComponentProvider.getApplicationComponent().getApplicationContext();

            final String disposition = MimeUtility.unfoldAndDecode(part.getDisposition());
            String fileName = MimeUtility.getHeaderParameter(disposition, "filename");
            if (StringUtils.isEmpty(fileName)) {
                // A part whose disposition has no filename parameter gets the localized
                // untitled-attachment name.
                fileName = context.getString(R.string.untitled_attachment_name);
            }
            final String mimeType = part.getMimeType();

            //no further handling of rfc822-headers in pgp MIME allowed
            if (TEXT_RFC822_HEADER.equalsIgnoreCase(mimeType)) {
                return false;
            }

            // Each part gets its own temp file in the app cache directory; with a null suffix,
            // File.createTempFile uses ".tmp".
            final File destFileOutputFile = File.createTempFile(DecryptMailTaskFragment.SECURE_ATTACHMENT, null, context.getCacheDir());

            streamOut = new FileOutputStream(destFileOutputFile);

            inputStream = part.getBody().getInputStream();
            IOUtils.copy(inputStream, streamOut);

            // Registration runs after the copy has finished, so the length stored for the row is
            // that of the whole copied part.
            saveAttachmentInDatabase(
                    attachmentId, disposition, fileName, mimeType, destFileOutputFile);
        } finally {
            Io.closeQuietly(streamOut);
            Io.closeQuietly(inputStream);
        }

        return true;
    }

    protected void saveAttachmentInDatabase(
            final long attachmentId,
            final String disposition,
            final String fileName,
            final String mimeType,
            final File destFileOutputFile) {

        // The same file URI is stored in the new attachment row and again as its local path below.
        final Uri fileUri = Uri.fromFile(destFileOutputFile);
        final String fileUriString = fileUri.toString();

        final Uri addedAttachmentUri = attachmentProviderClient.addAttachment(
                fileUriString,
                "",
                mailId,
                fileName,
                mimeType,
                destFileOutputFile.length(),
                attachmentId,
                disposition,
                "",
                2,
                false,
                null,
                null);

        final long addedAttachmentId;
        if (addedAttachmentUri != null) {
            // The new row's id is parsed from the last path segment of the returned URI. With no
            // URI, the row is looked up by mail id and the negative part id instead.
            addedAttachmentId = Long.parseLong(addedAttachmentUri.getLastPathSegment());
        } else {
            addedAttachmentId = attachmentProviderClient.getAttachment(mailId, attachmentId);
        }

        attachmentProviderClient.updateAttachmentLocalPathURI(addedAttachmentId, 2, fileUri.toString());
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * Returns true for every code except 12 and 8. Only for codes where this is true does
     * handleDecryptedResult fall back to the stored body.
     */
    private boolean isNotRecoverableError(int resultCode) {
        return resultCode != 12 &&
                resultCode != 8;
    }

    /**
     * Contains the result of the decryption command.
     */
    public static class DecryptionResult {

        /**
         * Null when no decryption ran, for example when no mail row or body URI was found.
         */
        private final CryptoResult cryptoResult;
        private final String sanitizedBodyString;

        public DecryptionResult(
                final CryptoResult cryptoResult,
                final String sanitizedBodyString) {
            this.cryptoResult = cryptoResult;
            this.sanitizedBodyString = sanitizedBodyString;
        }

        public CryptoResult getCryptoResult() {
            return cryptoResult;
        }

        public String getSanitizedBodyString() {
            return sanitizedBodyString;
        }
    }
}
