package com.meltarix.portal.android.onlinestorage.adapter;

import android.view.View;

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;

/**
 * A folder list tile in grid mode; its layout has no details line.
 */
public class ResourceGridViewHolder extends AbstractResourceViewHolder {

    public ResourceGridViewHolder(View itemView, ListGlideRequestBuilderProvider glideRequestBuilderProvider, OnItemClickListener listener) {
        super(itemView, glideRequestBuilderProvider, listener);
    }
}
