/*
 * Backs a media detail screen: it publishes a resource and the EXIF-derived date, file, device and
 * location data to LiveData, and handles rename, move, share and description edits. initialize
 * runs once; it publishes the given resource at once and then republishes every repository update
 * for the same id, looking up the parent each time. Rename results arrive through the dialog event
 * bus, are written on the io scheduler and then re-queried. Description edits flow through a
 * processor: an edited copy is published immediately, while the repository write is debounced.
 * Subscriptions live in two CompositeDisposables, and onCleared clears the first.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.TimelineAlteredEventBus

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

@Suppress("LongParameterList")
class MediaDetailViewModel(
        private val context: Context,
        private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
        private val exifDataManager: ExifDataManager,
        private val resourceRepository: ResourceRepository,
        private val timelineAlteredEventBus: TimelineAlteredEventBus,
        private val descriptionUpdateFrequency: Long,
        private val hostApi: HostApi
) : ViewModel() {

    /**
     * Makes later initialize calls return early, so repository and event bus subscriptions are not
     * added twice.
     */
    private var initialized: Boolean = false

    val showRenameDialogLiveData = SingleLiveData<Resource>()
    val showMoveDialogLiveData = SingleLiveData<Resource>()
    /**
     * Holds the EXIF creation time in milliseconds, as read from exifDataManager after each init.
     */
    val dateLiveDate = MutableLiveData<Long>()
    val fileInfoLiveData = MutableLiveData<FileInfo>()
    val parentInfoLiveData = MutableLiveData<Resource>()
    val deviceDetailLiveData = MutableLiveData<DeviceInfo>()
    val locationDataLiveData = LocationDataLiveData()
    val resourceLiveData = MutableLiveData<Resource>()
    /**
     * Carries the resource state to hand back to the caller; it is set when the repository copy
     * differs from the initial one, or on each description edit.
     */
    val setResultingResourceLiveData = SingleLiveData<Resource>()
    val renameErrorLiveData = SingleLiveData<ResourceNameDialogFragment.ResourceNameError>()
    val error = SingleLiveData<Throwable>()

    /**
     * Edits offered before initialize subscribes are not delivered to anyone.
     */
    private val descriptionChangedEmitter = PublishProcessor.create<String>()

    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that starting a new description write cancels only the
     * previous write.
     */
    private val updateDescriptionDisposable = CompositeDisposable()


    fun initialize(resource: Resource) {
        if (initialized) {
            return
        }
        initialized = true

        // Publish information available from MediaDetails to UI as soon as possible
        publishNewResource(resource)

        // Load an up-to-date resource from the repository.
        queryResource(resource)

        observeRenameDialog()

        updateDescriptionOnDescriptionChangedEvent()
    }

    /**
     * Each Optional that is present republishes the resource; empty ones are dropped, so a deleted
     * resource simply stops producing updates.
     */
    private fun queryResource(resource: Resource) {
        val flowable = resourceRepository
                .getResourceFlowable(resource.resourceId)
                .subscribeOn(Schedulers.io())
                .filter { it.isPresent }
                .map { it.value }
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(flowable
                .subscribe({ queryResource ->
                    // Update the internal view to the queried resource.
                    publishNewResource(queryResource)
                    // Compares by equals against the resource first passed in, not the last one
                    // published, so every later emission that differs from it posts the result and
                    // timeline event again.
                    if (queryResource != resource) {
                        setResultingResourceLiveData.value = queryResource
                        timelineAlteredEventBus.post()
                    }
                }, {
                    Timber.e(it)
                }))
    }

    private fun publishNewResource(resultResource: Resource?) {
        // init must come before notifyResourceIsReady, which reads the EXIF values it loads; a
        // null resource throws here.
        exifDataManager.init(resultResource!!.resourceId)

        notifyResourceIsReady(resultResource)
        initParent(resultResource.parentResourceId)
    }

    /**
     * One-shot lookup; if the parent is missing, parentInfoLiveData keeps its previous value.
     */
    private fun initParent(parentId: String) {
        val maybe = resourceRepository
                .getResource(parentId)
                .subscribeOn(Schedulers.io())
                .filter { it.isPresent }
                .map { it.value }
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(maybe.subscribe(
                {
                    parentInfoLiveData.value = it
                },
                {
                    Timber.e(it)
                }))
    }

    private fun notifyResourceIsReady(resource: Resource) {
        resourceLiveData.value = resource

        dateLiveDate.value = exifDataManager.createdTimeMilli
        val fileInfo = FileInfo(
                exifDataManager.documentedWidth,
                exifDataManager.documentedHeight,
                exifDataManager.calculatedPixelSize,
                exifDataManager.fileSize,
                exifDataManager.fileName,
                resource.parentResourceId
        )
        fileInfoLiveData.value = fileInfo

        // Device details and location are published only when the host is not all-in-one.
        if (!hostApi.isAllInOne) {
            val deviceInfo = DeviceInfo(exifDataManager.model,
                    exifDataManager.exposureTime,
                    exifDataManager.fNumber,
                    exifDataManager.lensLength,
                    exifDataManager.ISOValue)
            deviceDetailLiveData.value = deviceInfo
            exifDataManager.documentedLatLng?.let {
                // Both coordinates must be non-null when the pair exists, otherwise the non-null
                // assertions throw.
                locationDataLiveData.resolveLocationData(context, it.first!!, it.second!!)
            }
        }
    }

    private fun observeRenameDialog() {
        disposables.add(resourceNameDialogEventBus
                .getEvents(RENAME_DIALOG_EVENT_BUS_TAG)
                .subscribe({ result ->
                    if (result is Result.Success) {
                        val resourceName = result.data
                        rename(resourceName.resourceToRename, resourceName.newName)
                    } else if (result is Result.Error) {
                        renameErrorLiveData.value = result.error
                    }
                }, {
                    Timber.e(it)
                })
        )
    }

    fun openRenameDialog() {
        // Emits null if no resource has been published yet.
        showRenameDialogLiveData.value = resourceLiveData.value
    }

    @SuppressLint("CheckResult")
    private fun rename(resource: Resource, newName: String) {
        // On success, the resource's id is queried again, which adds another repository
        // subscription to disposables; failures use postValue because they arrive on an io thread.
        Single.fromCallable { resourceRepository.rename(resource, newName) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { queryResource(resource) },
                        { error.postValue(it) }
                )
    }

    override fun onCleared() {
        disposables.clear()
    }

    fun onMoveClicked() {
        showMoveDialogLiveData.value = resourceLiveData.value
    }

    /**
     * Re-queries by the current resource's id to pick up the new parent; throws if nothing has
     * been published yet.
     */
    fun onMoveCompleted(@Suppress("UNUSED_PARAMETER") newParentResourceId: String) {
        queryResource(resourceLiveData.value!!)
    }

    fun onShareSettingsCompleted() {
        queryResource(resourceLiveData.value!!)
    }

    private fun updateDescriptionOnDescriptionChangedEvent() {
        disposables.add(
                descriptionChangedEmitter
                        .doOnNext { newDescription ->
                            if (shouldUpdateDescription(newDescription)) {
                                // doOnNext runs on the thread that calls onEditedDescription,
                                // before the debounce, so the edited copy is published at once;
                                // because setValue is used, that call must come from the main
                                // thread.
                                setResultingResourceLiveData
                                        .value = resourceLiveData
                                        .value!!
                                        .copy(description = newDescription)
                            }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .debounce(descriptionUpdateFrequency, TimeUnit.MILLISECONDS)
                        .filter { shouldUpdateDescription(it) }
                        .subscribe({
                            // Only the last edit after descriptionUpdateFrequency ms of quiet gets
                            // here; with 1000 and edits at 0, 400 and 900 ms, only the 900 ms text
                            // is written, at about 1900 ms, after shouldUpdateDescription
                            // re-checks it against the current resource.
                            updateDescription(it, resourceLiveData.value!!)
                        }, {
                            Timber.e(it)
                        })
        )
    }

    private fun updateDescription(newDescription: String,
                                  resource: Resource) {
        // Disposes of an earlier write that is still running before the newer text is sent.
        updateDescriptionDisposable.clear()
        updateDescriptionDisposable.add(
                Single.fromCallable {
                    resourceRepository.updateDescription(resource, newDescription)
                    timelineAlteredEventBus.post()
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, {
                            Timber.e(it)
                            error.postValue(it)
                        })
        )
    }

    fun onEditedDescription(resourceDescription: String) {
        descriptionChangedEmitter.offer(resourceDescription)
    }

    /**
     * An empty string counts as no change when the stored description is null: null vs "" gives
     * false, null vs "a" gives true, and "a" vs "" gives true.
     */
    private fun shouldUpdateDescription(newDescription: String) =
            newDescription != resourceLiveData.value!!.description
                    && (newDescription != "" || resourceLiveData.value!!.description != null)

    companion object {
        // Picks out this screen's rename dialog results from the shared event bus.
        const val RENAME_DIALOG_EVENT_BUS_TAG = "media_detail"
    }
}
