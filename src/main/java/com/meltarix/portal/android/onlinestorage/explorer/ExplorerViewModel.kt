package com.meltarix.portal.android.onlinestorage.explorer

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.deviceinfo.DevicePerformanceIndicator
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Provides functionality to navigate through folders and manage the active view state
 * of the folder content.
 *
 * It makes sure to load content of a folder from backend or local cache and delegates
 * management of the UI state of the folder content to [FolderContentStateMachine].
 *
 * It also observes change in account state and folder structure changes.
 */
class ExplorerViewModel(
    private val explorerRepository: ExplorerRepository,
    val devicePerformanceIndicator: DevicePerformanceIndicator,
    private val containerEvents: ContainerEvents,
    private val folderContentStateMachine: FolderContentStateMachine,
    private val viewModelScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
) : ViewModel() {

    var isFileViewModeList = false

    val folderContentLiveData: LiveData<FolderContentState>
        get() = folderContentStateMachine.getFolderContent()

    private val showLoading = MutableLiveData<Boolean>()

    val showLoadingLiveData: LiveData<Boolean>
        get() = showLoading

    private val error = SingleLiveData<Throwable>()
    val errorLiveData: LiveData<Throwable>
        get() = error

    private val title = SingleLiveData<String>()

    val copyActivity = SingleLiveData<Collection<Resource>>()

    val moveActivity = SingleLiveData<Collection<Resource>>()

    val downloadResources = SingleLiveData<Collection<Resource>>()

    val renameDialog = SingleLiveData<Resource>()

    val shareActivity = SingleLiveData<Resource>()

    val titleLiveData: LiveData<String>
        get() = title

    /**
     * Assigned only in initialize; every member that reads it throws
     * UninitializedPropertyAccessException if called before initialize.
     */
    private lateinit var navigationManager: NavigationManager

    private var initialized: Boolean = false

    var currentScrollPosition: ScrollPosition?
        get() = navigationManager.currentScrollPosition
        set(currentScrollPosition) {
            navigationManager.currentScrollPosition = currentScrollPosition
        }

    val currentResourceId: String
        get() = navigationManager.currentNavigationSegment.resource.resourceId

    /**
     * @return layout used for the view that presents content of a folder
     */
    val mainViewResourceId: Int
        get() = R.layout.cloud_fragment_resource_list

    /**
     * Checks if navigation is at the root of the folder structure.
     *
     * @return true if current state of navigation is root, false otherwise
     */
    fun isRoot(): Boolean {
        return navigationManager.isRoot()
    }

    private var folderLoadingJob: Job? = null

    /**
     * Assigned in initialize and disposed in onCleared, so onCleared expects initialize to have
     * run.
     */
    private lateinit var disposable: Disposable // TODO: check how to migrate to coroutines

    private lateinit var renameDisposable: Disposable

    /**
     * Initializes the ExplorerViewModel (and internal parts). Only the first call has an effect.
     *
     * @param args      optional data
     */
    fun initialize(args: Bundle?) {
        // Guards against repeated calls, e.g. when the view is recreated, so navigation is not
        // reset and observers are not registered twice.
        if (!initialized) {
            initialized = true

            // Restores the segments written by storeNavigation from args, or starts at the root
            // segment when none are stored.
            navigationManager = NavigationManagerFactory.restoreOrCreate(args, NavigationManagerFactory.createRootSegment())

            viewModelScope.launch {
                showLoading.value = false // TODO: unneeded here?
                // Suspends for as long as the flow keeps emitting; it ends when viewModelScope is
                // cancelled in onCleared.
                observeFolderListsDbChanges()
            }

            observerAccountChanges()
            observeRenameResults()
        }
    }

    /**
     * Observes changes to the content of a folder and informs [FolderContentStateMachine]
     */
    private suspend fun observeFolderListsDbChanges() {
        explorerRepository.observeResourceList()
            .onEach { Timber.d("Send value") }
            .filter { resourceId ->
                // check if current folder is modified,
                // ignore changes to other folders and trigger reloading of DB data only on current folder
                val needUpdate = currentResourceId == resourceId
                Timber.d("Send value ($resourceId / $needUpdate): $currentResourceId")
                needUpdate
            }
            .collect {
                Timber.d("Collected value: $it")
                loadFolderContentFromDb()
            }.also {
                Timber.d("finished collection")
            }
    }

    private fun observerAccountChanges() {
        disposable =
            containerEvents.accountChangesObservable().subscribe({
                // An account change reloads the folder currently shown, not the root.
                requestFolderContent()
            }, {
                Timber.e(it, "Error while observing account changes")
            })
    }

    /**
     * Returns the Job so callers can wait for the navigation; resources that are not containers
     * are ignored.
     */
    fun clickOnResource(resource: Resource): Job {
        // TODO: execute in background
        return viewModelScope.launch {
            if (resource.isContainer) {
                navigationManager.goDown(NavigationSegment(resource))
                requestFolderContent()
            }
        }
    }

    fun requestFolderContent() {
        // The title is set right away, before any content arrives, from the segment navigation has
        // just moved to.
        title.value = navigationManager.currentNavigationSegment.resource.name

        // Cancels any load still running so an earlier folder's result cannot overwrite the state
        // of the folder now shown.
        folderLoadingJob?.cancel()
        folderLoadingJob = viewModelScope.launch {
            try {
                showLoading.value = true

                // Cached DB content is shown first, before the backend request; when that request
                // updates the DB, the observer reloads the DB data for this folder again.
                loadFolderContentFromDb()

                explorerRepository.requestFolderContent(currentResourceId)
            } catch (e: SmartDriveException) {
                Timber.e(e)
                error.value = e
                // Re-applies the content already held, with the flag set to true, so the view
                // keeps its data after a backend error.
                folderContentStateMachine.setupContentState(folderContentStateMachine.getCurrentFolderContent(), true)
            } finally {
                // Runs on success, on SmartDriveException and on cancellation, so the loading
                // indicator is cleared unless a newer load cancelled this one and took over.
                if (isActive) {
                    showLoading.value = false
                    folderLoadingJob = null
                }
            }
        }
    }

    private suspend fun loadFolderContentFromDb() {
        // check if folder data is available in DB
        folderContentStateMachine.setupContentState(explorerRepository.getFolderContentFromDB(currentResourceId))
    }

    /**
     * @return true if back was possible, false otherwise (client should finish)
     */
    fun backPressed(): Boolean {
        // goUp returns false at the root; then nothing is reloaded and the caller should finish.
        if (navigationManager.goUp()) {
            requestFolderContent()
            return true
        }

        return false
    }

    fun goBackToRoot() {
        // Local copy read once for the root-alias check; when already at root, nothing is
        // reloaded.
        val currentResourceId = this.currentResourceId
        if (currentResourceId != SmartDriveCommunicator.getAliases().root) {
            navigationManager.backToRoot()
            requestFolderContent()
        }
    }

    fun storeNavigation(args: Bundle) {
        NavigationManagerFactory.storeNavigationSegments(args, navigationManager.navigationSegments)
    }

    /**
     * Moves the selection to the trash and lists the folder again.
     */
    fun onActionDelete(selectedResources: Set<Resource>, selectedWithoutFavItemCount: Int): Boolean {
        Timber.d("Moving %d of %d items to the trash", selectedResources.size, selectedWithoutFavItemCount)
        runOnFolder { explorerRepository.moveToTrash(currentResourceId, selectedResources) }
        return true
    }

    /**
     * The folder to copy into is picked on another screen, which the fragment opens.
     */
    fun onActionCopy(selectedResources: Set<Resource>): Boolean {
        copyActivity.value = selectedResources
        return true
    }

    fun onActionMove(selectedResources: Set<Resource>): Boolean {
        moveActivity.value = selectedResources
        return true
    }

    fun onActionDownload(selectedResources: Set<Resource>): Boolean {
        downloadResources.value = selectedResources
        return true
    }

    /**
     * Asks the fragment for the name dialog; its result comes back through [ContainerEvents].
     */
    fun onActionRename(selectedResource: Resource?): Boolean {
        selectedResource ?: return false
        renameDialog.value = selectedResource
        return true
    }

    fun onActionShare(selectedResource: Resource?): Boolean {
        selectedResource ?: return false
        shareActivity.value = selectedResource
        return true
    }

    private fun observeRenameResults() {
        renameDisposable = containerEvents.resourceRenameObservable(RENAME_EVENT_TAG).subscribe({ result ->
            when (result) {
                is Result.Success -> result.data.resourceToRename?.let { resource ->
                    runOnFolder { explorerRepository.rename(resource, result.data.newName) }
                }
                is Result.Error -> error.value = SmartDriveException(
                    if (result.error == ResourceNameError.NAME_IS_EMPTY) ErrorType.GENERAL_NAME_EMPTY else ErrorType.GENERAL_NAME_NOT_VALID,
                    result.error.name)
            }
        }, {
            Timber.e(it, "Error while observing renames")
        })
    }

    /**
     * Runs a change of the folder's content on the RestFS, then lists the folder again.
     */
    private fun runOnFolder(change: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                change()
                requestFolderContent()
            } catch (e: SmartDriveException) {
                Timber.e(e)
                error.value = e
            }
        }
    }

    override fun onCleared() {
        // Cancelling the scope stops the DB observer and any folder load still running.
        viewModelScope.cancel()
        disposable.dispose()
        renameDisposable.dispose()
    }

    companion object {
        const val RENAME_EVENT_TAG = "EXPLORER_RENAME_TAG"
    }
}
