package com.meltarix.portal.event;

/**
 * The public keys of an attachment went into the account's PGP key ring.
 */
public class PublicKeyAttachmentEvent {
    private final long attachmentId;
    private final int importedKeyCount;

    public PublicKeyAttachmentEvent(long attachmentId, int importedKeyCount) {
        this.attachmentId = attachmentId;
        this.importedKeyCount = importedKeyCount;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public int getImportedKeyCount() {
        return importedKeyCount;
    }
}
