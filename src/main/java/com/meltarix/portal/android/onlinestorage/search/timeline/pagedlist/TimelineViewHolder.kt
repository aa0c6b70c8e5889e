/*
 * Binds one timeline cell, whose root view is a LayeredImageView, to a TimelineItem. A resource
 * item gets a Glide thumbnail that cross-fades in, plus a play icon on layer 0 when its mime type
 * mentions video. Any other item gets the provider's placeholder image. Each bind also applies the
 * selection state: a background on layer 1 and a check icon on layer 2, with clicks disabled while
 * the item is selected. The selection library reads position and item through extractItemDetails,
 * and onRecycle cancels the cell's pending image load.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.meltarix.portal.android.onlinestorage.adapter.OnRecycleListener
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.selection.TimelineItemDetails

class TimelineViewHolder private constructor(
    itemView: View,
    private val requestBuilderProvider: ListGlideRequestBuilderProvider,
    private val drawableLoader: ViewHolderDrawableLoader,
    onItemClickListener: OnItemClickListener
) : RecyclerView.ViewHolder(itemView), OnRecycleListener, SelectionItemDetailsLookup.ItemDetailsExtractor {


    /**
     * Replaced on every bind and null until the first one; the click listener and
     * extractItemDetails read it at call time.
     */
    private var timelineItem: TimelineItem? = null
    /**
     * If the inflated layout's root is not a LayeredImageView, this cast throws a
     * ClassCastException.
     */
    private val layeredImageView: LayeredImageView = itemView as LayeredImageView

    /**
     * Position and item are read when the click happens, not captured at bind, so a reused holder
     * reports its current item; clicks at NO_POSITION or on non-resource items are dropped.
     */
    private val onItemClickedListener: (View) -> Unit = { _ ->
        val position = adapterPosition
        val currentItem = timelineItem
        if (position != RecyclerView.NO_POSITION && currentItem is TimelineItem.Resource) {
            onItemClickListener.onItemClicked(position, currentItem)
        }
    }

    init {
        itemView.setOnClickListener(onItemClickedListener)
    }

    /**
     * Must be called on every rebind, because the layer and listener state left by the previous
     * item is reset here, not in onRecycle.
     */
    fun bind(item: TimelineItem, isSelected: Boolean) {
        this.timelineItem = item
        if (item is TimelineItem.Resource) {
            val resource = item.resource
            setupThumbnail(resource)
            layeredImageView.contentDescription = resource.name
        } else {
            layeredImageView.contentDescription = ""
            toggleVideoPlayIcon(isPlayableVideo = false)
            // Clearing the earlier request first keeps a load from the previous item from landing
            // on top of the placeholder.
            requestBuilderProvider.getRequestManager().clear(layeredImageView)
            requestBuilderProvider.getPlaceholderResId()?.let { placeHolderResId ->
                layeredImageView.setImageResource(placeHolderResId)
            }
        }
        // This runs on every bind, so a holder that was selected gets its click listener back once
        // it is bound unselected.
        fixSelectionLibBugPassingThroughClicksInSelectionMode(isSelected)

        toggleSelectionMode(isSelected)
    }

    // While selected, the click listener is removed so clicks don't reach the item
    private fun fixSelectionLibBugPassingThroughClicksInSelectionMode(isSelected: Boolean) {
        val onClickListener: ((View) -> Unit)?
        if (isSelected) {
            onClickListener = null
        } else {
            onClickListener = onItemClickedListener
        }
        // Passing null removes the listener, so a tap on a selected cell never reaches
        // onItemClicked.
        itemView.setOnClickListener(onClickListener)
    }

    private fun setupThumbnail(resource: Resource) {
        // TextUtils.isEmpty treats a null and an empty URI alike, so neither starts a load; a
        // reused holder's earlier load is cleared instead.
        if (!TextUtils.isEmpty(resource.thumbnailUri)) {
            loadThumbnail(resource)
        } else {
            // Drops a play layer and a pending load left over from a reused holder, so the cell
            // shows neither the old image nor the old icon.
            toggleVideoPlayIcon(isPlayableVideo = false)
            requestBuilderProvider.getRequestManager().clear(layeredImageView)
        }
    }

    private fun loadThumbnail(resource: Resource) {
        // The play layer is removed first, so a holder reused from a video cell loses it unless
        // this resource is a video too.
        toggleVideoPlayIcon(isPlayableVideo = false)

        var glideRequest = requestBuilderProvider.provideGlideRequestBuilderWithLowResThumbnail(
            resource,
            showSpinner = false
        )

        glideRequest = glideRequest.transition(DrawableTransitionOptions.withCrossFade())

        glideRequest.into(layeredImageView)

        // This is a substring test, so "video/mp4" shows the icon; a null mime type fails the ==
        // true check and shows none.
        if (resource.mimeType?.contains("video") == true) {
            toggleVideoPlayIcon(isPlayableVideo = true)
        }
    }

    private fun createRequestListener(resource: Resource): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean = false

            override fun onResourceReady(
                drawable: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean = false
        }
    }

    /**
     * The play icon always sits on layer 0, so removing layer 0 clears it without touching the
     * selection layers 1 and 2.
     */
    private fun toggleVideoPlayIcon(isPlayableVideo: Boolean) {
        if (isPlayableVideo) {
            val imageWithZIndex = ImageWithZIndex(
                0,
                Image(drawableLoader.getBitmapFromVectorDrawable(R.drawable.cloud_ic_play_circle_filled))
            )
            layeredImageView.addLayers(imageWithZIndex)
        } else {
            layeredImageView.removeLayers(0)
        }
    }

    private fun toggleSelectionMode(isInSelectionMode: Boolean) {
        if (isInSelectionMode) {
            // The background is scaled with FILL to cover the whole cell, and the check icon on
            // layer 2 is drawn above it.
            layeredImageView.addLayers(
                ImageWithZIndex(
                    1,
                    Image(
                        drawableLoader.getBitmapFromVectorDrawable(R.drawable.cloud_shape_timeline_selection_background),
                        ScaleType.FILL
                    )
                ),
                ImageWithZIndex(
                    2,
                    Image(drawableLoader.getBitmapFromVectorDrawable(R.drawable.cloud_ic_done))
                )
            )
        } else {
            layeredImageView.removeLayers(1, 2)
        }
    }

    /**
     * Clears with the provider passed in, not the field, so whichever request manager the caller
     * holds cancels this view's load.
     */
    override fun onRecycle(glideRequestBuilderProvider: ListGlideRequestBuilderProvider) {
        glideRequestBuilderProvider.getRequestManager().clear(layeredImageView)
    }

    interface OnItemClickListener {
        fun onItemClicked(position: Int, timelineItem: TimelineItem)
    }

    /**
     * The position can be NO_POSITION and the item can be null if the holder has not been bound
     * yet.
     */
    override fun extractItemDetails(): ItemDetailsLookup.ItemDetails<String> {
        return TimelineItemDetails(adapterPosition, timelineItem)
    }

    companion object {

        @SuppressWarnings("MagicNumber")
        fun create(
            parent: ViewGroup,
            requestBuilderProvider: ListGlideRequestBuilderProvider,
            viewHolderDrawableLoader: ViewHolderDrawableLoader,
            onItemClickListener: OnItemClickListener
        ): TimelineViewHolder {
            // attachToRoot is false because the RecyclerView attaches the view itself.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.cloud_item_timeline_cell, parent, false)
            return TimelineViewHolder(
                view,
                requestBuilderProvider,
                viewHolderDrawableLoader,
                onItemClickListener
            )
        }

        private const val DEBUG_LOG = false
    }
}
