package com.meltarix.portal.core.protocol.transfer;

import com.meltarix.portal.core.exception.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Session;
import jakarta.mail.internet.ContentType;

/**
 * A MIME message read from its text. What it displays is its first HTML text part, else its first
 * plain text part.
 */
public class MimeMessage extends JakartaPart {

    public MimeMessage(InputStream in) throws MessagingException {
        super(parse(in));
    }

    private static jakarta.mail.internet.MimeMessage parse(InputStream in) throws MessagingException {
        try {
            // no Session: it would load the mail transport providers, which reading a message needs none of
            return new jakarta.mail.internet.MimeMessage((Session) null, in);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("no MIME message", e);
        }
    }

    /**
     * The content type of the displayed part, null when the message has no text part.
     */
    public String getContentTypeOfBodyForDisplaying() throws MessagingException {
        Part text = displayedPart();
        return text != null ? text.getMimeType() : null;
    }

    /**
     * The displayed part's text, empty when there is none; plain text is left for the caller to
     * escape. A text that cannot be read fails unchecked, as a broken message does not display.
     */
    public String getBodyAsHtmlForDisplaying() {
        try {
            Part text = displayedPart();
            if (text == null) {
                return "";
            }
            String charset = new ContentType(((JakartaPart) text).part.getContentType()).getParameter("charset");
            try (InputStream in = text.getBody().getInputStream()) {
                return new String(in.readAllBytes(), charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8);
            }
        } catch (MessagingException | jakarta.mail.MessagingException | IOException | IllegalArgumentException e) {
            throw new IllegalStateException("text not readable", e);
        }
    }

    private Part displayedPart() throws MessagingException {
        List<Part> viewables = new ArrayList<>();
        MimeUtility.collectParts(this, viewables, new ArrayList<>());
        Part plain = null;
        for (Part part : viewables) {
            if (part.getMimeType().equals("text/html")) {
                return part;
            }
            if (plain == null && part.getMimeType().equals("text/plain")) {
                plain = part;
            }
        }
        return plain;
    }
}
