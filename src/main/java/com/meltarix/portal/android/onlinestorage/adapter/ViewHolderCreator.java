package com.meltarix.portal.android.onlinestorage.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;

/**
 * Makes a list's rows: the layout of one row and its view holder; list and grid differ in both.
 */
public abstract class ViewHolderCreator<T extends RecyclerView.ViewHolder> {

    public abstract T createHolder(View view, ListGlideRequestBuilderProvider glideRequestBuilderProvider);

    @LayoutRes
    public abstract int getLayoutId();
}
