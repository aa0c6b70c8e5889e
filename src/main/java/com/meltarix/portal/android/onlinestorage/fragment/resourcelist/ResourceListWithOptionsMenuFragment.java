/*
 * Runs a folder list with the resource lists' options menu. The fragment builds the list view, the
 * empty-state root, the UiManager and the adapter in onViewCreated. A subclass supplies the
 * navigation, content and file-action managers through the setters, and the getters let it pass
 * the views built here into them. Loading runs from onResume to onPause through the content
 * manager. A tapped folder opens in place, and a tapped file goes to the file handler.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder;
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter;
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker;
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager;
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

/**
 * A folder list with the resource lists' options menu; a subclass gives it its navigation and its
 * content and file-action managers. A tapped folder opens in the list, a tapped file in an app.
 */
public class ResourceListWithOptionsMenuFragment extends BaseResourceListFragment implements AbstractResourceViewHolder.OnItemClickListener {

    /**
     * The three managers stay null until a subclass sets them. Every method here that uses the
     * content or file-action manager checks for null first, except onItemClicked.
     */
    private NavigationManager navigationManager;
    private ContentManager contentManager;
    private FileActionsManager fileActionsManager;
    private RecyclerView recyclerView;
    private View emptyView;
    private ResourceAdapter adapter;
    private UiManager uiManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_fragment_resource_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(android.R.id.list);
        // The whole root view serves as the empty view; EmptyStateViewManager looks up its parts
        // inside it.
        emptyView = view;
        // The child fragment manager ties the dialogs UiManager shows to this fragment.
        uiManager = new UiManager(requireActivity(), view, getChildFragmentManager());
        // The checker answers false for every item, so no row is ever drawn as selected in this
        // list.
        adapter = new ResourceAdapter(requireActivity(), new SelectionChecker<Resource>() {
            @Override
            public boolean isSelected(Resource item) {
                return false;
            }
        });
        // Rows get square thumbnails at the list thumbnail size, with grid-radius corners and the
        // gray placeholder, and without a fade-in.
        adapter.setThumbnailRequestBuilderProvider(new ListGlideRequestBuilderProvider(this, R.drawable.cloud_shape_list_gray_background,
                R.dimen.cloud_file_thumb_size, R.dimen.cloud_listitem_grid_radius, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume loads the current folder anew; with no content manager set, nothing loads.
        if (contentManager != null) {
            contentManager.load();
        }
    }

    @Override
    public void onPause() {
        if (contentManager != null) {
            // Stopped before super.onPause, while the fragment is still in its resumed state.
            contentManager.stop();
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.cloud_menu_resource_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        setActionMenuItemsVisibility(menu);
    }

    /**
     * Emptying the trash is the trash list's; the search, upload and new folder are offered by the
     * folder explorer.
     */
    protected void setActionMenuItemsVisibility(Menu menu) {
        // All four entries are hidden here. A subclass can override this to show the ones its list
        // offers.
        menu.findItem(R.id.menu_empty_trash).setVisible(false);
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.menu_import_document).setVisible(false);
        menu.findItem(R.id.menu_new_folder).setVisible(false);
    }

    @Override
    public void onItemClicked(int position, @NonNull Resource item, boolean shouldStartSelectionMode) {
        // A folder is opened through the file-action manager, which must be set by now. Any other
        // item goes to the file handler with the adapter's items as its siblings.
        if (item.isContainer()) {
            fileActionsManager.openFolder(item);
        } else {
            fileHandler.viewFile(requireActivity(), item, adapter.getItems(), getResources().getDimensionPixelSize(R.dimen.cloud_file_thumb_size));
        }
    }

    @Override
    public boolean goUp() {
        // False when no file-action manager is set or the navigation could not go up, so the
        // caller can handle back itself.
        return fileActionsManager != null && fileActionsManager.goUp();
    }

    /**
     * Must be set before the content and file-action managers are built, since both take it.
     */
    public void setNavigationManager(NavigationManager navigationManager) {
        this.navigationManager = navigationManager;
    }

    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public void setContentManager(ContentManager contentManager) {
        this.contentManager = contentManager;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public void setFileActionsManager(FileActionsManager fileActionsManager) {
        this.fileActionsManager = fileActionsManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public ResourceAdapter getAdapter() {
        return adapter;
    }

    public UiManager getUiManager() {
        return uiManager;
    }
}
