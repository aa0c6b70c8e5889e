/*
 * Performs one queued upload. Its fields are supplied by the app component's inject call in the
 * constructor, so it must be built where that component exists. upload checks whether an auto
 * backup item may still run, marks the row as processing, copies the source into app storage,
 * sends it through UploadRepository and records the outcome with TransferQueueHelper.setStatus. On
 * success it notifies the event-bus listeners with the uploaded resource's name and, for manual
 * uploads, calls the tracker. Failures are logged and mapped to an ErrorType, which goes into the
 * row and is returned to BulkUploadService. In finally, FileUtils deletes the copied file if it is
 * a temporary upload.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.EventBusNotifications;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UploadFile;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.utils.FileImportHelper;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

import java.io.IOException;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * One queued upload: copies its source into the upload cache (hashing it), uploads it and leaves
 * the queue item finished, failed with its error, or cancelled when auto upload went off.
 */
public class UploadItem {

    @Inject
    EventBusNotifications eventBusNotifications;
    @Inject
    Tracker tracker;
    @Inject
    QuotaHelper quotaHelper;
    @Inject
    AutoUploadManager autoUploadManager;
    @Inject
    TransferQueueHelper transferQueueHelper;
    @Inject
    ResourceHelper resourceHelper;
    @Inject
    FileImportHelper fileImportHelper;
    @Inject
    Context context;
    @Inject
    UploadRepository uploadRepository;

    /**
     * The queue row this object works on; its id keys every status update.
     */
    private final TransferQueueHelper.QueuedUpload item;

    public UploadItem(TransferQueueHelper.QueuedUpload item) {
        this.item = item;
        // Field injection happens here, so every @Inject field is set before upload can run.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * Returns the error that stopped the upload, or null when it arrived or was cancelled.
     */
    public ErrorType upload() {
        // Auto backup items are recognised only by a target id equal to AUTOBACKUP_TARGET.
        boolean autoUpload = UploadRepository.AUTOBACKUP_TARGET.equals(item.targetId);
        // mayUpload is false only for an auto backup item while auto upload is off. Such an item
        // is cancelled instead of failed, and the null return lets BulkUploadService carry on.
        if (!quotaHelper.mayUpload(autoUpload, autoUploadManager)) {
            transferQueueHelper.setStatus(item.id, TransferQueueHelper.STATUS_CANCELLED, null);
            return null;
        }
        // Marked as processing before the copy, so clearProgressInQueue returns the row to the
        // queue if the process dies midway.
        transferQueueHelper.setStatus(item.id, TransferQueueHelper.STATUS_PROCESSING, null);
        UploadFile file = null;
        try {
            file = fileImportHelper.copyToInternalStorage(context, item.accountId, item.source);
            ResponseInfo uploaded = uploadRepository.upload(item.accountId, item.targetId, file);
            // Recorded as soon as UploadRepository has returned, before the resource lookup and
            // the notification.
            transferQueueHelper.setStatus(item.id, TransferQueueHelper.STATUS_FINISHED, null);
            Resource resource = resourceHelper.getResourceById(uploaded.id, item.accountId);
            // Falls back to the queued name when no resource is found for the uploaded id. The
            // notification id is the row id as text.
            eventBusNotifications.notifyUploadFinished(String.valueOf(item.id), resource != null ? resource.getName() : item.name, uploaded.id);
            if (!autoUpload) {
                tracker.callTracker(TrackerSection.SHARE_UPLOAD_NEW_MANUAL_DOCUMENT);
            }
            return null;
        } catch (IOException e) {
            // Read failures of the source are stored as UNKNOWN.
            Timber.w(e, "Cannot read %s", item.source);
            return fail(ErrorType.UNKNOWN);
        } catch (SmartDriveException e) {
            Timber.w(e, "Upload of %s failed", item.name);
            // The type stored and returned is the exception's own.
            // NETWORK_RESPONSE_INSUFFICIENT_STORAGE is the value that makes BulkUploadService stop
            // the run.
            return fail(quotaHelper.isQuotaExceeded(e.getType()) ? ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE : e.getType());
        } finally {
            // file stays null when the copy threw, so there is nothing to delete then.
            if (file != null) {
                FileUtils.deleteFileIfItsTemporaryUpload(item.accountId, file);
            }
        }
    }

    private ErrorType fail(ErrorType errorType) {
        // Stores the error so that hasQuotaExceededFailedItem and the queue screens can read it.
        transferQueueHelper.setStatus(item.id, TransferQueueHelper.STATUS_FAILED, errorType);
        return errorType;
    }
}
