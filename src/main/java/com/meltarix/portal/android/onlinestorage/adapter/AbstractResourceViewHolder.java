/*
 * Binds one Resource into a row's name, details, thumbnail and activated state, and turns taps on
 * the row into calls on an OnItemClickListener. The adapter calls bind for each position. bind
 * stores the resource in a field, and the click handlers set once in the constructor, as well as
 * extractItemDetails, read that field. They therefore always report the item bound last, together
 * with the holder's current adapter position. The selection library reaches extractItemDetails
 * through SelectionItemDetailsLookup to learn which item lies under a touch.
 */
package com.meltarix.portal.android.onlinestorage.adapter;

import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup;
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

/**
 * A row of a folder list: name, size or item count and date, thumbnail, selection. A tap opens
 * the resource, a long press starts selecting.
 */
public abstract class AbstractResourceViewHolder extends RecyclerView.ViewHolder implements SelectionItemDetailsLookup.ItemDetailsExtractor {

    public interface OnItemClickListener {
        /**
         * shouldStartSelectionMode is false for a plain tap and true for a long press.
         */
        void onItemClicked(int position, @NonNull Resource item, boolean shouldStartSelectionMode);
    }

    private final ListGlideRequestBuilderProvider glideRequestBuilderProvider;
    private final TextView name;
    @Nullable
    private final TextView details;
    private final ImageView thumbnail;
    /**
     * Null until the first bind, and replaced on every rebind of a recycled holder.
     */
    private Resource resource;

    protected AbstractResourceViewHolder(View itemView, ListGlideRequestBuilderProvider glideRequestBuilderProvider,
                                         OnItemClickListener listener) {
        super(itemView);
        this.glideRequestBuilderProvider = glideRequestBuilderProvider;
        name = itemView.findViewById(R.id.resource_name);
        // findViewById yields null when the inflated layout has no such view, so bind checks
        // before writing the details text.
        details = itemView.findViewById(R.id.resource_details);
        thumbnail = itemView.findViewById(R.id.resource_thumbnail);
        // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter's data is being
        // changed, so listeners get -1 in that case.
        itemView.setOnClickListener(v -> listener.onItemClicked(getAdapterPosition(), resource, false));
        itemView.setOnLongClickListener(v -> {
            listener.onItemClicked(getAdapterPosition(), resource, true);
            // Returning true consumes the long press, so no plain click is reported after it.
            return true;
        });
    }

    public void bind(Resource resource, boolean selected) {
        this.resource = resource;
        name.setText(resource.getName());
        if (details != null) {
            details.setText(describe(resource));
        }
        // Set on every bind because a recycled view keeps the activated state of the row it showed
        // before.
        itemView.setActivated(selected);
        if (resource.getThumbnailUri() != null) {
            glideRequestBuilderProvider.getRequestBuilder(resource).into(thumbnail);
        } else {
            // Clearing first cancels a thumbnail load still pending for this view from an earlier
            // row, which could otherwise finish later and replace the folder or file icon.
            glideRequestBuilderProvider.getRequestManager().clear(thumbnail);
            thumbnail.setImageResource(resource.isContainer() ? R.drawable.cloud_ic_folder : R.drawable.cloud_ic_file);
        }
    }

    private String describe(Resource resource) {
        // FORMAT_SHOW_DATE gives the date alone, without time, in the device's locale.
        String date = DateUtils.formatDateTime(itemView.getContext(), resource.getModificationMillis(), DateUtils.FORMAT_SHOW_DATE);
        if (resource.isContainer()) {
            // A null child count counts as zero, so an empty or uncounted folder gets the zero
            // quantity form.
            int count = resource.getChildCount() != null ? resource.getChildCount() : 0;
            // The count is passed twice: once to choose the plural form and once as the format
            // argument. With 3 children the result is the "3" form of the plural followed by ", "
            // and the date.
            return itemView.getResources().getQuantityString(R.plurals.cloud_folder_item_count, count, count) + ", " + date;
        }
        // Files get a short size with its unit instead of an item count, followed by the same
        // date.
        return Formatter.formatShortFileSize(itemView.getContext(), resource.getSize()) + ", " + date;
    }

    @NonNull
    @Override
    public ItemDetailsLookup.ItemDetails<String> extractItemDetails() {
        // Position and key are captured now, so the returned details stay fixed even if the holder
        // is rebound afterwards. The key is null before the first bind.
        int position = getAdapterPosition();
        String key = resource != null ? resource.getResourceId() : null;
        return new ItemDetailsLookup.ItemDetails<String>() {
            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public String getSelectionKey() {
                return key;
            }
        };
    }
}
