/*
 * Shows the trash as a resource list and adds an empty-trash menu action. onCreate injects
 * dependencies and turns on the options menu. onCreateView inflates its own layout and sets a
 * navigation manager restored from or created for the trash. onViewCreated then builds the content
 * and file-action managers from that navigation manager. This order matters: the content manager
 * needs the navigation manager, and the file-actions manager needs the content manager.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meltarix.portal.android.onlinestorage.fragment.DeleteConfirmationFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

/**
 * Provides the views and actions for Trash management.
 */
public class TrashListFragment extends ResourceListWithOptionsMenuFragment implements Tagable {

    /**
     * Used both as the tag for the empty-trash confirmation dialog and as this fragment's
     * navigation tag.
     */
    public static final String TAG = "TrashListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate, so fields such as tracker are set before
        // onResume reads them.
        ComponentProvider.getApplicationComponent().inject(this);
        // Without this, the options menu and setActionMenuItemsVisibility would not be used for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is not used; this fragment inflates and returns its own
        // layout instead.
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.cloud_no_fab_fragment, container, false);

        NavigationManagerFactory factory = new NavigationManagerFactory();
        // Passing savedInstanceState lets the factory restore the previous trash location after
        // recreation instead of starting again.
        setNavigationManager(factory.restoreOrCreateTrash(getContext(), savedInstanceState));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on the navigation manager set in onCreateView. The final true flag is passed to
        // the ContentManager constructor as given.
        setContentManager(new ContentManager(getRecyclerView(), getNavigationManager(), getLoaderManager(),
                getUiManager(), new EmptyStateViewManager(getEmptyView()), getAdapter(), this, true));

        // Created after setContentManager because it takes getContentManager() as an argument.
        setFileActionsManager(new FileActionsManager(getNavigationManager(), getUiManager(), getContentManager()));
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.callTracker(TrackerSection.PI_TRASH);
    }

    @Override
    protected void setActionMenuItemsVisibility(Menu menu) {
        super.setActionMenuItemsVisibility(menu);
        boolean root = getNavigationManager().isRoot();
        // Empty trash is offered only at the trash root; inside a subfolder the item is hidden.
        menu.findItem(R.id.menu_empty_trash).setVisible(root);
        // Search is always hidden here, whatever the base class set.
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The empty-trash item opens a confirmation dialog on the child fragment manager and
        // consumes the event. Any other item falls through to the base handling.
        if (item.getItemId() == R.id.menu_empty_trash) {
            DeleteConfirmationFragment deleteConfirmationFragment = DeleteConfirmationFragment.newInstance();
            deleteConfirmationFragment.show(getChildFragmentManager(), TAG);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public String getNavigationTag() {
        return TAG;
    }
}
