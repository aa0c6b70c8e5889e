/*
 * Backs the stable photo timeline screen. It exposes the paged timeline, its loading state and its
 * legend state, all taken from one TimelineDataSource, and it turns user actions and container
 * events into one-shot LiveData events for the view. Calling initialize subscribes once to the
 * account, folder, timeline, rename and connectivity streams, which are all held in one
 * CompositeDisposable, and then starts the data source. Folder and timeline changes, and
 * successful trash or rename operations, all go through reloadPhotoTimeline. Repository work runs
 * on the io scheduler and delivers results on the main thread, and onCleared disposes the
 * subscriptions and detaches the forever observer.
 */
package com.meltarix.portal.android.onlinestorage.search.stabletimeline

import android.net.NetworkInfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.pcl.PCLDisplayFilterValidator
import com.meltarix.portal.android.onlinestorage.pcl.PclLocation
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.pagedlist.TimelineDataSource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar.LegendState
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class TimelineViewModel(
    private val resourceRepository: ResourceRepository,
    private val pclProvider: PCLProvider,
    private val containerEvents : ContainerEvents,
    private val transferHelper: TransferHelper,
    private val timelineDataSource: TimelineDataSource
) : ViewModel() {

    companion object {
        /**
         * Tag passed to containerEvents.resourceRenameObservable to select the rename results
         * meant for this screen.
         */
        const val RENAME_DIALOG_EVENT_BUS_TAG = "timeline"
    }

    /**
     * Each SingleLiveData here carries a one-shot event for the view, such as opening a screen or
     * showing an error.
     */
    val copyActivity = SingleLiveData<Collection<Resource>>()
    private val disposables = CompositeDisposable()
    val error = SingleLiveData<Throwable>()
    val renameError = SingleLiveData<ResourceNameDialogFragment.ResourceNameError>()
    val renameDialog = SingleLiveData<Resource>()
    val moveActivity = SingleLiveData<Collection<Resource>>()
    val pclMessage = SingleLiveData<Optional<PCLMessage>>()
    val resourceBrowserWithScrollingActivity = SingleLiveData<Resource>()
    val resourceBrowserActivity = SingleLiveData<Resource>()
    val viewFile = SingleLiveData<Pair<Resource, List<Resource>>>()
    val startShareDialog = SingleLiveData<Resource>()
    val accountChanged = SingleLiveData<Boolean>()
    val clearSelection = SingleLiveData<Void>()
    /**
     * These three come straight from timelineDataSource, so the view observes the same LiveData
     * instances the data source updates.
     */
    val pagedResources: LiveData<List<TimelineItem>> = timelineDataSource.pagedList
    private var initialized = false
    val loadingState: MutableLiveData<LoadingState> = timelineDataSource.getInitialPageLoadingState()
    val legend: MutableLiveData<LegendState> = timelineDataSource.getLegendState()

    /**
     * Turns a failed load state into an error event. A SmartDriveException is forwarded unchanged,
     * any other exception is replaced by a SmartDriveException of NETWORK_RESPONSE_UNKNOWN_ERROR,
     * and states that are not errors are ignored. postValue lets it run from any thread.
     */
    private val httpConnectionErrorObserver: Observer<LoadingState> = Observer {
        if (it is LoadingState.Error) {
            if (it.exception is SmartDriveException) {
                error.postValue(it.exception)
            } else {
                error.postValue(
                    SmartDriveException(
                        ErrorType.NETWORK_RESPONSE_UNKNOWN_ERROR
                    )
                )
            }
        }
    }

    /**
     * Guarded by initialized, so only the first call subscribes and later calls do nothing. This
     * keeps the subscriptions and the forever observer from being added twice.
     */
    fun initialize() {
        if (!initialized) {
            initialized = true
            observeAccountChanges()
            observeFolderChanges()
            observeTimelineChanges()
            observeRenameDialog()
            observeInternetConnectivityAndRetryFailedPagesWhenConnected()
            // The data source is started only after all event subscriptions are in place.
            timelineDataSource.initialize()
            // observeForever has no lifecycle owner, so onCleared must remove this observer.
            loadingState.observeForever(httpConnectionErrorObserver)
        }
    }

    /**
     * Shared reload path: it invalidates the data source, then fires clearSelection so the view
     * drops its current selection.
     */
    fun reloadPhotoTimeline() {
        timelineDataSource.invalidate()
        clearSelection.call()
    }

    /**
     * Reloads on each timeline-altered event. Errors are only logged, and under Rx rules an error
     * also ends this subscription.
     */
    private fun observeTimelineChanges(): Boolean {
        return disposables.add(
            containerEvents.timelineAlteredObservable()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { reloadPhotoTimeline() },
                    { Timber.e(it) }
                )
        )
    }


    private fun observeRenameDialog() {
        disposables.add(containerEvents
            .resourceRenameObservable(RENAME_DIALOG_EVENT_BUS_TAG)
            .subscribe(
                {
                    // Success carries the resource and the new name. An Error result goes to
                    // renameError, not to the general error event.
                    if (it is Result.Success) {
                        rename(it.data.resourceToRename, it.data.newName)
                    } else if (it is Result.Error) {
                        renameError.value = it.error
                    }
                },
                { Timber.e(it) }
            )
        )
    }

    /**
     * Each account change is forwarded as accountChanged = true, and the view decides how to
     * react.
     */
    private fun observeAccountChanges() {
        disposables.add(containerEvents.accountChangesObservable()
            .subscribe(
                { accountChanged.postValue(true) },
                { Timber.e(it) }
            )
        )
    }

    /**
     * Folder changes reload the timeline the same way timeline changes do.
     */
    private fun observeFolderChanges() {
        disposables.add(containerEvents.folderChangesObservable()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { reloadPhotoTimeline() },
                { Timber.e(it) }
            )
        )
    }

    /**
     * Tries to display the PCL
     * Doesn't show the observed Exceptions.
     */
    fun displayPcl() {
        // The provider call runs on io. The resulting Optional may be empty and is posted either
        // way, leaving the check to the view.
        disposables.add(
            Maybe.fromCallable<Optional<PCLMessage>> {
                pclProvider.getMessageToDisplay(
                    PCLDisplayFilterValidator(PclLocation.TIMELINE)
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pclMessage.postValue(it)
                }, {
                    Timber.w(it, "Failed to fetch the pcl to display it")
                    CrashInfo.submitHandledCrash(it, "Failed to fetch the pcl to display")
                })
        )
    }

    /**
     * Only CONNECTED connectivity events pass the filter, and each one asks the data source to
     * retry the pages whose load failed.
     */
    private fun observeInternetConnectivityAndRetryFailedPagesWhenConnected() {
        disposables.add(
            containerEvents.internetConnectivityObservable()
                .subscribeOn(Schedulers.io())
                .filter { it.state() == NetworkInfo.State.CONNECTED }
                .subscribe(
                    {
                        timelineDataSource.retryLastFailedPages()
                    }, { Timber.e(it) }
                )
        )
    }

    fun onListScrolled(
        toPosition: Int,
        scrollSpeed: Int
    ) {
        // Scroll position and speed are passed unchanged to the data source.
        timelineDataSource.onListScrolled(toPosition, scrollSpeed)
    }

    fun openCopyActivity(resources: Collection<Resource>) {
        copyActivity.value = resources
    }

    fun openMoveActivity(resources: Collection<Resource>) {
        moveActivity.value = resources
    }

    /**
     * Trashing runs on io. On success the timeline reloads, and on failure the exception is set on
     * error on the main thread.
     */
    fun moveToTrash(resources: Collection<Resource>) {
        disposables.add(Completable.fromCallable { resourceRepository.moveToTrash(resources) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("moveToTrash finished successfully")
                reloadPhotoTimeline()
            }, { exception ->
                Timber.w(exception, "Error in moveToTrash")
                error.value = exception
            })
        )
    }

    fun openRenameDialog(resource: Resource) {
        renameDialog.value = resource
    }

    fun openResourceBrowserActivity(resource: Resource) {
        // Feeds resourceBrowserWithScrollingActivity, not the resourceBrowserActivity that open
        // uses for containers.
        resourceBrowserWithScrollingActivity.value = resource
    }

    fun startShareDialog(resource: Resource) {
        startShareDialog.value = resource
    }

    fun open(resource: Resource) {
        // Containers open in the resource browser. Any other resource is sent to viewFile, paired
        // with the resources currently loaded in the timeline.
        if (resource.isContainer) {
            resourceBrowserActivity.value = resource
        } else {
            viewFile.value = Pair(resource, getLoadedResources())
        }
    }

    /**
     * Collects the resources from the current paged list and skips items of other TimelineItem
     * kinds. For example, one non-resource item followed by resources A and B yields [A, B]. A
     * null list value yields an empty list.
     */
    private fun getLoadedResources(): MutableList<Resource> {
        val resourceList: MutableList<Resource> = mutableListOf()
        val timelineItems: List<TimelineItem>? = pagedResources.value?.toList()
        timelineItems?.forEach { item ->
            if (item is TimelineItem.Resource) {
                resourceList.add(item.resource)
            }
        }
        return resourceList
    }

    /**
     * Follows the same io-then-main pattern as moveToTrash: success reloads the timeline and
     * failure is sent to error.
     */
    private fun rename(resource: Resource, newName: String) {
        disposables.add(Completable.fromCallable { resourceRepository.rename(resource, newName) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("Rename finished successfully")
                reloadPhotoTimeline()
            }, { exception ->
                Timber.w(exception, "Error while renaming")
                error.value = exception
            })
        )
    }

    fun downloadFilesWithDownloadManager(selectedItems: Set<Resource>) {
        transferHelper.startDownload(selectedItems)
    }

    override fun onCleared() {
        // Subscriptions are disposed before the data source is cleared, so no event handler calls
        // into it afterwards.
        disposables.clear()
        timelineDataSource.onCleared()
        loadingState.removeObserver(httpConnectionErrorObserver)
    }
}
