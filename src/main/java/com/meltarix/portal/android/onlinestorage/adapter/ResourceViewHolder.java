/*
 * A list-mode row that adds nothing to AbstractResourceViewHolder; its details line is filled when
 * the layout has one.
 */
package com.meltarix.portal.android.onlinestorage.adapter;

import android.view.View;

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;

/**
 * A folder list row in list mode.
 */
public class ResourceViewHolder extends AbstractResourceViewHolder {

    public ResourceViewHolder(View itemView, ListGlideRequestBuilderProvider glideRequestBuilderProvider, OnItemClickListener listener) {
        super(itemView, glideRequestBuilderProvider, listener);
    }
}
