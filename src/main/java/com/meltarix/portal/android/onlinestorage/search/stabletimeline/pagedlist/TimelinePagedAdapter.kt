/*
 * Adapts a paged list of timeline items to a RecyclerView that has three row kinds: media rows,
 * plain month headers, and a header with a status/cloud action that always occupies the first row.
 * getItemViewType decides the kind, onCreateViewHolder builds the matching holder through the
 * injected creator or the section holders' factories, and onBindViewHolder casts to that holder
 * and binds it. The same list also feeds a fast-scroll month title and Glide preloading, which
 * share the preloadEnabled flag. DiffUtil updates go through RESOURCE_COMPARATOR, and lookup
 * helpers scan only pages that are already loaded.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist

import android.text.TextUtils
import android.text.format.DateFormat
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider
import com.meltarix.portal.android.onlinestorage.adapter.OnRecycleListener
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineSectionViewHolder
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineSectionWithStatusViewHolder
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineViewHolder
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.ViewHolderDrawableLoader
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.PagedAdapter

import java.util.Date

import timber.log.Timber

class TimelinePagedAdapter(private val timelineViewHolderCreator: ViewHolderCreator<TimelineViewHolder>,
                           private val viewHolderDrawableLoader: ViewHolderDrawableLoader,
                           private val listGlideRequestBuilderProvider: ListGlideRequestBuilderProvider,
                           private val timelineSelectionChecker: SelectionChecker<TimelineItem>,
                           private val onCloudClickedListener: TimelineSectionWithStatusViewHolder.OnCloudClickedListener) : PagedAdapter<TimelineItem>(RESOURCE_COMPARATOR),
        ListPreloader.PreloadModelProvider<Resource>, SectionTitleProvider {

    /**
     * Read by both preload callbacks, so clearing it stops new preloads from being chosen and from
     * being built.
     */
    private var preloadEnabled: Boolean = true

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type comes from getItemViewType, so this switch and onCreateViewHolder stay in step.
        // At position 0 the item is cast to Section, so the first item must be a Section.
        val viewType = getItemViewType(position)
        when (viewType) {
            // Media binding needs a loaded, non-null item, and selection state is looked up per
            // bind.
            VIEW_TYPE_MEDIA -> (holder as TimelineViewHolder).bind(getItem(position)!!, timelineSelectionChecker.isSelected(getItem(position)!!))
            VIEW_TYPE_SECTION -> (holder as TimelineSectionViewHolder).bind(getItem(position) as TimelineItem.Section)
            VIEW_TYPE_SECTION_WITH_STATUS -> (holder as TimelineSectionWithStatusViewHolder).bind(getItem(position) as TimelineItem.Section)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Payloads are ignored; a full rebind is done.
        onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Holders that own image requests release them through the Glide provider before the base
        // class recycles them.
        if (holder is OnRecycleListener) {
            holder.onRecycle(listGlideRequestBuilderProvider)
        }
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                VIEW_TYPE_MEDIA -> timelineViewHolderCreator.create(parent, listGlideRequestBuilderProvider, viewHolderDrawableLoader)
                VIEW_TYPE_SECTION -> TimelineSectionViewHolder.create(parent)
                VIEW_TYPE_SECTION_WITH_STATUS -> TimelineSectionWithStatusViewHolder.create(parent, onCloudClickedListener)
                else -> throw IllegalArgumentException("unknown view type $viewType")
            }

    override fun getItemViewType(position: Int): Int {
        // Row 0 is always the status header, whatever item sits there.
        if(position == 0) {
            return VIEW_TYPE_SECTION_WITH_STATUS
        }
        // Items that are not yet loaded (null) fall through to the media type.
        return if (getItem(position) is TimelineItem.Section) {
            VIEW_TYPE_SECTION
        } else {
            VIEW_TYPE_MEDIA
        }
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        // Resources are keyed by the hash of resourceId and sections and placeholders by their
        // timestamp. An unloaded null item gets NO_ID.
        return when (item) {
            is TimelineItem.Resource -> item.resource.resourceId.hashCode().toLong()
            is TimelineItem.Section -> item.timestamp
            is TimelineItem.Placeholder -> item.timestamp
            else -> RecyclerView.NO_ID
        }
    }

    /**
     * Returns a list of all currently loaded resources in this PagedList.
     */
    fun getLoadedResources(): List<Resource> {
        val loadedResources = mutableListOf<Resource>()
        // Only loaded entries are visited, so placeholders, sections and nulls are skipped. With
        // no list set, the result is empty.
        currentList?.forEach {
            if (it is TimelineItem.Resource) {
                loadedResources.add(it.resource)
            }
        }
        return loadedResources
    }

    /**
     * Returns the index of the resource with the requested resourceId
     * or -1 if it is not in the currently loaded PagedList.
     */
    fun getPosition(resourceId: String): Int {
        // A linear scan that returns the first match through a non-local return from the inline
        // lambda.
        currentList?.forEachIndexed { index, item ->
            if (item is TimelineItem.Resource && resourceId == item.resource.resourceId) {
                return index
            }
        }
        return -1
    }

    override fun getSectionTitle(position: Int): String {
        val item = getItem(position)
        // Resources use their creation time and headers or placeholders use their own timestamp,
        // so the scrollbar bubble matches the nearby section.
        val timestamp = when (item) {
            is TimelineItem.Resource -> item.resource.creationMillis
            is TimelineItem.Section -> item.timestamp
            is TimelineItem.Placeholder -> item.timestamp
            else -> null
        }

        // An unloaded item still gets a title, using the current time so the fast scroller never
        // fails.
        val titleTimestamp = if (timestamp == null) {
            Timber.e("Item was == null. Cannot generate date for it")
            System.currentTimeMillis()
        } else {
            timestamp
        }

        // Gives the abbreviated month name followed by the four-digit year, formatted for the
        // device locale.
        return DateFormat.format("MMM yyyy", Date(titleTimestamp)).toString()
    }

    fun setPreloadEnabled(preloadEnabled: Boolean) {
        this.preloadEnabled = preloadEnabled
    }

    override fun getPreloadItems(position: Int): List<Resource> {
        // Returns at most one model per position: nothing when disabled, without a list, or for
        // non-resource rows.
        val resources = if (!preloadEnabled || currentList == null) {
            emptyList()
        } else {
            // Reading a not-yet-loaded slot yields null, which fails the Resource check below and
            // gives an empty list.
            val item = currentList!![position]

            if (item !is TimelineItem.Resource) {
                emptyList()
            } else {
                val thumbnailUri = item.resource.thumbnailUri
                // Items without a thumbnail can't be preloaded and are only logged.
                if (thumbnailUri.isNullOrEmpty()) {
                    Timber.w("Image or Video without thumbnail: %s", item.resource.name)
                    emptyList()
                } else {
                    listOf(item.resource)
                }
            }
        }

        return resources
    }

    /**
     * The flag and thumbnail are checked again here, since preloading may be switched off between
     * picking a model and building its request. Returning null makes the preloader skip the item.
     */
    override fun getPreloadRequestBuilder(item: Resource): RequestBuilder<*>? =
            if (preloadEnabled && !TextUtils.isEmpty(item.thumbnailUri)) {
                listGlideRequestBuilderProvider.provideGlideRequestBuilderWithLowResThumbnail(item, true)
            } else {
                null
            }

    companion object {
        private const val VIEW_TYPE_MEDIA = 0
        private const val VIEW_TYPE_SECTION = 1
        private const val VIEW_TYPE_SECTION_WITH_STATUS = 2
        /**
         * Keys and compares timeline items for paged list diffing.
         */
        val RESOURCE_COMPARATOR = object : DiffUtil.ItemCallback<TimelineItem>() {

            override fun areItemsTheSame(oldItem: TimelineItem, newItem: TimelineItem) = when {
                // An old placeholder matches any new item, so a page loading in shows as an
                // in-place change rather than a remove and insert.
                oldItem is TimelineItem.Placeholder -> true
                oldItem is TimelineItem.Resource && newItem is TimelineItem.Resource -> oldItem.resource.resourceId == newItem.resource.resourceId
                else -> oldItem == newItem
            }

            // Relies on equals, so any field change counts as a content change.
            override fun areContentsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean = oldItem == newItem

            // The new item is sent as the payload, but the payload bind overload ignores it and
            // rebinds fully.
            override fun getChangePayload(oldItem: TimelineItem, newItem: TimelineItem): Any? = newItem
        }
    }
}
