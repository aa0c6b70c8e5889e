/*
 * Lists the open transfers of one direction in a RecyclerView and rereads them from the queue
 * helper once a second while the screen is resumed. onResume starts the refresh loop and onPause
 * removes it, so nothing polls while the screen is hidden. Each read stores every item's progress
 * in an LRU cache keyed by the id as a string, and rows read it back when bound. A row's click
 * cancels the transfer whose id the clicked view holds as its String tag, then redraws.
 */
package com.meltarix.portal.android.onlinestorage.transfer.ui

import android.os.Bundle
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.Status
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper.QueueItem

/**
 * The open transfers of one direction as they run; a row's cancel button cancels it.
 */
abstract class TransferQueueActivity(private val direction: Int) : AppCompatActivity() {

    private val queueHelper: TransferQueueHelper by lazy { ComponentProvider.getApplicationComponent().transferQueueHelper }
    /**
     * Holds at most PROGRESS_CACHE_SIZE entries. With more open items than that, the least
     * recently put ids are evicted during the same refresh.
     */
    private val progress = LruCache<String, Int>(PROGRESS_CACHE_SIZE)
    private lateinit var list: RecyclerView

    // The transfer services write progress and status to the queue alone, so the open screen reads
    // it again every second.
    private val refresh: Runnable = object : Runnable {
        override fun run() {
            showQueue()
            // Reposting through the list keeps the loop on the main thread. The loop runs until
            // onPause removes this runnable.
            list.postDelayed(this, REFRESH_MILLIS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
    }

    override fun onResume() {
        super.onResume()
        // Draws at once, and that first run also schedules the next one.
        refresh.run()
    }

    override fun onPause() {
        list.removeCallbacks(refresh)
        super.onPause()
    }

    private fun showQueue() {
        val items = queueHelper.getOpenItems(direction)
        items.forEach { progress.put(it.id.toString(), it.progress) }
        // A new adapter over the fresh item list is swapped in on each refresh. The false argument
        // keeps RecyclerView from removing and recycling all current views at every swap.
        list.swapAdapter(object : RecyclerView.Adapter<QueueItemViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = QueueItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cloud_item_transfer, parent, false),
                View.OnClickListener { view ->
                    queueHelper.cancel((view.tag as String).toLong())
                    // Redraws at once instead of waiting up to REFRESH_MILLIS for the next tick.
                    showQueue()
                })

            override fun onBindViewHolder(holder: QueueItemViewHolder, position: Int) = holder.update(items[position], progress)

            override fun getItemCount() = items.size
        }, false)
    }

    class QueueItemViewHolder(itemView: View, onClick: View.OnClickListener) : TransferViewHolder<QueueItem>(itemView, onClick) {

        override fun update(modelObject: QueueItem, lruProgressCache: LruCache<String, Int>) {
            // Only the processing and failed queue statuses map to a Status. Every other status
            // passes null.
            val status = when (modelObject.status) {
                TransferQueueHelper.STATUS_PROCESSING -> Status.PROCESSING
                TransferQueueHelper.STATUS_FAILED -> Status.FAILED
                else -> null
            }
            update(modelObject.name, modelObject.size, status, null, modelObject.errorType, modelObject.id.toString(), lruProgressCache)
        }
    }

    companion object {
        private const val PROGRESS_CACHE_SIZE = 100
        private const val REFRESH_MILLIS = 1000L
    }
}
