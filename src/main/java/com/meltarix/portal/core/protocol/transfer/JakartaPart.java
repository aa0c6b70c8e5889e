/*
 * Adapts a Jakarta Mail part to the app's Part interface, turning Jakarta's checked exceptions
 * into the app's MessagingException. The wrapped part stays visible in the package, so MimeMessage
 * and MimeUtility can read the raw part.
 */
package com.meltarix.portal.core.protocol.transfer;

import com.meltarix.portal.core.exception.MessagingException;

import java.io.IOException;
import java.util.Locale;

/**
 * A part of a message parsed by Jakarta Mail.
 */
class JakartaPart implements Part {
    final jakarta.mail.Part part;

    JakartaPart(jakarta.mail.Part part) {
        this.part = part;
    }

    @Override
    public String getDisposition() throws MessagingException {
        try {
            String[] disposition = part.getHeader("Content-Disposition");
            // Only the first Content-Disposition value is used, with its parameters left in.
            return disposition != null && disposition.length > 0 ? disposition[0] : null;
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("no disposition", e);
        }
    }

    @Override
    public String getMimeType() throws MessagingException {
        try {
            String type = part.getContentType();
            // A part without a content type counts as text/plain; "Text/HTML; charset=UTF-8"
            // becomes "text/html".
            return type == null ? "text/plain" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("no content type", e);
        }
    }

    @Override
    public Body getBody() {
        // The stream is opened only when the body is read, so read errors surface there and not
        // here.
        return () -> {
            try {
                return part.getInputStream();
            } catch (jakarta.mail.MessagingException | IOException e) {
                throw new MessagingException("content not readable", e);
            }
        };
    }
}
