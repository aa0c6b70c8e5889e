/*
 * Drives the timeline screen. It exposes the paged list, loading state and legend taken from the
 * persisted data source, and turns user actions and container events into SingleLiveData events
 * that the fragment observes. initialize must run first: it subscribes to account, folder,
 * timeline, rename and connectivity events, starts the data source, and begins watching the
 * loading state for errors. Trash, rename and PCL lookups run on the io scheduler and report on
 * the main thread, where a successful trash or rename reloads the timeline and a failure is sent
 * to error. onCleared disposes every subscription and detaches the forever observer.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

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
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.pcl.PCLDisplayFilterValidator
import com.meltarix.portal.android.onlinestorage.pcl.PclLocation
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.search.LoadingState
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelineItem
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.TimelinePersistedDataSource
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar.LegendState
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import timber.log.Timber

class TimelineViewModel(
    private val resourceRepository: ResourceRepository,
    private val pclProvider: PCLProvider,
    private val containerEvents: ContainerEvents,
    private val transferHelper: TransferHelper,
    private val timelineDataSource: TimelinePersistedDataSource
) : ViewModel() {

    /**
     * These are event channels the fragment observes to show errors and dialogs or to open other
     * screens.
     */
    val error: SingleLiveData<Throwable?> = SingleLiveData()
    val renameError: SingleLiveData<ResourceNameError> = SingleLiveData()
    val renameDialog: SingleLiveData<Resource> = SingleLiveData()
    val pclMessage: SingleLiveData<Optional<PCLMessage>> = SingleLiveData()
    val moveActivity: SingleLiveData<Collection<Resource>> = SingleLiveData()
    val copyActivity: SingleLiveData<Collection<Resource>> = SingleLiveData()
    val resourceBrowserWithScrollingActivity: SingleLiveData<Resource> = SingleLiveData()
    val resourceBrowserActivity: SingleLiveData<Resource> = SingleLiveData()
    val viewFile: SingleLiveData<Pair<Resource, List<Resource>>> = SingleLiveData()
    val startShareDialog: SingleLiveData<Resource> = SingleLiveData()
    val accountChanged: SingleLiveData<Boolean> = SingleLiveData()
    val clearSelection: SingleLiveData<Void?> = SingleLiveData()

    /**
     * These are read once from the data source at construction. reloadPhotoTimeline also writes
     * loadingState directly.
     */
    val pagedResources: LiveData<List<TimelineItem>> = timelineDataSource.pagedList
    val loadingState: MutableLiveData<LoadingState> = timelineDataSource.initialPageLoadingState
    val legend: MutableLiveData<LegendState> = timelineDataSource.legendState

    private val disposables = CompositeDisposable()
    /**
     * Turns every Error loading state into an error event. A SmartDriveException is passed on
     * unchanged, and any other exception becomes a SmartDriveException with
     * NETWORK_RESPONSE_UNKNOWN_ERROR, so this path only ever emits that type. All other states are
     * ignored.
     */
    private val httpConnectionErrorObserver = Observer<LoadingState> { state ->
        if (state is LoadingState.Error) {
            if (state.exception is SmartDriveException) {
                error.postValue(state.exception)
            } else {
                error.postValue(SmartDriveException(ErrorType.NETWORK_RESPONSE_UNKNOWN_ERROR))
            }
        }
    }

    /**
     * Guards initialize so that repeated calls don't subscribe twice, restart the data source or
     * attach the observer again.
     */
    private var initialized = false

    fun initialize(showPreview: Boolean) {
        if (!initialized) {
            initialized = true
            observeAccountChanges()
            observeFolderChanges()
            observeTimelineChanges()
            observeRenameDialog()
            observeInternetConnectivityAndRetryFailedPagesWhenConnected()
            timelineDataSource.initialize(showPreview)
            // observeForever is needed because the view model has no lifecycle owner. The observer
            // stays attached until onCleared removes it.
            loadingState.observeForever(httpConnectionErrorObserver)
        }
    }

    /**
     * Uses hard invalidation for a new account, unlike the soft invalidation in
     * reloadPhotoTimeline. Both paths also clear the selection.
     */
    fun onAccountChanged() {
        timelineDataSource.invalidateHard()
        clearSelection.call()
    }

    fun reloadPhotoTimeline() {
        // LOADING is set before the invalidation, so the UI shows progress right away. setValue
        // must run on the main thread, which is why every caller here observes on the main thread.
        loadingState.setValue(LoadingState.LOADING)
        timelineDataSource.invalidateSoft()
        clearSelection.call()
    }

    /**
     * Subscribes and observes on the main thread because reloadPhotoTimeline calls setValue.
     */
    private fun observeTimelineChanges() = disposables.add(containerEvents.timelineAlteredObservable()
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { reloadPhotoTimeline() }, Consumer<Throwable> { Timber.e(it) }))

    /**
     * Listens only for rename results carrying this screen's tag. A Success carries the resource
     * and its new name and starts the rename; an Error forwards its ResourceNameError to
     * renameError.
     */
    private fun observeRenameDialog() {
        disposables.add(containerEvents.resourceRenameObservable(RENAME_DIALOG_EVENT_BUS_TAG).subscribe(
                Consumer { nameResult ->
                    if (nameResult is Result.Success) {
                        nameResult as Result.Success<ResourceNameDialogFragment.ResourceName>
                        val resourceToRename = nameResult.data.resourceToRename
                        val newName = nameResult.data.newName
                        rename(resourceToRename, newName)
                    } else if (nameResult is Result.Error) {
                        renameError.setValue((nameResult as Result.Error<ResourceNameError>).error)
                    }
                }, Consumer<Throwable> { Timber.e(it) }))
    }

    /**
     * Uses postValue because this stream has no observeOn, so the event may arrive off the main
     * thread.
     */
    private fun observeAccountChanges() {
        disposables.add(containerEvents.accountChangesObservable()
                .subscribe(Consumer { accountChanged.postValue(true) }, Consumer<Throwable> { Timber.e(it) }))
    }

    private fun observeFolderChanges() {
        disposables.add(containerEvents.folderChangesObservable()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { reloadPhotoTimeline() }, Consumer<Throwable> { Timber.e(it) }))
    }

    /**
     * Looks up the PCL message for the timeline location on the io scheduler. Maybe.fromCallable
     * completes empty when the provider returns null, so pclMessage is posted only for a non-null
     * result. Failures are logged and reported as handled crashes, not surfaced to the user.
     */
    fun displayPcl() {
        disposables.add(
            Maybe.fromCallable { pclProvider.getMessageToDisplay(PCLDisplayFilterValidator(PclLocation.TIMELINE)) }
                .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                    Consumer { pclMessage.postValue(it) },
                    Consumer { error ->
                        Timber.w(error, "Failed to fetch the pcl to display it")
                        CrashInfo.submitHandledCrash(error, "Failed to fetch the pcl to display")
                    })
        )
    }

    /**
     * Each CONNECTED event retries the data source's last failed pages, and all other network
     * states are filtered out. Results are not switched to the main thread, so the retry runs on
     * whatever thread emits.
     */
    private fun observeInternetConnectivityAndRetryFailedPagesWhenConnected() {
        disposables.add(containerEvents.internetConnectivityObservable()
            .subscribeOn(Schedulers.io())
            .filter { it.state() == NetworkInfo.State.CONNECTED }
            .subscribe(
                    Consumer { timelineDataSource.retryLastFailedPages() }, Consumer<Throwable> { Timber.e(it) }))
    }

    /**
     * Passes the position and speed to the data source as they are.
     */
    fun onListScrolled(toPosition: Int, scrollSpeed: Int) {
        timelineDataSource.onListScrolled(toPosition, scrollSpeed)
    }

    fun openCopyActivity(resources: Collection<Resource>) {
        copyActivity.setValue(resources)
    }

    fun openMoveActivity(resources: Collection<Resource>) {
        moveActivity.setValue(resources)
    }

    /**
     * Runs the repository call on the io scheduler. Success reloads the timeline and failure goes
     * to error; setValue works here because results are observed on the main thread.
     */
    fun moveToTrash(resources: Collection<Resource>) {
        disposables.add(Completable.fromCallable { resourceRepository.moveToTrash(resources) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    Timber.d("moveToTrash finished successfully")
                    reloadPhotoTimeline()
                }, Consumer { exception ->
                    Timber.w(exception, "Error in moveToTrash")
                    error.setValue(exception)
                }))
    }

    fun openRenameDialog(resource: Resource) {
        renameDialog.setValue(resource)
    }

    fun openResourceBrowserActivity(resource: Resource) {
        resourceBrowserWithScrollingActivity.setValue(resource)
    }

    fun startShareDialog(resource: Resource) {
        startShareDialog.setValue(resource)
    }

    /**
     * A container opens the resource browser. A file opens the viewer together with every resource
     * currently loaded in the timeline.
     */
    fun open(resource: Resource) {
        if (resource.isContainer) {
            resourceBrowserActivity.setValue(resource)
        } else {
            viewFile.setValue(Pair(resource, getLoadedResources()))
        }
    }

    /**
     * Copies the current paged list and keeps only TimelineItem.Resource entries; it returns an
     * empty list if nothing is loaded yet. For example, a list of 5 items of which 3 are
     * TimelineItem.Resource yields those 3 resources, in list order.
     */
    private fun getLoadedResources(): List<Resource> {
        val loadedItems = pagedResources.value?.toList()
        val photoResources = ArrayList<Resource>()
        loadedItems?.let {
            for (timelineItem in loadedItems) {
                if (timelineItem is TimelineItem.Resource) {
                    photoResources.add(timelineItem.resource)
                }
            }
        }
        return photoResources
    }

    /**
     * Follows the same pattern as moveToTrash: the repository call runs on the io scheduler,
     * success reloads the timeline, and failure is set on error.
     */
    private fun rename(resource: Resource, newName: String) {
        disposables.add(Completable.fromCallable { resourceRepository.rename(resource, newName) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    Timber.d("Rename finished successfully")
                    reloadPhotoTimeline()
                }, Consumer { exception ->
                    Timber.w(exception, "Error while renaming")
                    error.setValue(exception)
                }))
    }

    fun downloadFilesWithDownloadManager(selectedItems: Set<Resource>) {
        transferHelper.startDownload(selectedItems)
    }

    /**
     * Disposes every Rx subscription, then lets the data source release its own work. Finally it
     * removes the forever observer, which would otherwise keep this view model referenced from
     * loadingState.
     */
    override fun onCleared() {
        disposables.clear()
        timelineDataSource.onCleared()
        loadingState.removeObserver(httpConnectionErrorObserver)
    }

    companion object {
        /**
         * This tag selects this screen's rename results from the shared container event stream.
         */
        const val RENAME_DIALOG_EVENT_BUS_TAG = "timeline"
    }
}
