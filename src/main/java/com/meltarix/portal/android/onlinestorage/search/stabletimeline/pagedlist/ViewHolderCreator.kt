/*
 * Factory contract that builds a media-row view holder of type V for the given parent, using the
 * adapter's Glide request provider and drawable loader.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist

import android.view.ViewGroup

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.ViewHolderDrawableLoader

interface ViewHolderCreator<V> {
    fun create(parent: ViewGroup,
               glideRequestBuilderProvider: ListGlideRequestBuilderProvider,
               viewHolderDrawableLoader: ViewHolderDrawableLoader): V
}
