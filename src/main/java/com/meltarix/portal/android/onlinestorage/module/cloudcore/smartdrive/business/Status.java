package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business;

/**
 * The state of a queued transfer as its row shows it.
 */
public enum Status {
    PROCESSING, PAUSED, FAILED
}
