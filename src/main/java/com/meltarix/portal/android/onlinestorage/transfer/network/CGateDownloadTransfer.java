/*
 * Streams one HTTP GET through a shared OkHttp client into a local file and reports start,
 * percentage steps and finish to every SmartDriveNotifications listener. download checks the
 * response and picks a length for the percentages. It then lets copy write the body in 64 KiB
 * reads, polling the TransferCanceller before each write, and returns the server's ETag or the
 * caller's. A failing status becomes a SmartDriveException typed from the response code, and an
 * IOException becomes a connection error. copy deletes the target on any failure, and download
 * does so again for IOExceptions.
 */
package com.meltarix.portal.android.onlinestorage.transfer.network;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.SmartDriveNotifications;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Downloads a file from its download (CGate) URL, which carries its own authorisation, into a
 * target file, telling the listeners its progress.
 */
public class CGateDownloadTransfer {

    /**
     * One static client is shared by every instance, so connections and threads are pooled across
     * downloads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final int CHUNK = 64 * 1024;

    private final String url;

    public CGateDownloadTransfer(String url) {
        this.url = url;
    }

    /**
     * Returns the downloaded file's ETag (the given one when the server has no other). A cancel or
     * a failure leaves no partial file behind.
     */
    public String download(String resourceId, String name, String eTag, long size, File target,
            List<SmartDriveNotifications> notifications, String notificationId, TransferCanceller canceller)
            throws SmartDriveException {
        Request request = new Request.Builder().url(url).get().build();
        // execute blocks the calling thread; try-with-resources closes the response and its body
        // on every path.
        try (Response response = CLIENT.newCall(request).execute()) {
            // This SmartDriveException is not an IOException, so the catch below does not see it;
            // no target file has been opened yet.
            if (!response.isSuccessful() || response.body() == null) {
                throw new SmartDriveException(ErrorType.fromResponse(response.code(), null), "Download of " + resourceId + ": " + response.code());
            }
            // Prefers the server's Content-Length and falls back to the caller's size when it is
            // unknown (-1). For example, no header and a size of 5,000,000 give a length of
            // 5,000,000.
            long length = response.body().contentLength() >= 0 ? response.body().contentLength() : size;
            for (SmartDriveNotifications listener : notifications) {
                listener.notifyDownloadStarted(notificationId, name, length);
            }
            copy(response.body().byteStream(), target, length, name, notifications, notificationId, canceller);
            // Read only after the body has been fully copied.
            String returned = response.header("ETag");
            for (SmartDriveNotifications listener : notifications) {
                // Reports the bytes actually on disk, not the expected length.
                listener.notifyDownloadFinished(notificationId, name, target.length());
            }
            return returned != null ? returned : eTag;
        } catch (IOException e) {
            // Covers IOExceptions from the call itself and those rethrown by copy. For the latter,
            // copy has already deleted the file, so this attempt finds none. Cancellations thrown
            // by copy pass through without this handler.
            deletePartial(target);
            throw new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, e);
        }
    }

    private static void copy(InputStream in, File target, long length, String name, List<SmartDriveNotifications> notifications,
            String notificationId, TransferCanceller canceller) throws IOException, SmartDriveException {
        byte[] buffer = new byte[CHUNK];
        long done = 0;
        // -2 differs from every value percent can take (-1, or 0 and up), so the first chunk
        // always notifies.
        int lastPercent = -2;
        try (OutputStream out = new FileOutputStream(target)) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                // Checked after each read and before the write, so a cancel takes effect within
                // one chunk and the last read is dropped.
                if (canceller.isCancelled()) {
                    throw new SmartDriveException(ErrorType.TRANSFER_CANCELED_BY_USER, "Download of " + name + " cancelled");
                }
                out.write(buffer, 0, read);
                done += read;
                // Integer percentage; for example, 196,608 of 1,000,000 bytes gives 19. A length
                // of 0 or less gives -1 for every chunk, so only the first chunk notifies.
                int percent = length > 0 ? (int) (done * 100 / length) : -1;
                // Listeners hear one update per change of the whole percent rather than one per
                // chunk.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    for (SmartDriveNotifications listener : notifications) {
                        listener.notifyDownloadProgress(notificationId, name, percent, length);
                    }
                }
            }
        } catch (SmartDriveException | IOException e) {
            // try-with-resources closes the output stream before this handler runs, so the delete
            // works on a closed file.
            deletePartial(target);
            throw e;
        }
    }

    private static void deletePartial(File target) {
        // A failed delete is only logged; the caller still gets the original exception.
        if (target.exists() && !target.delete()) {
            Timber.w("Could not delete partial download %s", target);
        }
    }
}
