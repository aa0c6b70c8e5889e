package com.meltarix.portal.core.restmail;

/**
 * The mailbox's storage as the mail server counts it, in bytes.
 */
public class MailAccountQuota {
    private final long usedBytes;
    private final long maxBytes;
    private final long maxMailSizeBytes;

    public MailAccountQuota(long usedBytes, long maxBytes, long maxMailSizeBytes) {
        this.usedBytes = usedBytes;
        this.maxBytes = maxBytes;
        this.maxMailSizeBytes = maxMailSizeBytes;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public long getFreeSpace() {
        return Math.max(0, maxBytes - usedBytes);
    }

    /**
     * The largest mail the server takes.
     */
    public long getMaxMailSizeBytes() {
        return maxMailSizeBytes;
    }
}
