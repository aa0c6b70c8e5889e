/*
 * Shows a progress dialog for one file download and reacts to DownloadProgressEvent messages on
 * the EventBus. The fragment is registered on the bus while attached and unregistered on detach.
 * onEvent keeps only events carrying the download service's id and dispatches them by result code
 * to the start, progress, success or error handler. Progress updates are throttled and scaled to
 * the same size unit as the maximum set at start. Success dismisses the dialog and posts a
 * DownloadFinishedEvent; cancelling stops the download and deletes the target file.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.DownloadProgressEvent;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util.SmartDriveFileUtils;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.android.onlinestorage.utils.FileMode;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

import java.io.File;
import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * A download progress dialog
 */
public class DownloadProgressDialogFragment extends DialogFragment {

    public static final String TAG = "DownloadProgressDialogFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_FILENAME = "filename";
    private static final String ARG_DETERMINANT = "determinate";
    private static final String ARG_FILE = "file";
    private static final String ARG_RESOURCE_KEY = "resourcekey";
    private static final String ARG_SELECTABLE_ITEM = "ARG_SELECTABLE_ITEM";
    private static final String ARG_COMPONENT_NAME = "ARG_COMPONENT_NAME";
    private static final String ARG_MODE = "mode";

    /**
     * Set in onAttach and cleared in onDetach; onDownloadProgress uses it as an attached check
     * before updating the bar.
     */
    private Context context;
    private String title;
    private boolean determinant;
    private String openOnCompleteDownloadName;
    /**
     * Target file of the download; it is set to null after being deleted on cancel, so a later
     * cancel does not try to delete it again.
     */
    private File openOnCompleteDownload;
    private FileMode fileModeAfterDownload;
    private ProgressDialog progressDialog;
    /**
     * Time in ms of the last applied progress event; it starts at 0, so the first progress event
     * always passes the throttle.
     */
    private long lastRefresh;
    private Resource resource;
    private ComponentName componentName;

    private static final int REFRESH_INTERVAL_MS = 40;

    public static DownloadProgressDialogFragment newInstance(String filename, File file,
        String resourceKey, Resource resource, ComponentName componentName, FileMode mode) {
        DownloadProgressDialogFragment downloadProgressDialog = new DownloadProgressDialogFragment();

        Bundle arguments = new Bundle();
        // This factory always stores a fixed title and determinate mode set to true, so
        // onCreateDialog always uses the horizontal bar style.
        arguments.putString(ARG_TITLE, "Download");
        arguments.putString(ARG_FILENAME, filename);
        arguments.putBoolean(ARG_DETERMINANT, true);
        arguments.putString(ARG_RESOURCE_KEY, resourceKey);
        arguments.putSerializable(ARG_FILE, file);
        arguments.putParcelable(ARG_SELECTABLE_ITEM, resource);
        arguments.putParcelable(ARG_COMPONENT_NAME, componentName);
        // The mode is stored as its int id and turned back into a FileMode with valueOf in
        // onCreate.
        arguments.putInt(ARG_MODE, mode.id);

        downloadProgressDialog.setArguments(arguments);
        return downloadProgressDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Initialize
     * @param savedInstanceState instance state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(ARG_TITLE);
        determinant = getArguments().getBoolean(ARG_DETERMINANT);
        openOnCompleteDownloadName = getArguments().getString(ARG_FILENAME);
        openOnCompleteDownload = (File) getArguments().getSerializable(ARG_FILE);
        resource = getArguments().getParcelable(ARG_SELECTABLE_ITEM);
        // A missing component name yields null, and that null is carried into
        // DownloadFinishedEvent.
        componentName = getArguments().containsKey(ARG_COMPONENT_NAME) ? getArguments().getParcelable(ARG_COMPONENT_NAME) : null;
        fileModeAfterDownload = FileMode.valueOf(getArguments().getInt(ARG_MODE));
    }

