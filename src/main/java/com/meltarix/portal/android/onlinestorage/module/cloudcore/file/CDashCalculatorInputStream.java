/*
 * Hashes every byte read through the wrapped stream, so a file is hashed while it is copied. Each
 * read passes its bytes to add, which digests each full chunk and feeds that digest into a second
 * SHA-1. After the stream is read to its end, finalizeCalculation closes the last partial chunk
 * and stores the hex result with the byte count. getCDashResult works only after that.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.file;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the CDash of what is read through it, so a file is hashed while it is copied: a SHA-1
 * per chunk of chunkSize bytes, then a SHA-1 over the chunk hashes.
 */
public class CDashCalculatorInputStream extends FilterInputStream {

    private final int chunkSize;
    private final MessageDigest chunk;
    private final MessageDigest chunks;
    /**
     * Bytes already in the current chunk; between calls it stays below chunkSize.
     */
    private long inChunk;
    private long length;
    private CDashResult result;

    public CDashCalculatorInputStream(InputStream in, int chunkSize) throws NoSuchAlgorithmException {
        super(in);
        this.chunkSize = chunkSize;
        this.chunk = MessageDigest.getInstance("SHA-1");
        this.chunks = MessageDigest.getInstance("SHA-1");
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            add(new byte[]{(byte) b}, 0, 1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int read = super.read(buffer, offset, count);
        if (read > 0) {
            add(buffer, offset, read);
        }
        return read;
    }

    private void add(byte[] buffer, int offset, int count) {
        while (count > 0) {
            // Takes only what still fits in the current chunk: with chunkSize 4, inChunk 3 and
            // count 5, part is 1 and closes the chunk, then the next 4 bytes fill and close
            // another.
            int part = (int) Math.min(count, chunkSize - inChunk);
            chunk.update(buffer, offset, part);
            inChunk += part;
            length += part;
            offset += part;
            count -= part;
            if (inChunk == chunkSize) {
                chunks.update(chunk.digest());
                inChunk = 0;
            }
        }
    }

    @Override
    public boolean markSupported() {
        // A reset would feed replayed bytes into the digests a second time.
        return false;
    }

    public void finalizeCalculation() {
        // An empty stream still hashes one empty chunk. A stream that ends exactly on a chunk
        // boundary adds no extra empty chunk.
        if (inChunk > 0 || length == 0) {
            chunks.update(chunk.digest());
            inChunk = 0;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : chunks.digest()) {
            hex.append(String.format("%02x", b));
        }
        result = new CDashResult(hex.toString(), length);
    }

    public CDashResult getCDashResult() {
        if (result == null) {
            throw new IllegalStateException("finalizeCalculation first");
        }
        return result;
    }
}
