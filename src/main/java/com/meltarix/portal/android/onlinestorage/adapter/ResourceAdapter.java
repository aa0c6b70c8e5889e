/*
 * Keeps a copy of the current folder's resources and turns them into rows. The layout and holder
 * type come from whichever ViewHolderCreator is set. Both the creator and the thumbnail provider
 * must be set before the RecyclerView asks for view types or holders, because those calls use them
 * directly. Each row reads its selected state from the SelectionChecker at bind time. Glide's
 * ListPreloader calls getPreloadItems and getPreloadRequestBuilder to load thumbnails of rows not
 * yet on screen, through the same provider the holders use.
 */
package com.meltarix.portal.android.onlinestorage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker;
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of a folder list, made by the list's or the grid's creator, with thumbnails preloaded
 * ahead of scrolling.
 */
public class ResourceAdapter extends RecyclerView.Adapter<AbstractResourceViewHolder> implements ListPreloader.PreloadModelProvider<Resource> {

    private final Activity activity;
    private final SelectionChecker<Resource> selectionChecker;
    private final List<Resource> items = new ArrayList<>();
    /**
     * Handed to each holder when it is created, so replacing it reaches only holders created
     * afterwards and later preload requests.
     */
    private ListGlideRequestBuilderProvider thumbnailRequestBuilderProvider;
    private ViewHolderCreator<? extends AbstractResourceViewHolder> viewHolderCreator;

    public ResourceAdapter(Activity activity, SelectionChecker<Resource> selectionChecker) {
        this.activity = activity;
        this.selectionChecker = selectionChecker;
    }

    public ListGlideRequestBuilderProvider getThumbnailRequestBuilderProvider() {
        return thumbnailRequestBuilderProvider;
    }

    public void setThumbnailRequestBuilderProvider(ListGlideRequestBuilderProvider provider) {
        this.thumbnailRequestBuilderProvider = provider;
    }

    public ViewHolderCreator<? extends AbstractResourceViewHolder> getViewHolderCreator() {
        return viewHolderCreator;
    }

    /**
     * Switching between list and grid makes every row again.
     */
    public void setViewHolderCreator(ViewHolderCreator<? extends AbstractResourceViewHolder> viewHolderCreator) {
        this.viewHolderCreator = viewHolderCreator;
        notifyDataSetChanged();
    }

    public void setList(List<Resource> resources) {
        // Copies the given list, so changes the caller makes to it later do not reach the adapter
        // without another setList.
        items.clear();
        items.addAll(resources);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The order the lists come in from the explorer's store.
     */
    public SortOrder getSortOrder() {
        // A fixed value; the adapter never sorts items itself but keeps the order setList
        // received.
        return SortOrder.NAME_ASC;
    }

    public List<Resource> getItems() {
        // A read-only view, not a copy, so it reflects any later setList or clear.
        return Collections.unmodifiableList(items);
    }

    @Nullable
    public Resource getItem(int position) {
        // Out-of-range positions such as NO_POSITION (-1) give null instead of throwing; the key
        // provider and getPreloadItems rely on this.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, the current layout id. After a creator switch the
        // type changes, so holders inflated for the old layout are not reused for the new one.
        return viewHolderCreator.getLayoutId();
    }

    @NonNull
    @Override
    public AbstractResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(viewHolderCreator.getLayoutId(), parent, false);
        return viewHolderCreator.createHolder(view, thumbnailRequestBuilderProvider);
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractResourceViewHolder holder, int position) {
        Resource resource = items.get(position);
        // Selection is queried on every bind, so a changed selection only shows once the row is
        // bound again.
        holder.bind(resource, selectionChecker.isSelected(resource));
    }

    @NonNull
    @Override
    public List<Resource> getPreloadItems(int position) {
        Resource resource = getItem(position);
        // Only items with a thumbnail URI are preloaded. A folder without one gives an empty list,
        // matching bind, which shows a fixed icon for it.
        return resource != null && resource.getThumbnailUri() != null ? Collections.singletonList(resource) : Collections.emptyList();
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull Resource item) {
        // Uses the same provider call as bind, so the row's later request can match the image
        // loaded ahead of time.
        return thumbnailRequestBuilderProvider.getRequestBuilder(item);
    }
}
