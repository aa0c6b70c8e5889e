package com.meltarix.portal.event;

/**
 * Posted sticky when a folder listing of an account ended, whether it succeeded or not.
 */
public class ListFoldersCompletedEvent {
    private final long accountId;
    private final boolean success;

    public ListFoldersCompletedEvent(long accountId, boolean success) {
        this.accountId = accountId;
        this.success = success;
    }

    public long getAccountId() {
        return accountId;
    }

    public boolean isSuccess() {
        return success;
    }
}
