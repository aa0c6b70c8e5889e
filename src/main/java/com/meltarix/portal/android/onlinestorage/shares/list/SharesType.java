package com.meltarix.portal.android.onlinestorage.shares.list;

/**
 * The sections of a shares list: shares still open and shares past their expiry.
 */
public enum SharesType {
    ACTIVE,
    EXPIRED
}
