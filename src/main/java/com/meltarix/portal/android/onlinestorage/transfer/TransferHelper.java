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

import java.util.ArrayList;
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

    private final Context context;
    private final OnlineStorageAccountManager accountManager;

    public TransferHelper(Context context, OnlineStorageAccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    public void startDownload(Set<Resource> resources) {
        ArrayList<Resource> files = new ArrayList<>(resources);
        Completable.fromAction(() -> enqueue(files))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Timber.d("%d downloads queued", files.size()), error -> {
                    Timber.w(error, "Download not started");
                    EventBus.getDefault().post(error instanceof SmartDriveException ? error
                            : new SmartDriveException(ErrorType.UNKNOWN, error.getMessage()));
                });
    }

    private void enqueue(ArrayList<Resource> files) throws SmartDriveException {
        OnlineStorageAccount account = accountManager.getSelectedAccount();
        if (account == null) {
            throw new SmartDriveException(ErrorType.GENERAL_BAD_CREDENTIALS, "No account to download from");
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (Resource file : files) {
            if (file.isContainer()) {
                continue;
            }
            ResponseInfo info = account.getRestFsClient().performResourceSync(file.getParentResourceId(), file.getResourceId(), null);
            String url = info != null && info.meta != null ? info.meta.downloadURI : file.getDownloadUri();
            if (url == null) {
                throw new SmartDriveException(ErrorType.GENERAL_DATA_INCONSISTENT, "No download URL for " + file.getResourceId());
            }
            downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url))
                    .setTitle(file.getName())
                    .setMimeType(file.getMimeType())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName()));
        }
    }
}
