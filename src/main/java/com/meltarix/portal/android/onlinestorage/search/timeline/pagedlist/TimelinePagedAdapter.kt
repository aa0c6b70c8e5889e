/*
 * Adapts a paged list of timeline items to a RecyclerView with three row kinds: media rows for
 * anything that is not a section, plain date headers, and a header with a cloud-status control
 * used only when a section sits at position 0. getItemViewType picks the kind, onCreateViewHolder
 * builds the matching holder, and onBindViewHolder feeds that holder its item, plus the selection
 * state for media rows. The same list also backs the fast-scroll bubble, which shows a month and
 * year for any row, and Glide preloading, which asks for at most one thumbnail per position while
 * preloadEnabled is true. RESOURCE_COMPARATOR is handed to PagedAdapter to compare old and new
 * items.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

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
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.genericpaging.PagedAdapter

import java.util.ArrayList
import java.util.Date

import timber.log.Timber

class TimelinePagedAdapter(
    private val timelineViewHolderCreator: ViewHolderCreator<TimelineViewHolder>,
    private val viewHolderDrawableLoader: ViewHolderDrawableLoader,
    private val listGlideRequestBuilderProvider: ListGlideRequestBuilderProvider,
    private val timelineSelectionChecker: SelectionChecker<TimelineItem>,
    private val onCloudClickedListener: TimelineSectionWithStatusViewHolder.OnCloudClickedListener
) : PagedAdapter<TimelineItem>(Companion.RESOURCE_COMPARATOR), ListPreloader.PreloadModelProvider<Resource>, SectionTitleProvider {

    /**
     * One switch shared by both preload callbacks; it starts on and changes only through
     * setPreloadEnabled.
     */
    private var preloadEnabled = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type already encodes the item's class, so each cast below matches what
        // getItemViewType saw for this position; media rows also ask the selection checker so the
        // holder can draw its checked state.
        when (getItemViewType(position)) {
            VIEW_TYPE_MEDIA ->
                (holder as TimelineViewHolder).let { viewHolder ->
                    val item = getItem(position)!!
                    val isSelected = timelineSelectionChecker.isSelected(item)
                    viewHolder.bind(item, isSelected)
                }
            VIEW_TYPE_SECTION ->
                (holder as TimelineSectionViewHolder).bind(getItem(position) as TimelineItem.Section)
            VIEW_TYPE_SECTION_WITH_STATUS ->
                (holder as TimelineSectionWithStatusViewHolder).bind(getItem(position) as TimelineItem.Section)
        }
    }

    /**
     * Payloads are ignored, including the new item that getChangePayload supplies, so every
     * partial update becomes a full rebind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Holders that implement OnRecycleListener receive the shared Glide request-builder
        // provider for their own recycle work before the base class handles the holder.
        if (holder is OnRecycleListener) {
            (holder as OnRecycleListener).onRecycle(listGlideRequestBuilderProvider)
        }
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MEDIA -> timelineViewHolderCreator.create(parent, listGlideRequestBuilderProvider, viewHolderDrawableLoader)
            VIEW_TYPE_SECTION -> TimelineSectionViewHolder.create(parent)
            VIEW_TYPE_SECTION_WITH_STATUS -> TimelineSectionWithStatusViewHolder.create(parent, onCloudClickedListener)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    /**
     * Only a section can get the status header, and only at the top. For example, items [Section,
     * Resource, Placeholder, Section] give types 2, 0, 0, 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && getItem(position) is TimelineItem.Section) {
            VIEW_TYPE_SECTION_WITH_STATUS
        } else if (getItem(position) is TimelineItem.Section) {
            VIEW_TYPE_SECTION
        } else {
            VIEW_TYPE_MEDIA
        }
    }

    /**
     * Resources are keyed by the hash of their resourceId, and sections and placeholders by their
     * timestamp; any other value, including null, gets NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return when (val item = getItem(position)) {
            is TimelineItem.Resource -> item.resource.resourceId.hashCode().toLong()
            is TimelineItem.Section -> item.timestamp
            is TimelineItem.Placeholder -> item.timestamp
            else -> RecyclerView.NO_ID
        }
    }

    /**
     * Builds a fresh list on every read. It keeps only resource items, in list order, and skips
     * sections and placeholders; it is empty when no list is loaded.
     */
    val loadedResources: List<Resource>
        get() {
        return ArrayList<Resource>().apply {
            currentList?.let {
                it.forEach {
                    if (it is TimelineItem.Resource) {
                        add(it.resource)
                    }
                }
            }
        }
    }

    /**
     * A linear scan that returns the adapter position of the first resource with this id.
     * Positions count section rows too, and -1 means there is no list or no match.
     */
    fun getPosition(resourceId: String): Int {
        currentList?.let { list ->
            list.forEachIndexed { index, item ->
                if (item is TimelineItem.Resource && resourceId == item.resource.resourceId) {
                    return index
                }
            }
        }

        return -1
    }

    /**
     * Fast-scroll label: the item's date formatted as an abbreviated month and a four-digit year,
     * using the creation time for resources. An item with no timestamp is logged and labelled with
     * the current month instead.
     */
    override fun getSectionTitle(position: Int): String {
        val currentItem = getItem(position)
        val timestamp: Long? = when (currentItem) {
            is TimelineItem.Resource -> currentItem.resource.creationMillis
            is TimelineItem.Section -> currentItem.timestamp
            is TimelineItem.Placeholder -> currentItem.timestamp
            else -> null
        }
        if (timestamp == null) {
            Timber.e("Item was == null. Cannot generate date for it")
            return DateFormat.format("MMM yyyy", System.currentTimeMillis()).toString()
        }
        return DateFormat.format("MMM yyyy", Date(timestamp)).toString()
    }

    fun setPreloadEnabled(preloadEnabled: Boolean) {
        this.preloadEnabled = preloadEnabled
    }

    /**
     * Returns at most one resource: the one at this position. It does so only if preloading is on,
     * a list exists, the row is a resource and it has a thumbnail URI; sections, placeholders and
     * media without a thumbnail yield an empty list.
     */
    override fun getPreloadItems(position: Int): List<Resource> {
        var preloadList: List<Resource> = emptyList()
        if (preloadEnabled && currentList != null) {
            val timelineItem = currentList!![position]
            if (timelineItem is TimelineItem.Resource) {
                val resource = timelineItem.resource
                if (!resource.thumbnailUri.isNullOrEmpty()) {
                    preloadList = listOf(resource)
                } else {
                    Timber.w("Image or Video without thumbnail: %s", resource.name)
                }
            }
        }
        return preloadList
    }

    override fun getPreloadRequestBuilder(item: Resource): RequestBuilder<*>? {
        // Repeats the preload and thumbnail checks so a disabled preload or a missing thumbnail
        // yields no request; otherwise it asks the provider for a low-resolution thumbnail
        // request.
        return if (preloadEnabled && !TextUtils.isEmpty(item.thumbnailUri)) {
            listGlideRequestBuilderProvider.provideGlideRequestBuilderWithLowResThumbnail(item, true)
        } else null
    }

    companion object {
        private const val VIEW_TYPE_MEDIA = 0
        private const val VIEW_TYPE_SECTION = 1
        private const val VIEW_TYPE_SECTION_WITH_STATUS = 2

        /**
         * Item identity: any old placeholder matches whatever replaces it, so a placeholder filled
         * by a resource counts as the same item changing rather than a removal plus an insertion.
         * Resources match by resourceId, and all other pairs match by equality.
         */
        val RESOURCE_COMPARATOR = object : DiffUtil.ItemCallback<TimelineItem>() {
            override fun areItemsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean {
                if (oldItem is TimelineItem.Placeholder) {
                    return true
                } else if (oldItem is TimelineItem.Resource && newItem is TimelineItem.Resource) {
                    return oldItem.resource.resourceId == newItem.resource.resourceId
                }

                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean {
                return oldItem == newItem
            }

            override fun getChangePayload(oldItem: TimelineItem, newItem: TimelineItem): Any {
                return newItem
            }
        }
    }
}
