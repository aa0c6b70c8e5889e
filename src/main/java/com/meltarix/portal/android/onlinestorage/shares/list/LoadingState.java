package com.meltarix.portal.android.onlinestorage.shares.list;

/**
 * How far a shares list got: its stored rows, then the server's answer.
 */
public enum LoadingState {
    DB_DONE,
    DB_ERROR,
    NETWORK_LOADING,
    NETWORK_DONE,
    NETWORK_ERROR
}
