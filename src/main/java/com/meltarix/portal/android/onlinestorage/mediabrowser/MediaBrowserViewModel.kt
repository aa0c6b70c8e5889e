/*
 * Drives a swipeable media viewer: it narrows a resource list to media items, tracks which one is
 * shown, and publishes the list, page position, alerts, errors and the item to cast through
 * LiveData. initialize fills the list once, and onPageSelected, onResourceChanged and
 * deleteCurrentItem move currentResourceIndex before going through updateResources or
 * castResource. castResource looks up a download URI on the IO dispatcher and emits the item only
 * when that lookup succeeds and has not been replaced by a newer one. Work launches in
 * viewModelScope, which onCleared cancels.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.app.Activity
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.TimelineAlteredEventBus
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.DataHelper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MediaBrowserViewModel(
    private var tracker: Tracker,
    private var downloadUrlRepository: DownloadUrlRepository,
    private var resourceRepository: ResourceRepository,
    private val timelineAlteredEventBus: TimelineAlteredEventBus,
    // dispatcher and scope can be injected; they default to IO and a main-thread supervisor scope
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val viewModelScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
) : ViewModel() {
    // public fields
    val resources = MutableLiveData<List<Resource>>()
    val deleteProgressDialog = MutableLiveData<Boolean>()
    val exception = SingleLiveData<Exception>()
    val alertMessage = SingleLiveData<Int>()
    val castResource = SingleLiveData<Resource>()
    var viewPagerPageChanger = MutableLiveData<Int>()
    var lastItemDeleted = SingleLiveData<Void>()

    // private fields
    private var uriLoadingJob: Job? = null
    /**
     * Index into resources.value, kept in range only through setCurrentResourceIndex.
     */
    private var currentResourceIndex = 0
    private var isInitialized = false

    private fun setCurrentResourceIndex(value: Int) {
        // A missing list, or any value not below the list size, resets to 0; for example, 5 with
        // three resources gives 0.
        currentResourceIndex = if (resources.value?.size != null && value < resources.value!!.size) value else 0
    }

    /**
     * Throws when resources.value is null, so it needs initialize to have published a list first.
     */
    private fun getCurrentResource() = resources.value!![currentResourceIndex]

    fun initialize(
        initialSelection: Int,
        selectedResource: Resource,
        initialResources: List<Resource>
    ) = viewModelScope.launch {
        // Only the first call has any effect; later calls leave the list and index untouched.
        if (!isInitialized) {
            isInitialized = true
            setCurrentResourceIndex(initialSelection)
            // A one-item list with the selected resource is published first, so getCurrentResource
            // works while the filtered list is being built.
            resources.value = listOf(selectedResource)
            updateResources(selectedResource, initialResources)
        }
    }

    private suspend fun updateResources(
        selectedResource: Resource,
        resourcesToFilter: List<Resource>
    ) {
        val (mediaList, selectedResourcePosition) =
            getMediaAndSelectedResourcePositionFromList(resourcesToFilter, selectedResource)
        // On an empty result the previous list stays in place and the index falls back to 0.
        if (mediaList.isEmpty()) {
            this.alertMessage.value = R.string.cloud_toast_error_showing_image
        } else {
            this.resources.value = mediaList
        }
        // The position is set after the list, because setCurrentResourceIndex checks it against
        // the current list size.
        setCurrentResourceIndex(selectedResourcePosition)
        viewPagerPageChanger.value = currentResourceIndex
        castResource(getCurrentResource())
    }

    private suspend fun getMediaAndSelectedResourcePositionFromList(
        resourcesToFilter: List<Resource>,
        currentVisibleResource: Resource
    ): ResourcesWithSelectedPosition =
        withContext(ioDispatcher) {
            val mediaResources = ArrayList<Resource>()
            var selectedResourcePosition = 0
            // The position is the count of media items seen before the match. For [doc, imgA,
            // imgB] with imgB selected, one item precedes it, giving 1. A non-media match points
            // at the next media item. No match leaves 0.
            for (item in resourcesToFilter) {
                if (item.resourceId == currentVisibleResource.resourceId) {
                    selectedResourcePosition = mediaResources.size
                }
                if (item.isMedia) {
                    mediaResources.add(item)
                }
            }
            ResourcesWithSelectedPosition(mediaResources, selectedResourcePosition)
        }

    fun onPageSelected(position: Int) = viewModelScope.launch {
        // Tracking fires only for a real page change, not for re-selecting the current page.
        if (position != currentResourceIndex) {
            tracker.callTracker(TrackerSection.ACTION_GALLERY_VIEW_OPEN)
        }
        setCurrentResourceIndex(position)
        castResource(getCurrentResource())
        // A sticky post keeps the latest selection for subscribers that register later.
        EventBus.getDefault().postSticky(PreviewFragmentSelectedEvent(getCurrentResource()))
    }

    fun onResourceChanged(changedResource: Resource) = viewModelScope.launch {
        if (getCurrentResource() != changedResource) {
            // Swaps the current resource for its changed copy in the shared IMAGE_BROWSER list,
            // then refilters it with the changed copy as the selection.
            val resourcesList = DataHelper.getResources(DataHelper.DataType.IMAGE_BROWSER) ?: ArrayList()
            val index = resourcesList.indexOf(getCurrentResource())
            if (index >= 0) {
                resourcesList[index] = changedResource
            }
            updateResources(changedResource, resourcesList)
        }
    }

    fun startSharingPickerActivity(activity: Activity) {
        SharingPickerActivity.start(activity, getCurrentResource(), 981)
    }

    fun castCurrentResource() = viewModelScope.launch { castResource(getCurrentResource()) }

    private suspend fun castResource(item: Resource) {
        coroutineScope {
            // Cancelling the earlier lookup means only the most recent selection can reach
            // castResource or alertMessage.
            uriLoadingJob?.cancel()
            uriLoadingJob = viewModelScope.launch {
                val result = downloadUriForResource(item)

                when {
                    // If the job has been canceled, the lack of result is non relevant.
                    isActive && result is Result.Success<Uri> -> castResource.value = item
                    isActive && result is Result.Error -> alertMessage.setValue(R.string.cast_error)
                }
            }
        }
    }

    private suspend fun downloadUriForResource(item: Resource): Result<Uri, Exception> =
        withContext(ioDispatcher) {
            return@withContext downloadUrlRepository.getDownloadUriForResource(item)
        }

    fun deleteCurrentItem() = viewModelScope.launch {
        deleteProgressDialog.value = true
        try {
            // Any exception from the repository or the list update lands in the catch, which hides
            // the dialog and publishes the exception.
            resourceRepository.moveToTrashOrDelete(getCurrentResource())
            val resources = removeResourceFromTheList(getCurrentResource())
            deleteProgressDialog.value = false
            Timber.d("Resource successfully moved to the trash")
            alertMessage.value = R.plurals.cloud_info_files_deleted
            if (resources.isNotEmpty()) {
                // The index already points at the item before the deleted one, or stays 0.
                // Deleting index 2 of four shows the old index 1, and deleting index 0 shows the
                // item that followed.
                val nextResource = resources[currentResourceIndex]
                updateResources(nextResource, resources)
            } else {
                lastItemDeleted.call()
            }
            // Subscribers are notified after both the non-empty and the last-item branch.
            timelineAlteredEventBus.post()
        } catch (e: Exception) {
            deleteProgressDialog.value = false
            exception.value = e
        }
    }

    private suspend fun removeResourceFromTheList(resource: Resource): ArrayList<Resource> {
        return withContext(ioDispatcher) {
            val resourcesList = ArrayList<Resource>(this@MediaBrowserViewModel.resources.value!!)
            resourcesList.remove(resource)
            // The index moves back one unless it is already 0 or the list is now empty. The range
            // check inside still uses the list size before removal.
            if (resourcesList.isNotEmpty() && currentResourceIndex != 0) {
                setCurrentResourceIndex(currentResourceIndex - 1)
            }
            resourcesList
        }
    }

    override fun onCleared() {
        // Also stops a pending URI lookup, so no result is published after clearing.
        viewModelScope.cancel()
    }
}
