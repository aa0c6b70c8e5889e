package com.meltarix.portal.core.protocol.transfer;

import com.meltarix.portal.core.exception.MessagingException;

/**
 * One part of a MIME message, or the message itself.
 */
public interface Part {

    /**
     * The raw Content-Disposition header, null without one.
     */
    String getDisposition() throws MessagingException;

    /**
     * The content type without its parameters, lower case.
     */
    String getMimeType() throws MessagingException;

    Body getBody() throws MessagingException;
}
