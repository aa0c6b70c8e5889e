/*
 * Checks how TransferViewHolder fills one transfer row. An anonymous subclass maps a small
 * Transfer record onto the holder's fuller update with a fixed name, size and requester, and the
 * tests read the inflated row's views back. Progress comes from an LruCache keyed by transfer id
 * and shared across calls. The click listener records the tag of the clicked view, which the tests
 * expect to be the transfer id. One test covers a running transfer with known and unknown
 * progress; the other covers paused and failed rows with and without an error type.
 */
package com.meltarix.portal.android.onlinestorage.transfer.ui;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.Status;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.utils.ErrorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A row of the transfer queues: what a queue's holder hands to update.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferViewHolderTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> clicked = new ArrayList<>();
    private final View row = LayoutInflater.from(context).inflate(R.layout.cloud_item_transfer, null);
    /**
     * Progress per transfer id in percent, holding up to 10 entries; a value of -1 turns the bar
     * indeterminate, as the first test shows.
     */
    private final LruCache<String, Integer> progress = new LruCache<>(10);

    /** A transfer as a queue lists it: name, size, state, requester, error. */
    static final class Transfer {
        /**
         * Only id, status and error vary per test; the other row fields are fixed in the holder's
         * update below.
         */
        final String id;
        final Status status;
        final ErrorType error;

        Transfer(String id, Status status, ErrorType error) {
            this.id = id;
            this.status = status;
            this.error = error;
        }
    }

    /**
     * The listener stores the clicked view's tag, so a test can check which transfer a cancel or
     * error click refers to.
     */
    private final TransferViewHolder<Transfer> holder = new TransferViewHolder<Transfer>(row, v -> clicked.add(v.getTag())) {
        @Override
        public void update(Transfer transfer, LruCache<String, Integer> lruProgressCache) {
            // 1_572_864 bytes is 1.5 × 1024 × 1024, so the size is expected as 1.5 MB; the id also
            // serves as the key into the progress cache.
            update("holiday.jpg", 1_572_864L, transfer.status, "bob", transfer.error, transfer.id, lruProgressCache);
        }
    };

    private <T extends View> T view(int id) {
        return row.findViewById(id);
    }

    @Test
    public void showsNameSizeRequesterAndTheProgressOfARunningTransfer() {
        progress.put("t1", 42);
        holder.update(new Transfer("t1", Status.PROCESSING, null), progress);

        assertEquals("holiday.jpg", ((TextView) view(R.id.file_entry_name)).getText().toString());
        // The expected text is formatted with the default locale, so its decimal separator follows
        // the locale the test runs in.
        assertEquals(String.format("%.1f MB", 1.5), ((TextView) view(R.id.target)).getText().toString());
        assertEquals("bob", ((TextView) view(R.id.username)).getText().toString());
        assertEquals(42, ((ProgressBar) view(R.id.progress)).getProgress());
        assertEquals("42%", ((TextView) view(R.id.progressText)).getText().toString());
        // A running transfer animates its icon's background.
        assertTrue(((AnimationDrawable) holder.icon.getBackground()).isRunning());
        assertEquals(View.GONE, view(R.id.ctr_error).getVisibility());

        // Replacing the cached value for the same id with -1 switches the same row to an
        // indeterminate bar.
        progress.put("t1", -1);
        holder.update(new Transfer("t1", Status.PROCESSING, null), progress);
        assertTrue(((ProgressBar) view(R.id.progress)).isIndeterminate());

        view(R.id.button_cancel).performClick();
        assertEquals("t1", clicked.get(0));
    }

    @Test
    public void pausedAndFailedRowsSayWhy() {
        holder.update(new Transfer("t2", Status.PAUSED, null), progress);
        assertEquals(View.VISIBLE, view(R.id.ctr_paused).getVisibility());
        // There is no cache entry for t2, so the paused row shows 0%.
        assertEquals("0%", ((TextView) view(R.id.progressText)).getText().toString());

        holder.update(new Transfer("t2", Status.FAILED, ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE), progress);
        assertEquals(View.GONE, view(R.id.ctr_paused).getVisibility());
        assertEquals(ErrorHelper.getErrorMessage(context, ErrorType.NETWORK_RESPONSE_INSUFFICIENT_STORAGE), ((TextView) view(R.id.error)).getText().toString());

        // A failed transfer with a null error is shown with the message for UNKNOWN.
        holder.update(new Transfer("t2", Status.FAILED, null), progress);
        assertEquals(ErrorHelper.getErrorMessage(context, ErrorType.UNKNOWN), ((TextView) view(R.id.error)).getText().toString());
        // Clicking the error container reports the row's id, just like the cancel button; JUnit
        // creates a new test instance per test, so clicked starts empty and index 0 is this click.
        view(R.id.ctr_error).performClick();
        assertEquals("t2", clicked.get(0));
    }
}
