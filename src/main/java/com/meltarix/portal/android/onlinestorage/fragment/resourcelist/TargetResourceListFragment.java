/*
 * A folder list for choosing the target folder of a copy or move. newInstance stores the starting
 * folder and the ids being copied or moved. The path is restored or started in onCreateView, and
 * the content and file-action managers are built on top of it once the parent's onViewCreated has
 * made the views. The path is saved with the instance state. Taps open only folders that are not
 * themselves being copied or moved, and the folder shown last is the target.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

import java.util.Arrays;

/**
 * A folder list without the options menu, where a copy or move picks its target folder.
 */
public class TargetResourceListFragment extends ResourceListWithOptionsMenuFragment {

    private static final String ARG_FOLDER_ID = "folder_id";
    private static final String ARG_RESOURCE_IDS = "resource_ids";

    /**
     * @param resourceIds the resources copied or moved, which are no target of their own
     */
    public static TargetResourceListFragment newInstance(String folderId, String[] resourceIds) {
        // The starting folder and the moved ids travel as arguments, so they survive the
        // fragment's recreation.
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER_ID, folderId);
        args.putStringArray(ARG_RESOURCE_IDS, resourceIds);
        TargetResourceListFragment fragment = new TargetResourceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection follows super.onCreate, so injected fields are ready before onCreateView.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The path is set here because onViewCreated hands it to both managers. A saved path wins
        // over the starting folder, whose segment gets an empty title.
        setNavigationManager(NavigationManagerFactory.restoreOrCreate(savedInstanceState,
                NavigationManagerFactory.createSegment(requireArguments().getString(ARG_FOLDER_ID), "")));
        // The layout without a FAB replaces the parent's. It must still hold android.R.id.list and
        // the empty-state views that the parent and EmptyStateViewManager look up.
        return inflater.inflate(R.layout.cloud_no_fab_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentManager(new ContentManager(getRecyclerView(), getNavigationManager(), LoaderManager.getInstance(this),
                getUiManager(), new EmptyStateViewManager(getEmptyView()), getAdapter(), this, false));
        // Built after setContentManager, since getContentManager must already return the new
        // manager.
        setFileActionsManager(new FileActionsManager(getNavigationManager(), getUiManager(), getContentManager()));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved segments are what restoreOrCreate finds in onCreateView after recreation.
        NavigationManagerFactory.storeNavigationSegments(outState, getNavigationManager().getNavigationSegments());
    }

    /**
     * Only a folder opens, and none of those copied or moved.
     */
    @Override
    public void onItemClicked(int position, @NonNull Resource item, boolean shouldStartSelectionMode) {
        // For example, when folder A is being moved, tapping A does nothing, tapping folder B
        // opens it, and tapping a file never does anything.
        if (item.isContainer() && !Arrays.asList(requireArguments().getStringArray(ARG_RESOURCE_IDS)).contains(item.getResourceId())) {
            super.onItemClicked(position, item, shouldStartSelectionMode);
        }
    }

    public String getTargetFolderId() {
        // The folder currently open in the list, which may lie deeper than the starting folder.
        return getNavigationManager().getCurrentNavigationSegment().getResource().getResourceId();
    }
}
