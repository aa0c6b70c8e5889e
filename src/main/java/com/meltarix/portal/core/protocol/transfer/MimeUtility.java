package com.meltarix.portal.core.protocol.transfer;

import android.webkit.MimeTypeMap;

import com.meltarix.portal.core.exception.MessagingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import jakarta.mail.Multipart;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.ParseException;
import jakarta.mail.util.ByteArrayDataSource;

/**
 * MIME helpers over Jakarta Mail.
 */
public final class MimeUtility {
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private MimeUtility() {
    }

    /**
     * The type Android knows for the file name's extension, application/octet-stream otherwise.
     */
    public static String getMimeTypeByExtension(String fileName) {
        int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
        String type = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT)) : null;
        return type != null ? type : DEFAULT_MIME_TYPE;
    }

    /**
     * Walks the part's tree: text parts that are not attachments are viewables, every other leaf
     * an attachment.
     */
    public static void collectParts(Part part, List<Part> viewables, List<Part> attachments) throws MessagingException {
        jakarta.mail.Part raw = ((JakartaPart) part).part;
        try {
            // parsed from the part's stream: getContent() would ask the activation framework's
            // handlers, which are not to be relied on for every class loader (Robolectric's)
            if (raw.isMimeType("multipart/*")) {
                Multipart multipart = new MimeMultipart(new ByteArrayDataSource(raw.getInputStream(), raw.getContentType()));
                for (int i = 0; i < multipart.getCount(); i++) {
                    collectParts(new JakartaPart(multipart.getBodyPart(i)), viewables, attachments);
                }
            } else if (part.getMimeType().startsWith("text/") && !jakarta.mail.Part.ATTACHMENT.equalsIgnoreCase(raw.getDisposition())) {
                viewables.add(part);
            } else {
                attachments.add(part);
            }
        } catch (jakarta.mail.MessagingException | IOException e) {
            throw new MessagingException("parts not readable", e);
        }
    }

    /**
     * The header value on one line with its encoded words (RFC 2047) decoded; null stays null.
     */
    public static String unfoldAndDecode(String header) {
        if (header == null) {
            return null;
        }
        String unfolded = header.replaceAll("\r?\n", "");
        try {
            return jakarta.mail.internet.MimeUtility.decodeText(unfolded);
        } catch (UnsupportedEncodingException e) {
            return unfolded;
        }
    }

    /**
     * A parameter of a header value such as a Content-Disposition ("filename"), null without it.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        try {
            return new ContentDisposition(header).getParameter(name);
        } catch (ParseException e) {
            return null;
        }
    }
}
