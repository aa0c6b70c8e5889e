/*
 * Turns a selection of cloud resources into Android DownloadManager requests, and pushes picked
 * local files into a folder of another user's share. Each public method copies or captures its
 * input and then runs the network work in an RxJava Completable on the io scheduler, so the caller
 * returns at once. Success only logs; any error is posted on the default EventBus as a
 * SmartDriveException, and other throwables are wrapped as UNKNOWN. Downloads from the own account
 * go through enqueue, which asks the selected account's REST client for current metadata per file.
 * Share downloads and uploads go through an ExternalShareCommunicator built from the account
 * manager, passing the share's owner id, hash and PIN on each call.
 */
package com.meltarix.portal.android.onlinestorage.transfer;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;

import org.greenrobot.eventbus.EventBus;

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContext;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Hands files of the selected account to Android's download manager, which saves them in the
 * public Downloads folder. The download URLs are fetched first, off the caller's thread, as they
 * are valid only for a while.
 */
public class TransferHelper {

    /**
     * Used for the DownloadManager system service and the content resolver, and read inside the
     * lambdas that run on io threads.
     */
    private final Context context;
    /**
     * Supplies the selected account for own downloads and is handed to each
     * ExternalShareCommunicator.
     */
    private final OnlineStorageAccountManager accountManager;

    public TransferHelper(Context context, OnlineStorageAccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    /**
     * Copies the set up front so later changes by the caller do not reach the background run. The
     * count logged on success is the number of resources handed in, containers included, not the
     * number enqueued.
     */
    public void startDownload(Set<Resource> resources) {
        ArrayList<Resource> files = new ArrayList<>(resources);
        // fromAction runs enqueue once per subscription, and subscribeOn moves it off the caller's
        // thread because enqueue calls the REST client synchronously for every file.
        Completable.fromAction(() -> enqueue(files))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Timber.d("%d downloads queued", files.size()), error -> {
                    Timber.w(error, "Download not started");
                    // Errors reach the UI only through EventBus. A SmartDriveException is posted
                    // as it is so its ErrorType survives; anything else becomes UNKNOWN with the
                    // original message.
                    EventBus.getDefault().post(error instanceof SmartDriveException ? error
                            : new SmartDriveException(ErrorType.UNKNOWN, error.getMessage()));
                });
    }

    /**
     * Throws on the first problem, so files after a file without a URL are not enqueued. Those
     * before it are already handed to the download manager, and the code does not remove them.
     */
    private void enqueue(ArrayList<Resource> files) throws SmartDriveException {
        OnlineStorageAccount account = accountManager.getSelectedAccount();
        // Without a selected account there is no REST client to ask; the subscriber reports this
        // as bad credentials.
        if (account == null) {
            throw new SmartDriveException(ErrorType.GENERAL_BAD_CREDENTIALS, "No account to download from");
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (Resource file : files) {
            // Folders are skipped silently; nothing here expands a folder into its files.
            if (file.isContainer()) {
                continue;
            }
            // Fetches current metadata for the file by parent and resource id, so the URL used is
            // the server's latest rather than the one held on the Resource.
            ResponseInfo info = account.getRestFsClient().performResourceSync(file.getParentResourceId(), file.getResourceId(), null);
            // Falls back to the Resource's own URI only when the reply or its meta is missing; for
            // example, info == null gives file.getDownloadUri(). A meta whose downloadURI is null
            // does not fall back and leads to the exception below.
            String url = info != null && info.meta != null ? info.meta.downloadURI : file.getDownloadUri();
            if (url == null) {
                throw new SmartDriveException(ErrorType.GENERAL_DATA_INCONSISTENT, "No download URL for " + file.getResourceId());
            }
            // VISIBLE_NOTIFY_COMPLETED keeps the system notification while the download runs and
            // after it completes. The file is saved under its display name in the public Downloads
            // folder.
            downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url))
                    .setTitle(file.getName())
                    .setMimeType(file.getMimeType())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName()));
        }
    }

    /**
     * Hands the files of another user's share to the download manager, their URLs asked of the
     * share with its PIN.
     */
    public void startDownloadOfExternalResource(Set<Resource> resources, ExternalShareContextWithPin share) {
        // A new communicator is built per call on the caller's thread; only the network calls
        // inside the Completable run on io.
        ExternalShareCommunicator communicator = new ExternalShareCommunicator(accountManager);
        // This local shadows the context field, which is why the lambda reads this.context for the
        // system service.
        ExternalShareContext context = share.getExternalShareContext();
        ArrayList<Resource> files = new ArrayList<>(resources);
        Completable.fromAction(() -> {
            DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            for (Resource file : files) {
                // Containers get null info, so they fail the check below and are skipped. Each
                // file costs one getShareDetails call carrying the PIN.
                ResponseInfo info = file.isContainer() ? null
                        : communicator.getShareDetails(context.getOwnerId(), context.getShareHash(), file.getResourceId(), share.getPin());
                // Unlike enqueue, a file with no URL is skipped quietly instead of failing the
                // whole run, so the remaining files are still queued.
                if (info != null && info.meta != null && info.meta.downloadURI != null) {
                    downloadManager.enqueue(new DownloadManager.Request(Uri.parse(info.meta.downloadURI))
                            .setTitle(file.getName())
                            .setMimeType(file.getMimeType())
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName()));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> Timber.d("%d shared downloads queued", files.size()),
                error -> EventBus.getDefault().post(error instanceof SmartDriveException ? error
                        : new SmartDriveException(ErrorType.UNKNOWN, error.getMessage())));
    }

    /**
     * Uploads picked files into a folder of another user's writable share, then tells the share's
     * screen to reload the folder.
     */
    public void startManualUploadIntoSharedFolder(List<Source> sources, String folderId, ExternalShareContextWithPin share) {
        // Uploads run one file after another on the io thread. An exception on any file ends the
        // loop, so later sources are not sent and the altered-share event is not posted.
        ExternalShareCommunicator communicator = new ExternalShareCommunicator(accountManager);
        ExternalShareContext shareContext = share.getExternalShareContext();
        Completable.fromAction(() -> {
            for (Source source : sources) {
                // The name sent to the share is looked up through the content resolver for the
                // source Uri.
                String name = ResourceHelper.getDisplayNameByUri(context.getContentResolver(), source.getUri());
                // The stream is closed by try-with-resources even when uploadFile throws. readAll
                // loads the whole file into memory before the upload call, so memory use grows
                // with file size.
                try (InputStream input = context.getContentResolver().openInputStream(source.getUri())) {
                    communicator.uploadFile(shareContext.getOwnerId(), shareContext.getShareHash(), folderId, name, readAll(input),
                            share.getPin());
                }
            }
            // Posted only after every source was uploaded. It goes on the app component's share
            // event bus, not the default EventBus, and carries the folder id.
            ComponentProvider.getApplicationComponent().getExternalShareAlteredEventBus().post(new ExternalShareAlteredEventBus.Event(
                    ExternalShareAlteredEventBus.EventType.FILE_UPLOADED, folderId));
        }).subscribeOn(Schedulers.io()).subscribe(() -> Timber.d("%d files uploaded into a share", sources.size()),
                error -> EventBus.getDefault().post(error instanceof SmartDriveException ? error
                        : new SmartDriveException(ErrorType.UNKNOWN, error.getMessage())));
    }

    /**
     * ByteArrayOutputStream grows as needed while the stream is read in 8192-byte steps; for
     * example, a 20,000-byte stream takes reads of 8192, 8192 and 3616 bytes.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = input.read(buffer)) > 0; ) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }
}
