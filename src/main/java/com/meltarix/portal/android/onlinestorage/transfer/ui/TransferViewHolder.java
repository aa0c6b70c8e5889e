/*
 * Holds the views of one row in a transfer list: the file name, size, optional requester, a
 * progress bar with percent text, a paused banner and an error area. The constructor looks up the
 * child views first and then attaches one shared click listener to both the cancel button and the
 * error area. Subclasses implement update(K, cache) to unpack their model and call the protected
 * update. That method tags the clickable views with the transfer id, so the listener can tell
 * which transfer was tapped, and then runs three status checks. Live progress arrives through
 * onTransferProgress, and cached progress comes from an LRU cache keyed by id.
 */
package com.meltarix.portal.android.onlinestorage.transfer.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.lib.util.DeviceUtils;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.Status;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.utils.ErrorHelper;
import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

import java.util.Locale;

public abstract class TransferViewHolder<K> extends RecyclerView.ViewHolder {

    /**
     * When the status is PROCESSING, this icon's background must be an AnimationDrawable, because
     * showProgressStatusIfNeeded casts it.
     */
    ImageView icon;

    private TextView name;

    private TextView target;

    private TextView txtUsername;

    private ProgressBar progressBar;

    private TextView txtProgress;

    private View cancelButton;

    private View errorContainer;

    private TextView errorMessage;

    private View pausedContainer;

    public TransferViewHolder(View itemView, View.OnClickListener onItemClickListener) {
        super(itemView);
        // Must run before initializeViews, which uses cancelButton, progressBar and
        // errorContainer.
        this.bindView(itemView);
        this.initializeViews(onItemClickListener);
    }

    private void bindView(View root) {
        icon = root.findViewById(R.id.file_entry_icon);
        name = root.findViewById(R.id.file_entry_name);
        target = root.findViewById(R.id.target);
        txtUsername = root.findViewById(R.id.username);
        progressBar = root.findViewById(R.id.progress);
        txtProgress = root.findViewById(R.id.progressText);
        cancelButton = root.findViewById(R.id.button_cancel);
        errorContainer = root.findViewById(R.id.ctr_error);
        errorMessage = root.findViewById(R.id.error);
        pausedContainer = root.findViewById(R.id.ctr_paused);
    }

    private void initializeViews(View.OnClickListener onItemClickListener) {
        increaseButtonClickArea();

        // A maximum of 100 makes progress values read as percentages, so 45 fills the bar to 45%.
        progressBar.setMax(100);

        cancelButton.setOnClickListener(onItemClickListener);
        errorContainer.setOnClickListener(onItemClickListener);
    }

    private void increaseButtonClickArea() {
        final View parent = (View) cancelButton.getParent();

        // Posting defers the work until after layout; read earlier, the hit rectangle would have
        // zero size.
        parent.post(() -> {

            Rect r = new Rect();

            cancelButton.getHitRect(r);

            // On a screen where 20dp is 40px, a hit rect of (100,10)-(148,58) becomes
            // (60,0)-(188,98). Setting top to 0 stretches the touch area up to the parent's top
            // edge.
            int margin = DeviceUtils.dpToPx(cancelButton.getContext(), 20);
            r.top = 0;
            r.right += margin;
            r.left -= margin;
            r.bottom += margin;

            // A parent holds only one touch delegate, so this call replaces any delegate set
            // earlier on it.
            parent.setTouchDelegate(new TouchDelegate(r, cancelButton));
        });
    }

    protected void update(String fileName, Long fileSize, Status status, String requester,
                          ErrorType errorType, String id, LruCache<String, Integer> lruProgressCache) {
        // Holders are recycled, so the tags must be reset on every bind; otherwise a click would
        // report the id of a previous row.
        cancelButton.setTag(id);
        errorContainer.setTag(id);

        name.setText(fileName);
        target.setText(FileUtils.getDisplaySize(fileSize));

        // A null or empty requester hides the row with GONE, so it takes no space.
        if (!TextUtils.isEmpty(requester)) {
            txtUsername.setVisibility(View.VISIBLE);
            txtUsername.setText(requester);
        } else {
            txtUsername.setVisibility(View.GONE);
        }

        // Each helper sets its view in both branches, so a recycled holder never keeps the state
        // of a previous row.
        showProgressStatusIfNeeded(status, id, lruProgressCache);
        showPausedStatusIfNeeded(status);
        showFailedStatusIfNeeded(status, errorType);
    }

    /**
     * The int is boxed, so this path never takes the null branch of updateProgressbar.
     */
    void onTransferProgress(int progress) {
        updateProgressbar(progress);
    }

    private void updateProgressbar(Integer progress) {

        // Null means no progress has been cached for this id, so the row shows a determinate 0%.
        if (progress == null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
            txtProgress.setText("0%");
            return;
        }

        // -1 means the progress is unknown
        if (-1 == progress) {
            progressBar.setIndeterminate(true);
            return;
        }

        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
        // "%d%%" yields a number followed by a literal percent sign, so 37 becomes "37%". The
        // default locale decides which digits are used.
        txtProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));

    }

    private void showProgressStatusIfNeeded(Status status, String id, LruCache<String, Integer> lruProgressCache) {
        if (status == Status.PROCESSING) {
            // LruCache.get returns null for an id it has not cached, which shows up as 0%.
            updateProgressbar(lruProgressCache.get(id));
            // Throws ClassCastException if the icon's background is not an AnimationDrawable.
            AnimationDrawable background = (AnimationDrawable) icon.getBackground();
            // MULTIPLY with dark gray darkens the animation frames. The foreground image is
            // cleared so the animated background is visible.
            background.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            icon.setImageDrawable(null);
            background.start();
        } else {
            updateProgressbar(null);
        }
    }

    private void showPausedStatusIfNeeded(Status status) {
        if (status == Status.PAUSED) {
            pausedContainer.setVisibility(View.VISIBLE);
            return;
        }

        pausedContainer.setVisibility(View.GONE);
    }

    private void showFailedStatusIfNeeded(Status status, ErrorType errorType) {
        if (status == Status.FAILED) {
            // A missing error type falls back to UNKNOWN, so the error area always gets a message
            // when the transfer has failed.
            String errorMessageString = ErrorHelper.getErrorMessage(errorMessage.getContext(), errorType == null ? ErrorType.UNKNOWN : errorType);
            errorMessage.setText(errorMessageString);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            errorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses pull the file name, size, status, requester, error and id from their model and
     * pass them to the protected update.
     */
    public abstract void update(K modelObject, LruCache<String, Integer> lruProgressCache);
}