    @Override
    @SuppressWarnings("deprecation") //ProgressDialog is still being used
    public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(openOnCompleteDownloadName);
        // In determinate mode the bar's maximum and number format are not set here;
        // onDownloadStart sets them when the first start event arrives.
        progressDialog.setIndeterminate(determinant ? false : true);
        if (determinant) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setCancelable(true);
        }
        progressDialog.show();

        return progressDialog;
    }

    @Override
    public void onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        context = null;
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // dismiss also stops the async download, so the transfer is ended before the target file
        // is deleted.
        dismiss();

        if (openOnCompleteDownload != null) {
            SmartDriveFileUtils.deleteIfExists(openOnCompleteDownload);
            openOnCompleteDownload = null;
        }
    }

    @Override
    public void dismiss() {
        // Closes the progress dialog, stops the service's async download and removes the fragment
        // without failing if state was already saved.
        progressDialog.dismiss();
        DownloadService.stopAsyncDownload();
        super.dismissAllowingStateLoss();
    }

    /**
     * Dispatches download progress events from EventBus to the matching handler.
     * @param event event containing information about status of download process
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings({"unused"})
    public void onEvent(DownloadProgressEvent event) {
        // Only events tagged with the download service's progress id are handled; any other event
        // returns here.
        if (!DownloadService.UNIQUE_ID_OF_DOWNLOAD_SERVICE_PROGRESS.equals(event.getIdInTable())) {
            return;
        }

        // Codes 3 and 5 both lead to onDownloadSuccess; any code not listed is ignored.
        switch (event.getResultCode()) {
            case 1:
                onDownloadStart(event);
                break;
            case 2:
                onDownloadProgress(event.getProgress(), event.getFileSize());
                break;
            case 3:
                onDownloadSuccess();
                break;
            case 5:
                onDownloadSuccess();
                break;
            case 7:
                onDownloadError(event.getFilename());
                break;
            default:
        }
    }

    /**
     * Called on error
     */
    private void onDownloadError(String eventFilename) {
        // An error for a different file name leaves the dialog open; the comparison is against the
        // file name given at creation.
        if (StringUtils.areEqual(eventFilename, openOnCompleteDownloadName)) {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException exception) {
            Timber.w(exception, "trying to show downloaded file too late");
        }
    }

    private void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    /**
     * Called when the download starts; sets up the progress bar parameters
     * @param event event data
     */
    private void onDownloadStart(DownloadProgressEvent event) {
        setMessage(event.getFilename());

        long totalSize = event.getFileSize();
        // One size unit is chosen for the whole download from the total size; the same call in
        // calculateProgress keeps the bar's maximum and its progress in that unit.
        int unitSize = FileUtils.getSizeUnitOrdinal(totalSize, 2);
        int totalSizeInUnit = FileUtils.normalizeForUnit(totalSize, unitSize);

        String unitString = FileUtils.unitOrdinalToString(unitSize);
        // The bar shows current/max followed by the unit string, plus a locale percent label.
        progressDialog.setProgressNumberFormat("%1d/%2d " + unitString);
        progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
        progressDialog.setMax(totalSizeInUnit);
    }

    private void onDownloadProgress(int percentage, long totalSize) {
        long currentTimeMillis = System.currentTimeMillis();

        // Limits updates to one per 40 ms: with lastRefresh at 1000, an event at 1030 is dropped
        // and one at 1041 is applied. lastRefresh advances even when the size is zero or the
        // fragment is detached.
        if (currentTimeMillis > lastRefresh + REFRESH_INTERVAL_MS) {
            if (totalSize > 0 && context != null) {
                int progress = calculateProgress(percentage, totalSize);
                progressDialog.setProgress(progress);
            }
            lastRefresh = currentTimeMillis;
        }
    }

    private int calculateProgress(int percentage, long totalSize) {
        // The incoming value is a percentage of totalSize; for example, 25 with a total of 4000
        // gives 1000, which is then scaled to the same unit as the maximum. The int is multiplied
        // by a long, so the product is computed as a long.
        long progressInKb = percentage * totalSize / 100;
        int unit = FileUtils.getSizeUnitOrdinal(totalSize, 2);
        return FileUtils.normalizeForUnit(progressInKb, unit);
    }

    /**
     * Dismisses the dialog and, if still resumed, posts a DownloadFinishedEvent
     */
    private void onDownloadSuccess() {
        Activity activity = getActivity();
        if (activity != null) {
            // runOnUiThread runs at once when already on the main thread, where onEvent is
            // delivered. The finished event is posted only if the fragment is still resumed when
            // checked after dismiss.
            activity.runOnUiThread(() -> {
                dismiss();
                if (isResumed()) {
                    EventBus.getDefault().post(new DownloadFinishedEvent(resource, componentName, fileModeAfterDownload));
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog closes only the inner ProgressDialog; the download is stopped in
        // dismiss(), not here.
        progressDialog.dismiss();
    }

    /**
     * Posted to the EventBus after a successful download; subscribers read which resource
     * finished, the component name (which may be null) and the file mode.
     */
    public static class DownloadFinishedEvent {
        private final Resource resource;
        private final ComponentName componentName;
        private final FileMode mode;

        DownloadFinishedEvent(Resource resource, ComponentName componentName, FileMode mode) {
            this.resource = resource;
            this.componentName = componentName;
            this.mode = mode;
        }

        public Resource getResource() {
            return resource;
        }

        public ComponentName getComponentName() {
            return componentName;
        }

        public FileMode getFileMode() {
            return mode;
        }
    }
}
