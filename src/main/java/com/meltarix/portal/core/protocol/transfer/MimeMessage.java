package com.meltarix.portal.core.protocol.transfer;

import com.meltarix.portal.core.exception.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Session;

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
            return new jakarta.mail.internet.MimeMessage(Session.getInstance(new Properties()), in);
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
            Object content = text != null ? ((JakartaPart) text).part.getContent() : null;
            return content instanceof String ? (String) content : "";
        } catch (MessagingException | jakarta.mail.MessagingException | IOException e) {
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
