/*
 * Runs the contextual action bar for a list's selection. initializeActionModeListener subscribes
 * to the selection tracker, and each change goes through updateActionMode. That method starts the
 * bar with the first selected item, refreshes it while items stay selected and finishes it when
 * none are left. The inner callback recomputes the title and menu from the selected count and the
 * screen's Action answers on each refresh. When the bar closes, the selection is cleared and the
 * screen's Callback is told. A handled menu click is reported to the tracker and closes the bar.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.recyclerview.selection.SelectionTracker;

import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

/**
 * The contextual action bar of a list's selection: shown while items are selected, titled with
 * their count, with the actions the screen offers for that many items.
 */
public class FilesActionMode {

    /**
     * The screen's side of the bar: it handles the menu clicks and hears when the bar starts,
     * changes and ends.
     */
    public interface Callback {
        boolean onMenuItemClick(MenuItem item);

        void onStartActionMode();

        void onSelectionChanged();

        void onFinishActionMode(boolean isFinish);
    }

    /**
     * The screen's switches for which menu entries may show; they are asked again on every refresh
     * of the bar.
     */
    public interface Action {
        boolean isSelectAllOptionEnabled();

        boolean isCopyAndMoveEnabled();

        boolean isSharingEnabled();

        boolean isRenameAndDeleteEnabled();

        boolean isDownloadOptionEnabled();

        boolean isOpenInFolderOptionEnabled();

        boolean isAllinOne();
    }

    private final Activity activity;
    private final CloudSelectionTracker<?> selectionTracker;
    private final Tracker tracker;
    /**
     * Null when the list is not inside a folder; only then can "open in folder" show.
     */
    @Nullable
    private final String currentResourceId;
    private final Callback callback;
    private final Action action;
    /**
     * Null while no bar is shown; updateActionMode uses that to tell whether to start the bar or
     * refresh it.
     */
    private ActionMode actionMode;

    public FilesActionMode(Activity activity, CloudSelectionTracker<?> selectionTracker, Tracker tracker,
                           @Nullable String currentResourceId, Callback callback, Action action) {
        this.activity = activity;
        this.selectionTracker = selectionTracker;
        this.tracker = tracker;
        this.currentResourceId = currentResourceId;
        this.callback = callback;
        this.action = action;
    }

    /**
     * Must be called once before selections should show a bar. A restored selection refreshes the
     * bar but does not call onSelectionChanged.
     */
    public void initializeActionModeListener() {
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver<Object>() {
            @Override
            public void onSelectionChanged() {
                updateActionMode();
                callback.onSelectionChanged();
            }

            @Override
            public void onSelectionRestored() {
                updateActionMode();
            }
        });
    }

    public void selectAllItems() {
        selectionTracker.selectAll();
        // Called directly after selectAll so the count and the select-all entry update at once.
        updateActionMode();
    }

    /**
     * Starts the bar with the first selected item, updates it after, finishes it with the last.
     */
    public void updateActionMode() {
        if (!selectionTracker.hasSelection()) {
            finishActionMode();
        } else if (actionMode == null) {
            // The mode is stored before the callback runs, so a selection change from
            // onStartActionMode only refreshes this bar.
            actionMode = activity.startActionMode(new ModeCallback());
            callback.onStartActionMode();
        } else {
            // invalidate makes the framework call onPrepareActionMode again, which recounts the
            // selection and redoes the menu.
            actionMode.invalidate();
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.cloud_files_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // For example, with 3 items selected, the title is the plural string for 3. Because
            // single is false, share editing, rename and open-in-folder stay hidden, while move,
            // trash and download depend only on Action.
            int count = selectionTracker.getSelectedResourcesCount();
            mode.setTitle(activity.getResources().getQuantityString(R.plurals.cloud_selected_count, count, count));
            boolean single = count == 1;
            menu.findItem(R.id.action_select_all).setVisible(action.isSelectAllOptionEnabled() && !selectionTracker.areAllItemsSelected());
            // Copy is hidden when isAllinOne is true, even where move still shows.
            menu.findItem(R.id.action_copy).setVisible(action.isCopyAndMoveEnabled() && !action.isAllinOne());
            menu.findItem(R.id.action_move).setVisible(action.isCopyAndMoveEnabled());
            menu.findItem(R.id.action_edit_share).setVisible(action.isSharingEnabled() && single);
            menu.findItem(R.id.action_rename).setVisible(action.isRenameAndDeleteEnabled() && single);
            menu.findItem(R.id.action_move_to_trash).setVisible(action.isRenameAndDeleteEnabled());
            menu.findItem(R.id.action_download).setVisible(action.isDownloadOptionEnabled());
            menu.findItem(R.id.action_open_in_folder).setVisible(action.isOpenInFolderOptionEnabled() && single && currentResourceId == null);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only a click the screen handles is tracked and closes the bar; an unhandled click
            // leaves the bar and selection as they are.
            boolean handled = callback.onMenuItemClick(item);
            if (handled) {
                TrackerSection section = sectionOf(item.getItemId());
                if (section != null) {
                    tracker.callTracker(section);
                }
                mode.finish();
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The field is cleared first, so any updateActionMode reached during clearSelection
            // finds no bar to finish, and a later selection starts a new one.
            actionMode = null;
            // Read before clearing, hadSelection tells the screen how the bar closed. It is true
            // after a handled action or a close with items still selected, and false after the
            // last item was deselected, because updateActionMode finishes the bar only once the
            // selection is empty.
            boolean hadSelection = selectionTracker.hasSelection();
            selectionTracker.clearSelection();
            callback.onFinishActionMode(hadSelection);
        }
    }

    @Nullable
    private static TrackerSection sectionOf(int itemId) {
        if (itemId == R.id.action_copy) {
            return TrackerSection.ITEM_COPY;
        } else if (itemId == R.id.action_move) {
            return TrackerSection.ITEM_MOVE;
        } else if (itemId == R.id.action_move_to_trash) {
            return TrackerSection.ITEM_DELETE;
        } else if (itemId == R.id.action_rename) {
            return TrackerSection.ITEM_RENAME;
        }
        return null;
    }
}
