package com.meltarix.portal.android.onlinestorage.module.cloudcore.file;

/**
 * The content hash of a file (CDash): a SHA-1 over the SHA-1s of its chunks, in hex, with the
 * file's length.
 */
public final class CDashResult {

    private final String cDash;
    private final long length;

    CDashResult(String cDash, long length) {
        this.cDash = cDash;
        this.length = length;
    }

    public String getCDash() {
        return cDash;
    }

    public long getLength() {
        return length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CDashResult && ((CDashResult) o).cDash.equals(cDash) && ((CDashResult) o).length == length;
    }

    @Override
    public int hashCode() {
        return cDash.hashCode();
    }

    @Override
    public String toString() {
        return cDash + "/" + length;
    }
}
