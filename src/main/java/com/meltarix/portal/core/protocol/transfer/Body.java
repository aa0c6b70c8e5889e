package com.meltarix.portal.core.protocol.transfer;

import com.meltarix.portal.core.exception.MessagingException;

import java.io.InputStream;

/**
 * The content of a MIME part, transfer encoding removed.
 */
public interface Body {

    InputStream getInputStream() throws MessagingException;
}
