package com.meltarix.portal.android.mail.types;

/**
 * The upload state of a local mail (column sync_state, by ordinal).
 */
public enum MailSyncState {
    NOT_SYNCED,
    SYNCED,
    MESSAGE_TOO_BIG
}
