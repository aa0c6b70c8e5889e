/*
 * Downloads one resource per intent into a per-account cache file, running as a foreground
 * IntentService. startAsyncDownload picks the cache file, adds a row to the transfer queue and
 * starts the service. onHandleIntent then skips rows that are already cancelled, gets a download
 * URL from either the account's RestFS client or the external-share endpoint, and streams the file
 * with CGateDownloadTransfer. Progress goes to every listener in notifications. One static
 * TransferCanceller is shared by all downloads: it is reset before each transfer and is cancelled
 * by the queue row, by stopAsyncDownload and by onDestroy.
 */
package com.meltarix.portal.android.onlinestorage.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.FileNotificationManager;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util.SmartDriveFileUtils;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.EventBusNotifications;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.SmartDriveNotifications;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ThumbnailUtils;
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContext;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextProvider;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.transfer.network.CGateDownloadTransfer;
import com.meltarix.portal.android.onlinestorage.transfer.network.TransferCanceller;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DownloadService extends IntentService {

    /**
     * Every download of this service reports its progress and errors under this one id, the string
     * "2147483647", rather than under the resource id.
     */
    public static final String UNIQUE_ID_OF_DOWNLOAD_SERVICE_PROGRESS = String.valueOf(Integer.MAX_VALUE);
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Static so that stopAsyncDownload, which has no instance, can reach the running transfer.
     * Because it is shared, a cancel hits whichever download is in progress at that moment.
     */
    private static final TransferCanceller transferCanceller = new TransferCanceller();
    /**
     * Listeners passed to every transfer and to notifyDownloadError. From construction on it holds
     * eventBusNotifications, and while a download runs it also holds that download's
     * QueueNotifications.
     */
    private final ArrayList<SmartDriveNotifications> notifications = new ArrayList<>();

    /* Module Integrator: Inject singletons here */

    @Inject
    TransferQueueHelper transferQueueHelper;

    @Inject
    EventBusNotifications eventBusNotifications;

    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;

    @Inject
    FileNotificationManager fileNotificationManager;

    @Inject
    ExternalShareCommunicator externalShareCommunicator;

    @Inject
    ExternalShareContextProvider externalShareContextLookup;

    public DownloadService() {
        super("DownloadService");
        // Injection must come before the next line, because eventBusNotifications stays null until
        // the component fills the @Inject fields.
        ComponentProvider.getApplicationComponent().inject(this);
        notifications.add(eventBusNotifications);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs before the extras are read and before the early return for cancelled rows, so the
        // service is in the foreground for every intent it handles.
        startForeground();

        AccountId accountId = intent.getParcelableExtra("extra_account_id");
        String parentResourceKey = intent.getStringExtra("extra_parent_resource_key");
        Resource selectableItemToDownload = intent.getParcelableExtra("extra_selectable_item");
        File targetFile = (File) intent.getSerializableExtra("extra_target_file");
        boolean useThumbnail = intent.getBooleanExtra("extra_use_thumbnail", false);
        // Falls back to -1 when the intent carries no queue id; that value is passed unchanged to
        // every TransferQueueHelper call below.
        long queueId = intent.getLongExtra("extra_queue_id", -1);

        // A download cancelled in the download queue before its turn is not started.
        if (transferQueueHelper.isCancelled(queueId)) {
            return;
        }
        // The row listener is added only for this download and removed after it, so a later
        // intent's download never updates this row.
        QueueNotifications queueNotifications = new QueueNotifications(queueId);
        notifications.add(queueNotifications);
        downloadData(accountId, parentResourceKey, selectableItemToDownload, targetFile, useThumbnail, queueId);
        notifications.remove(queueNotifications);
    }

    /**
     * Keeps the download's row of the download queue up to date; a cancel there stops the transfer.
     */
    private class QueueNotifications implements SmartDriveNotifications {

        private final long queueId;

        QueueNotifications(long queueId) {
            this.queueId = queueId;
        }

        @Override
        public void notifyDownloadStarted(String id, String name, long size) {
            // Marks the row as processing, with no error type, when the transfer reports its
            // start.
            transferQueueHelper.setStatus(queueId, TransferQueueHelper.STATUS_PROCESSING, null);
        }

        @Override
        public void notifyDownloadProgress(String id, String name, int percent, long size) {
            // A cancel made in the queue takes effect here: once the percent is stored, a row that
            // is now cancelled triggers the shared canceller. The cancel is therefore only noticed
            // when the next progress callback arrives.
            transferQueueHelper.setProgress(queueId, percent);
            if (transferQueueHelper.isCancelled(queueId)) {
                transferCanceller.cancel();
            }
        }

        @Override
        public void notifyDownloadFinished(String id, String name, long size) {
            transferQueueHelper.setStatus(queueId, TransferQueueHelper.STATUS_FINISHED, null);
        }

        @Override
        public void notifyDownloadError(String id, String name) {
            // downloadData records the failure with its error type
        }

        @Override
        public void notifyUploadFinished(String id, String name, String resourceId) {
            // this service only downloads
        }
    }

    /**
     * Shows the background info notification under foreground id 1339. From Android Q on, the data
     * sync type is also passed, through the three-argument startForeground that exists only from
     * that API level.
     */
    private void startForeground() {
        String title = getString(R.string.cloud_background_download_service_notification_title);
        String text = getString(R.string.cloud_background_download_service_notification_text);

        Notification notification = fileNotificationManager.buildBackgroundInfoNotification(title, text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
            startForeground(1339, notification, foregroundServiceType);
        } else {
            startForeground(1339, notification);
        }
    }

    /**
     * Resolves the download URL, downloads into targetFile, and on success stores the returned
     * ETag as the synced state. Every SmartDriveException from the URL lookup or the transfer ends
     * in the catch below, which sets the queue row's final status for the failure cases.
     */
    private void downloadData(AccountId accountId, String parentResourceKey,
            Resource selectableItemToDownload, File targetFile, boolean useThumbnail, long queueId) {
        String resourceId = selectableItemToDownload.getResourceId();
        String resourceName = selectableItemToDownload.getName();
        String eTag = selectableItemToDownload.getETag();
        long size = selectableItemToDownload.getSize();
        String downloadUrl;

        try {
            // Resources of the user's own account get their URL from a resource sync on the
            // account's RestFS client. External-share resources ask the share endpoint, using the
            // share's context and PIN.
            if (!externalShareContextLookup.isResourceExternal(selectableItemToDownload)) {
                OnlineStorageAccount onlineStorageAccount = onlineStorageAccountManager.getAccount(accountId);
                RestFSClient restFsClient = onlineStorageAccount.getRestFsClient();
                downloadUrl = requestDownloadUrlSync(parentResourceKey, selectableItemToDownload, useThumbnail,
                        restFsClient);
            } else {
                ExternalShareContextWithPin share = externalShareContextLookup.getExternalResourceShareContextAndPin(
                        selectableItemToDownload);
                downloadUrl = requestDownloadUrlSync(selectableItemToDownload, useThumbnail,
                        share.getExternalShareContext(), share.getPin());
            }

            // A null target file is not downloaded. Instead, a crash breadcrumb with the resource
            // id, thumbnail flag and size is recorded, and an UNKNOWN error is posted on the event
            // bus.
            if (targetFile == null) {
                GenericBreadcrumb breadcrumb = new GenericBreadcrumb("trying to download file to null " + resourceId
                        + " " + useThumbnail + " " + size, "transfer");
                CrashInfo.addBreadcrumb(breadcrumb);

                EventBus.getDefault().post(new SmartDriveException(ErrorType.UNKNOWN, "target file is null "));
            } else {
                targetFile.setReadable(true);

                // The same static canceller may have been cancelled by an earlier download, by
                // stopAsyncDownload or by onDestroy, so it is reset right before each transfer.
                transferCanceller.reset();

                CGateDownloadTransfer transferDownload = new CGateDownloadTransfer(downloadUrl);
                String returnETag = transferDownload.download(resourceId, resourceName, eTag,
                        size, targetFile, notifications, UNIQUE_ID_OF_DOWNLOAD_SERVICE_PROGRESS,
                        transferCanceller);

                // A null ETag from the transfer leaves the resource's sync status untouched.
                // Otherwise the new ETag is stored for this resource and account through the
                // content resolver.
                if (returnETag != null) {
                    ContentResolver resolver = getContentResolver();

                    ResourceHelper.markResourceSyncedStatus(resolver, resourceId, returnETag, accountId);
                }

                // In debug builds only, logs whether the result is a file, whether it is readable,
                // and its length.
                if (HostBuildConfig.isDebug()) {
                    boolean readable = targetFile.canRead();
                    long length = targetFile.length();
                    boolean isFile = targetFile.isFile();

                    Timber.d("Downloaded " + targetFile + " isFile=" + isFile + " readable=" + readable
                            + " size=" + length);
                }
            }
        } catch (SmartDriveException smartDriveException) {
            // A user cancel is not treated as an error: the row becomes cancelled with a null
            // error type, and nothing is logged, posted or notified. For example,
            // GENERAL_DATA_INCONSISTENT from getDownloadUrl sets STATUS_FAILED with that type and
            // then reaches the event bus and every listener.
            boolean cancelled = smartDriveException.getType() == ErrorType.TRANSFER_CANCELED_BY_USER;
            transferQueueHelper.setStatus(queueId, cancelled ? TransferQueueHelper.STATUS_CANCELLED : TransferQueueHelper.STATUS_FAILED,
                    cancelled ? null : smartDriveException.getType());
            if (smartDriveException.getType() != ErrorType.TRANSFER_CANCELED_BY_USER) {
                Timber.w(smartDriveException, "Could not download: " + resourceId + " -> " + targetFile);
                EventBus.getDefault().post(smartDriveException);
                notifyDownloadError(resourceName);
            }
        }
    }

    /**
     * Only the event bus listener acts on this callback; the queue listener's notifyDownloadError
     * is empty, because the failed status was already set with its type.
     */
    private void notifyDownloadError(String resourceName) {
        for (SmartDriveNotifications smartDriveNotifications : notifications) {
            smartDriveNotifications.notifyDownloadError(UNIQUE_ID_OF_DOWNLOAD_SERVICE_PROGRESS, resourceName);
        }
    }

    /**
     * URL lookup for resources of the user's own account: syncs the resource under the parent key
     * with its ETag, then picks a URL from the reply.
     */
    private String requestDownloadUrlSync(String myResourceId, Resource resource, boolean useThumbnail,
            RestFSClient restFsClient) throws SmartDriveException {
        String resourceId = resource.getResourceId();
        ResponseInfo responseInfo = restFsClient.performResourceSync(myResourceId, resourceId, resource.getETag());
        return getDownloadUrl(resource, useThumbnail, responseInfo);
    }

    /**
     * URL lookup for externally shared resources: fetches the share details for the share's owner,
     * hash, resource id and PIN.
     */
    private String requestDownloadUrlSync(Resource resource, boolean useThumbnail, ExternalShareContext share,
            String pin) throws SmartDriveException {
        String resourceId = resource.getResourceId();
        ResponseInfo responseInfo = externalShareCommunicator
                .getShareDetails(share.getOwnerId(), share.getShareHash(), resourceId, pin);
        return getDownloadUrl(resource, useThumbnail, responseInfo);
    }

    // Prefers the thumbnail, then the server's download URI; the resource's own URI is used only without server info
    private String getDownloadUrl(Resource resource, boolean useThumbnail, ResponseInfo responseInfo)
            throws SmartDriveException {
        // Example: with useThumbnail true and a non-empty thumbnailURI, the URL is built from the
        // resource and the server's thumbnail text is not used. With an empty thumbnailURI and a
        // downloadURI present, that downloadURI is returned. A reply whose meta is null throws,
        // even when the resource has its own download URI.
        if (useThumbnail && responseInfo != null && responseInfo.meta != null
                && !StringUtils.isEmpty(responseInfo.meta.thumbnailURI)) {
            return ThumbnailUtils.buildThumbnailUrl(resource, 1920);
        } else if (responseInfo != null && responseInfo.meta != null
                && !StringUtils.isEmpty(responseInfo.meta.downloadURI)) {
            return responseInfo.meta.downloadURI;
        } else if (responseInfo == null && !StringUtils.isEmpty(resource.getDownloadUri())) {
            return resource.getDownloadUri();
        } else {
            // When no usable URL exists, the error is reported as a handled crash and then thrown,
            // so downloadData marks the row failed.
            SmartDriveException smartDriveException = new SmartDriveException(
                    ErrorType.GENERAL_DATA_INCONSISTENT, "Failed requesting downloadURI");
            CrashInfo.submitHandledCrash(smartDriveException);
            throw smartDriveException;
        }
    }

    /**
     * Starts an asynchronous Download through a DownloadService. If the given account id is null,
     * the download is not performed and null is returned.
     *
     * @param context         A context.
     * @param accountId       The AccountId.
     * @param resource        The Resource.
     * @param parentResourceId The resource id of the parent to download.
     * @return Downloading file or null.
     */
    public static File startAsyncDownload(Context context, AccountId accountId, Resource resource,
            String parentResourceId) {
        // Returns before any queue row is created and before any file or directory is touched.
        if (accountId == null) {
            return null;
        }

        File cacheFile = getTargetFile(accountId, resource);

        //create parent as well
        SmartDriveFileUtils.createDirectoryIfNeeded(cacheFile.getParentFile());

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("extra_account_id", accountId);
        intent.putExtra("extra_selectable_item", resource);
        intent.putExtra("extra_target_file", cacheFile);
        intent.putExtra("extra_parent_resource_key", parentResourceId);
        // The queue row is created here, before the service starts, so that onHandleIntent can
        // check and update it by this id.
        intent.putExtra("extra_queue_id", ComponentProvider.getApplicationComponent().getTransferQueueHelper()
                .enqueueDownload(accountId, resource.getResourceId(), resource.getName(), resource.getSize()));

        ServiceStarter.startServiceAsForeground(context, intent);

        // The file is returned as soon as the service is started, so the caller gets it while it
        // may still be written, or may never be.
        return cacheFile;
    }

    /**
     * Cancels whatever transfer is currently running. It changes no queue row and does not stop
     * the service.
     */
    public static void stopAsyncDownload() {
        transferCanceller.cancel();
    }

    private static File getTargetFile(AccountId accountId, Resource resource) {
        return FileUtils.getCacheFile(accountId, resource);
    }

    @Override
    public void onDestroy() {
        // Cancels any transfer still running before the foreground notification is removed and the
        // service is torn down.
        transferCanceller.cancel();

        stopForeground(true);
        super.onDestroy();
    }
}
