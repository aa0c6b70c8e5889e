package com.meltarix.portal.android.mail.compose.helper;

import javax.inject.Inject;

/**
 * The files the compose screen attaches.
 */
public class FileWrapper {

    @Inject
    public FileWrapper() {
    }
}
