/*
 * Runs the persistent upload queue for one account in an IntentService. startAsyncUpload writes
 * one queue row per source on the given executor and only then starts the service, so the rows
 * exist when onHandleIntent reads them. onHandleIntent goes to the foreground, then keeps taking
 * the oldest queued upload and handing it to an UploadItem, which moves the row out of QUEUED. The
 * loop ends when no row is left or an item ends with the storage-full error.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.meltarix.portal.android.onlinestorage.FileNotificationManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.service.ServiceStarter;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.Source;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;

import java.io.File;
import java.util.List;

/**
 * Uploads the queued files of an account one after another, in the foreground. A full cloud
 * storage stops the run: the rest waits in the queue.
 */
public class BulkUploadService extends IntentService {

    /**
     * Carries the AccountId as a Parcelable, which onHandleIntent reads back with
     * getParcelableExtra.
     */
    static final String EXTRA_ACCOUNT_ID = "extra_account_id";

    public BulkUploadService() {
        super("BulkUploadService");
    }

    /**
     * Queues the sources for the target folder (or the auto backup's, for resourceName
     * "autobackup") off the caller's thread, then starts the service on them.
     */
    public static void startAsyncUpload(CancellableExecutor executor, Context context, String resourceName, List<Source> sources,
            boolean isForeground, AccountId accountId) {
        // Looked up on the caller's thread; only the inserts and the service start run on the
        // executor.
        TransferQueueHelper queue = ComponentProvider.getApplicationComponent().getTransferQueueHelper();
        executor.execute(() -> {
            for (Source source : sources) {
                String path = source.getUri().getPath();
                // Name and size come from the Uri path read as a file. A Uri without a path gives
                // a null name and size -1, and a path that is not an existing file gives length 0
                // from File.length.
                File file = path != null ? new File(path) : null;
                queue.enqueueUpload(accountId, resourceName, source.getUri(), file != null ? file.getName() : null,
                        file != null ? file.length() : -1);
            }
            Intent intent = new Intent(context, BulkUploadService.class).putExtra(EXTRA_ACCOUNT_ID, accountId);
            if (isForeground) {
                // ServiceStarter is used when the caller asks for the service to start in the
                // foreground.
                ServiceStarter.startServiceAsForeground(context, intent);
            } else {
                context.startService(intent);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Goes to the foreground before any upload, so the notification stays up for the whole
        // run.
        startForeground();
        AccountId accountId = intent.getParcelableExtra(EXTRA_ACCOUNT_ID);
        TransferQueueHelper queue = ComponentProvider.getApplicationComponent().getTransferQueueHelper();
        // Ends because each upload moves its row to CANCELLED, or to PROCESSING and then FINISHED
        // or FAILED, so nextQueuedUpload returns the next row. The intent's account limits the run
        // to that account's rows.
        for (TransferQueueHelper.QueuedUpload item; (item = queue.nextQueuedUpload(accountId)) != null; ) {
            // Only storage-full ends the run early. Other failures are recorded on their row, and
            // the loop takes the next item.
            if (new UploadItem(item).upload() == ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE) {
                break;
            }
        }
        // true also removes the foreground notification.
        stopForeground(true);
    }

    private void startForeground() {
        Notification notification = new FileNotificationManager(this).buildBackgroundInfoNotification(
                getString(R.string.cloud_background_upload_service_notification_title),
                getString(R.string.cloud_background_upload_service_notification_text));
        // From Android Q on, the three-argument startForeground declares the data-sync service
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1340, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1340, notification);
        }
    }
}
