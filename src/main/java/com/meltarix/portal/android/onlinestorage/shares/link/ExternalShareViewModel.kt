/*
 * Drives the screen for a share opened through an external link: it loads a share folder's details
 * over the network, turns them into a sorted list of resources, and publishes loading, content,
 * PIN, title and error states through LiveData. initialize must be called first. It restores or
 * creates the share context (owner id, share hash, optional PIN), registers the share with
 * ExternalShareContextEditor, starts the first load and subscribes to upload and name-dialog
 * events. Every load goes from requestFolderContent to getShareDetails. The first successful
 * response creates the NavigationManager, and navigation, uploads and folder creation then act on
 * its current segment. A successful root load also links the share to the account once through
 * ConnectedSharesRepository, while not-found, expired and PIN errors update or delete that stored
 * link.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment.ResourceName
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter.ToResourceConverter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result.Error
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result.Success
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.link.ShareContentState.ERROR
import com.meltarix.portal.android.onlinestorage.shares.link.ShareContentState.LOADED
import com.meltarix.portal.android.onlinestorage.shares.link.ShareContentState.LOADING
import com.meltarix.portal.android.onlinestorage.shares.link.ShareContentState.REQUIRE_PIN
import com.meltarix.portal.android.onlinestorage.shares.link.ShareContentState.WRONG_PIN
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * ViewModel for external shares. It manages the loading state and retrieving data for shares.
 */
class ExternalShareViewModel(
    private val externalShareCommunicator: ExternalShareCommunicator,
    private val transferHelper: TransferHelper,
    private val externalShareContextEditor: ExternalShareContextEditor,
    private val listSorter: ResourceListSorter,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
    private val connectedSharesRepository: ConnectedSharesRepository
) : ViewModel() {

    /**
     * Holds the getShareDetails requests and the three event-bus subscriptions, so that onCleared
     * can dispose them together.
     */
    private var disposables = CompositeDisposable()

    /**
     * Receives failures from loading, renaming, folder creation and trashing. For loads, it is
     * only set for network and unknown errors; PIN, expiry and not-found cases are reported
     * through shareContentState instead.
     */
    private val error = SingleLiveData<Throwable>()
    val errorLiveData: LiveData<Throwable> = error

    /**
     * Moves through LOADING, then LOADED with the resource list, REQUIRE_PIN, WRONG_PIN or one of
     * the ERROR values. The rename and create-folder dialogs only act while it holds LOADED.
     */
    private val shareContentState = MutableLiveData<ShareContentState>()
    val shareContentStateLiveData: LiveData<ShareContentState> = shareContentState

    /**
     * Set to the name of the current navigation segment before each load. It is also posted once
     * when the navigation manager is first created from a response.
     */
    private val title = MutableLiveData<String>()
    val titleLiveData: LiveData<String> = title

    /**
     * Carries real share data only after a root load. Loads of sub-folders publish a placeholder
     * with expiration -1 and all flags false.
     */
    private val shareInfo = MutableLiveData<ShareInfo>()
    val shareInfoLiveData: LiveData<ShareInfo> = shareInfo

    /**
     * Boolean that indicates whether the writable actions should be shown (depending on what permissions the current share has)
     */
    private val writableActionsVisibility = MutableLiveData<Boolean>()
    val writableActionsVisibilityLiveData: LiveData<Boolean> = writableActionsVisibility

    /**
     * Set only when linking the share to the account fails, with the error mapped by
     * ConnectingShareErrorType.fromThrowable.
     */
    private val connectShareError = SingleLiveData<ConnectingShareErrorType>()
    val connectShareErrorLiveData: LiveData<ConnectingShareErrorType> = connectShareError

    /**
     * Error related to the name of a file or folder.
     */
    private val resourceNameError = SingleLiveData<ResourceNameDialogFragment.ResourceNameError>()
    val resourceNameErrorLiveData: LiveData<ResourceNameDialogFragment.ResourceNameError> = resourceNameError

    /**
     * Holds the owner id, share hash and the PIN last passed to getShareDetails. Every request to
     * ExternalShareCommunicator and TransferHelper reads it, so a wrong PIN stays here until the
     * next attempt replaces it.
     */
    private lateinit var shareContext: ExternalShareContextWithPin
    /**
     * Needed by every ConnectedSharesRepository call; it is set at the start of initialize, before
     * any request runs.
     */
    private lateinit var accountId: AccountId

    // Sort order does not belong to navigationManager/currentNavigationSegment
    // It is associated with the lifecycle of external share screen
    private var sortOrder: SortOrder = SortOrder.NAME_ASC

    /**
     * Stays uninitialized until it is restored from a bundle or the first successful response
     * arrives. Each public method that navigates checks isInitialized first, and isRoot counts the
     * uninitialized state as root.
     */
    private lateinit var navigationManager: NavigationManager
    /**
     * Makes initialize run its body only once per ViewModel instance, so a recreated Activity that
     * calls it again does not reload the share or subscribe twice.
     */
    private var initialized = false

    /**
     * Indicates whether the view of the external share is in list or grid mode.
     */
    var isFileViewModeList = true

    /**
     * Retrieves the current [SortOrder] for the files (associated with this share).
     */
    val currentSortOrder
        get() = sortOrder

    /**
     * Unlike openFolder and storeCurrentScrollPosition, this getter and setter do not check
     * isInitialized. Reading or writing it before the navigation manager exists throws
     * UninitializedPropertyAccessException.
     */
    var currentScrollPosition
        get() = navigationManager.currentScrollPosition
        set(value) {
            navigationManager.currentScrollPosition = value
        }

    /**
     * Used as a run-once flag: the share is linked to the account only on the first root load that
     * finds this uninitialized.
     */
    private lateinit var connectShareToAccountDisposable: Disposable
    /**
     * Shared by updateShareHasExpired and updateShareHasPin, so whichever runs first is the only
     * stored-share update on error for this ViewModel. For example, after a REQUIRE_PIN update, a
     * later expired response does not update the stored share.
     */
    private lateinit var updateConnectedShareOnErrorDisposable: Disposable

    /**
     * Becomes true once the user expands the header and never resets. parseShareInfo uses it to
     * keep the user's expanded or collapsed choice across reloads.
     */
    private var shareHeaderHasBeenShown: Boolean = false

    /**
     * Initializes this viewModel. You should always call this method before relying on this viewModel for business logic.
     *
     * @param savedInstanceState - the savedState from the activity. May be empty when the ViewModel is started from another one.
     * @param ownerId - the ownerId for the share. May be empty when the ViewModel is restored from the savedInstanceState.
     * @param shareHash - the shareHash for the share. May be empty when the ViewModel is restored from the savedInstanceState.
     * @param accountId - the accountId of the user's entity.
     */
    fun initialize(savedInstanceState: Bundle?, ownerId: String, shareHash: String, accountId: AccountId) {
        // Later calls are ignored entirely, even with a different ownerId, shareHash or accountId.
        if (!initialized) {
            initialized = true
            this.accountId = accountId

            if (savedInstanceState != null) {
                // If the bundle holds no navigation segments, the navigation manager stays
                // uninitialized, and the first load below targets the share root.
                if (NavigationManagerFactory.isRestorableFromBundle(savedInstanceState)) {
                    navigationManager =
                        NavigationManagerFactory.restoreOrCreate(savedInstanceState, NavigationManagerFactory.createRootSegment())
                }
                // A bundle that exists must contain the share context and a sort order that
                // SortOrder.fromString accepts; otherwise the !! assertions throw
                // NullPointerException.
                val shareContextFromBundle: ExternalShareContextWithPin? = savedInstanceState.getParcelable(STATE_SHARE_CONTEXT)
                shareContext = shareContextFromBundle!!

                val sortOrderFromBundle = SortOrder.fromString(savedInstanceState.getString(STATE_SORT_ORDER))
                sortOrder = sortOrderFromBundle!!

                // Both values are missing from a bundle that onSaveInstanceState did not write;
                // getBoolean then yields false and getString yields null.
                writableActionsVisibility.value =
                    savedInstanceState.getBoolean(STATE_WRITABLE_ACTIONS_VISIBILITY)
                title.value = savedInstanceState.getString(STATE_TITLE)
                shareHeaderHasBeenShown = savedInstanceState.getBoolean(STATE_SHARE_HEADER_SHOWN)
            } else {
                // A fresh start has no PIN, so the first request goes out without one and may come
                // back as REQUIRE_PIN.
                shareContext = ExternalShareContextWithPin(ExternalShareContext(ownerId, shareHash), null)
            }

            // always add externalShareContext to ExternalShareContextEditor
            externalShareContextEditor.addExternalShare(shareContext.externalShareContext)

            // With a restored navigation manager, this reloads the folder that was open; otherwise
            // it loads the share root.
            requestFolderContent()

            observeExternalShareAlteration()
            observeRenameDialog()
            observeCreateFolderNameDialog()
        }
    }

    private fun observeExternalShareAlteration() {
        // Refreshes only on FILE_UPLOADED events whose data is the id of the currently shown
        // folder, and only once navigation exists. Uploads into other folders, or other event
        // types, are ignored.
        disposables.add(externalShareAlteredEventBus.events
            .filter { (eventType, dataToPass) ->
                this::navigationManager.isInitialized &&
                    eventType == ExternalShareAlteredEventBus.EventType.FILE_UPLOADED &&
                    dataToPass == navigationManager.currentNavigationSegment.resource.resourceId
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refresh() }, { Timber.e(it) })
        )
    }

    /**
     * Retrieves the details of the share/folder using an API request.
     *
     * @param resourceId the id of the resource. If omitted, it will load the root folder of the share.
     * @param pin the pin of the share (if this input is already known/the user has already been asked for it).
     * Not every share link is protected with pin.
     */
    fun getShareDetails(
        resourceId: String = SmartDriveCommunicator.getAliases().root,
        pin: String? = shareContext.pin
    ) {
        // The PIN is stored in shareContext before the request, so later operations use it even if
        // it turns out wrong. ExternalShareContextEditor only receives it after a successful
        // response.
        shareContext = shareContext.copy(pin = pin)

        shareContentState.value = LOADING
        // The blocking network call runs on the io scheduler. Because the map step also runs
        // there, its helpers use postValue rather than setting LiveData values directly.
        disposables.add(Single.fromCallable {
            externalShareCommunicator.getShareDetails(
                shareContext.externalShareContext.ownerId,
                shareContext.externalShareContext.shareHash,
                resourceId,
                pin
            )
        }
            .map { shareDetailsResponse ->
                // we should not load anymore the share details after this point without the PIN.
                // will set/replace the pin only when a network request succeeds.
                externalShareContextEditor.addExternalShare(shareContext.externalShareContext, pin)

                // Only a root load carries the share record. It links the share to the account and
                // parses expiry and permissions. A sub-folder load gets the placeholder ShareInfo,
                // which overwrites the previous value in the success handler.
                val shareInfoParsed = if (resourceId == SmartDriveCommunicator.getAliases().root) {
                    connectExternalShareToAccountIfNeeded(shareDetailsResponse)
                    parseShareInfo(shareDetailsResponse)
                } else {
                    ShareInfo(-1, false, false, false)
                }

                // Must run before decideWritableActionsVisibility so that isRoot reflects the
                // newly created navigation manager rather than the uninitialized default.
                initializeNavigationManagerIfNeeded(resourceId, shareDetailsResponse)

                decideWritableActionsVisibility(shareDetailsResponse)

                val resourceList = mapResponseToResources(shareDetailsResponse)

                // while building the resource list, we cache the externalShareContext for the resources
                // so that they know where they're coming from.
                externalShareContextEditor.addExternalResources(resourceList, shareContext.externalShareContext)

                // Exceptions thrown anywhere in this map, such as a null share record in
                // parseShareInfo, reach the error handler below. There, anything other than the
                // listed types becomes ERROR.UNKNOWN.
                ExternalShareState(resourceList, shareInfoParsed)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ externalShareState ->
                shareContentState.value = LOADED(externalShareState.resources)
                shareInfo.value = externalShareState.shareInfo
            }, { error ->
                writableActionsVisibility.postValue(false)
                // Every failure first hides the writable actions. WRONG_PIN deliberately leaves
                // the stored share untouched, REQUIRE_PIN and EXPIRED_SHARE update it once, and
                // not-found may delete it.
                when (error) {
                    is ExternalShareCommunicator.PinMissingException -> {
                        shareContentState.value = REQUIRE_PIN
                        updateShareHasPin()
                    }
                    is ExternalShareCommunicator.WrongPinException -> {
                        shareContentState.value = WRONG_PIN
                        // don't update share when user enters wrong password
                    }
                    is ExternalShareCommunicator.ExpiredShareException -> {
                        shareContentState.value = ERROR.EXPIRED_SHARE
                        updateShareHasExpired()
                    }
                    is ExternalShareCommunicator.NotFoundException -> handleNotFoundShare()
                    is SmartDriveException -> {
                        // Only network errors keep the distinct CONNECTION_PROBLEM state. Other
                        // SmartDriveException types are treated like any unexpected exception and
                        // reported as handled crashes.
                        if (error.type.isNetworkException) {
                            shareContentState.value = ERROR.CONNECTION_PROBLEM
                            this.error.value = error
                        } else {
                            handleGetDetailsUnknownException(error)
                        }
                    }
                    else -> handleGetDetailsUnknownException(error)
                }
            }))
    }

    private fun parseShareInfo(shareDetailsResponse: ResponseInfo): ShareInfo {
        // Expects the root response to contain a share list whose first entry has an expiration. A
        // missing value throws here and ends the load as ERROR.UNKNOWN.
        val shareItem = shareDetailsResponse.share!!.share[0]!!
        val expirationTimestamp = shareItem.expirationMillis!!
        val hasPermissionToWrite = shareItem.resourcePermission.writable
        // Before the user has ever expanded the header it always starts expanded. Afterwards, the
        // current expanded flag is kept, or true if shareInfo is still empty. For example, a user
        // who expanded and then collapsed it gets false after a refresh.
        val initialExpandedState = if (shareHeaderHasBeenShown) {
            shareInfo.value?.isExpanded ?: true
        } else {
            true
        }
        return ShareInfo(expirationTimestamp, hasPermissionToWrite, true, initialExpandedState)
    }

    private fun observeRenameDialog() {
        // The tag string must match the one used when the rename dialog was shown; results for
        // other tags are not delivered here.
        disposables.add(resourceNameDialogEventBus.getEvents("EXTERNAL_SHARE_RENAME_TAG")
            .subscribe({ resourceNameResult ->
                // we limit renaming to be possible only here.
                if (resourceNameResult is Success) {
                    (shareContentState.value as? LOADED)?.run {
                        // The rename request is sent only when the new name differs from the name
                        // currently listed for that resource.
                        if (isNameChanged(this, resourceNameResult)) {
                            rename(resourceNameResult)
                        }
                    }
                } else if (resourceNameResult is Error) {
                    resourceNameError.value = resourceNameResult.error
                }
            }, { Timber.e(it) }))
    }

    private fun observeCreateFolderNameDialog() {
        disposables.add(
            resourceNameDialogEventBus.getEvents("EXTERNAL_SHARE_CREATE_FOLDER_TAG")
                .subscribe({ resourceNameResult ->
                    // folders are only created while the share content is loaded
                    if (resourceNameResult is Success) {
                        (shareContentState.value as? LOADED)?.run {
                            val resourceName = resourceNameResult.data.newName
                            createFolder(resourceName)
                        }
                    } else if (resourceNameResult is Error) {
                        resourceNameError.value = resourceNameResult.error
                    }
                }, { Timber.e(it) })
        )
    }

    /**
     * The subscription is not kept; on success the current folder is reloaded, and any failure
     * goes to errorLiveData.
     */
    @SuppressLint("CheckResult")
    private fun rename(resourceNameResult: Success<ResourceName>) {
        Completable.fromCallable {
            externalShareCommunicator.renameResource(
                shareContext.externalShareContext.ownerId,
                shareContext.externalShareContext.shareHash,
                resourceNameResult.data.resourceToRename.resourceId,
                resourceNameResult.data.newName,
                shareContext.pin
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refresh() }, { error.value = it })
    }

    /**
     * Returns false only when the loaded list contains the same resource id with the same new
     * name. For example, renaming "a.txt" to "a.txt" returns false, while "a.txt" to "b.txt", or
     * any rename against an empty list, returns true.
     */
    private fun isNameChanged(
        shareContentState: LOADED,
        resourceNameResult: Success<ResourceName>
    ): Boolean {
        val list = shareContentState.resources
        return if (list.isEmpty()) {
            true
        } else {
            !list.any {
                it.resourceId == resourceNameResult.data.resourceToRename.resourceId &&
                    it.name == resourceNameResult.data.newName
            }
        }
    }

    private fun updateShareHasExpired() {
        // Runs only if neither this nor updateShareHasPin has started before. Failures are only
        // logged, since the screen already shows EXPIRED_SHARE.
        if (!this::updateConnectedShareOnErrorDisposable.isInitialized) {
            updateConnectedShareOnErrorDisposable = Single
                .fromCallable {
                    // an expiration time in the past marks the share as expired
                    connectedSharesRepository.updateConnectedShareOnError(
                        accountId,
                        shareContext.externalShareContext,
                        expirationMillis = 1L
                    )
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { Timber.w(it, "Could not update the share expiration") })
        }
    }

    private fun updateShareHasPin() {
        // Marks the stored share as requiring a PIN. It is skipped if an earlier error update
        // already used the shared disposable.
        if (!this::updateConnectedShareOnErrorDisposable.isInitialized) {
            updateConnectedShareOnErrorDisposable = Single
                .fromCallable {
                    connectedSharesRepository.updateConnectedShareOnError(
                        accountId,
                        shareContext.externalShareContext,
                        shareHasPin = true
                    )
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { Timber.w(it, "Could not update the share pin state") })
        }
    }

    /**
     * Handles a share that was not found: a connected share is deleted, otherwise only the state is updated.
     */
    @SuppressLint("CheckResult")
    private fun handleNotFoundShare() {
        // Runs entirely on the io scheduler, so all state changes use postValue. Any failure,
        // including a failed delete after NOT_FOUND_CONNECTED was posted, ends in the plain
        // NOT_FOUND state.
        Completable.fromCallable {
            val isShareConnected = connectedSharesRepository.isShareConnected(
                shareContext.externalShareContext
            )
            if (isShareConnected) {
                shareContentState.postValue(ERROR.NOT_FOUND_CONNECTED)
                connectedSharesRepository.deleteShare(shareContext.externalShareContext.shareHash)

                // Notifies other listeners that the list of connected shares changed after the
                // share was deleted.
                externalShareAlteredEventBus.post(
                    ExternalShareAlteredEventBus.Event(
                        ExternalShareAlteredEventBus.EventType.CONNECTED_SHARE_MODIFIED
                    )
                )
            } else {
                shareContentState.postValue(ERROR.NOT_FOUND)
            }
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
            { },
            { error ->
                shareContentState.postValue(ERROR.NOT_FOUND)
                Timber.w(error, "Error while trying to figure out if share is connected")
            })
    }

    private fun connectExternalShareToAccountIfNeeded(shareResponse: ResponseInfo) {
        // Called from the io thread inside getShareDetails' map. The result is observed on the
        // main thread because connectShareError is set with value.
        if (!this::connectShareToAccountDisposable.isInitialized) {
            connectShareToAccountDisposable =
                Single.fromCallable {
                    connectedSharesRepository.createOrUpdateConnectedShare(
                        accountId, shareContext.externalShareContext, shareResponse
                    )
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { error ->
                        val errorType = ConnectingShareErrorType.fromThrowable(error)
                        connectShareError.value = errorType

                        // Only UNKNOWN and LIMIT_REACHED failures are reported as handled crashes;
                        // other error types are only published to the UI.
                        if (errorType == ConnectingShareErrorType.UNKNOWN) {
                            CrashInfo.submitHandledCrash(error, "Share couldn't connect to the account")
                        } else if (errorType == ConnectingShareErrorType.LIMIT_REACHED) {
                            CrashInfo.submitHandledCrash(error, "Share couldn't connect to the account. Limit reached")
                        }
                    })
        }
    }

    private fun decideWritableActionsVisibility(shareResponse: ResponseInfo) {
        val share = shareResponse.share
        // Visibility is decided only at the root and only when the response has at least one share
        // entry; otherwise the previous value stays as it is.
        if (isRoot() && share != null && share.share.isNotEmpty()) {
            writableActionsVisibility.postValue(
                share.share[0].resourcePermission.writable
            )
        }
    }

    private fun handleGetDetailsUnknownException(error: Throwable) {
        shareContentState.value = ERROR.UNKNOWN
        this.error.value = error
        CrashInfo.submitHandledCrash(error, "Unknown exception when getSharedDetails")
    }

    private fun initializeNavigationManagerIfNeeded(
        resourceId: String,
        shareResponse: ResponseInfo
    ) {
        // The first successful response defines the root segment, using the requested resourceId
        // and the response's name. The title is posted because this runs on the io thread.
        if (!this::navigationManager.isInitialized) {
            val rootResourceName = shareResponse.info.name
            navigationManager = NavigationManagerFactory.restoreOrCreate(
                null,
                NavigationManagerFactory.createSegment(resourceId, rootResourceName)
            )
            title.postValue(navigationManager.currentNavigationSegment.resource.name)
        }
    }

    private fun mapResponseToResources(shareResponse: ResponseInfo): List<Resource> {
        // A folder's children are converted and sorted by the current sortOrder. A single file
        // response becomes a one-element list, so LOADED always carries a list.
        return if (shareResponse.info.isContainer) {
            listSorter.getSortedList(
                ToResourceConverter.convert(shareResponse.info.children, true),
                sortOrder
            )
        } else {
            listOf(ToResourceConverter.convert(shareResponse))
        }
    }

    /**
     * Changes the current order [sortOrder] of the files.
     * A new request to load the folder content is triggered after the sort order changed
     *
     * @param sortOrder the sort order specified by the user
     */
    fun changeSortOrder(sortOrder: SortOrder) {
        // Selecting the order already in use sends no request; a new order reloads the current
        // folder so the list is sorted again.
        if (this.sortOrder != sortOrder) {
            this.sortOrder = sortOrder
            requestFolderContent()
        }
    }

    @SuppressLint("CheckResult")
    private fun createFolder(folderName: String) {
        // The folder is created in the currently shown segment; this is only reached from the
        // dialog observer while the content is LOADED.
        Completable.fromCallable {
            externalShareCommunicator.createContainerResource(
                shareContext.externalShareContext.ownerId,
                shareContext.externalShareContext.shareHash,
                navigationManager.currentNavigationSegment.resource.resourceId,
                folderName,
                shareContext.pin
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refresh() }, { error ->
                if (error is SmartDriveException &&
                    (
                        error.type == ErrorType.GENERAL_DUPLICATE_FOLDER ||
                            error.type == ErrorType.GENERAL_NAME_NOT_VALID ||
                            error.type.isNetworkException
                        )
                ) {
                    this@ExternalShareViewModel.error.value = error
                } else {
                    this@ExternalShareViewModel.error.value = error
                    CrashInfo.submitHandledCrash(error, "Unknown exception when creating a folder in external share")
                }
            })
    }

    @SuppressLint("CheckResult")
    fun moveResourcesToTrash(resourceIds: List<String>) {
        Completable.fromCallable {
            externalShareCommunicator.moveResourcesToTrash(
                shareContext.externalShareContext.ownerId,
                shareContext.externalShareContext.shareHash,
                resourceIds,
                shareContext.pin
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refresh() }, {
                // A partial failure still refreshes because some items were trashed. Network
                // errors are only shown, and anything else is also reported as a handled crash.
                if (it is SmartDriveException && it.type.isNetworkException) {
                    error.value = it
                } else if (it is SmartDriveException && it.type === ErrorType.GENERAL_MULTIPART_PARTIAL_ERROR) {
                    // some items could be moved to trash, refresh the list of resources
                    error.value = it
                    refresh()
                } else {
                    error.value = it
                    CrashInfo.submitHandledCrash(it, "Unknown exception when trashing resources in external share")
                }
            })
    }

    /**
     * Downloads the given resources.
     *
     * @param resources set of resources to be downloaded.
     */
    @SuppressLint("CheckResult")
    fun downloadResources(resources: Set<Resource>) {
        // The whole shareContext, including the current PIN, is passed so that the transfer can
        // reach the protected share.
        transferHelper.startDownloadOfExternalResource(resources, shareContext)
    }

    /**
     * Uploads the resources referenced by the [uris].
     */
    fun uploadResources(uris: List<Uri>) {
        if (this::navigationManager.isInitialized) {
            val uploadSources = Source.fromUris(uris)
            val folderId = navigationManager.currentNavigationSegment.resource.resourceId
            // Uploads go into the folder currently shown; a FILE_UPLOADED event for that folder id
            // later triggers a refresh through observeExternalShareAlteration.
            transferHelper.startManualUploadIntoSharedFolder(uploadSources, folderId, shareContext)
        } else {
            Timber.e("Trying to uploadResources() before initializing navigationManager")
        }
    }

    /**
     * Updates the resources list with the content of the parent folder, if a parent folder is available.
     *
     * @return true if a parent folder is present, false otherwise
     */
    fun backPressed(): Boolean {
        return if (this::navigationManager.isInitialized) {
            // goUp returns false at the root, so the caller can handle back itself, for example by
            // closing the screen.
            if (navigationManager.goUp()) {
                requestFolderContent()
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Checks if current share displays root information.
     *
     * @return true if the root folder is displayed or no navigation exists yet, false otherwise
     */
    fun isRoot(): Boolean {
        return if (this::navigationManager.isInitialized) navigationManager.isRoot() else true
    }

    /**
     * Initiates a share / folder content request from SmartDriveCommunicator
     * using currentNavigationSegment
     */
    private fun requestFolderContent() {
        if (this::navigationManager.isInitialized) {
            title.value = navigationManager.currentNavigationSegment.resource.name
            // Passes no PIN, so getShareDetails falls back to the PIN stored in shareContext.
            getShareDetails(navigationManager.currentNavigationSegment.resource.resourceId)
        } else {
            // Without a navigation manager, the default arguments load the share root with the
            // stored PIN.
            getShareDetails()
        }
    }

    fun refresh() {
        requestFolderContent()
    }

    /**
     * @param resource the folder that opens
     */
    fun openFolder(resource: Resource, scrollPosition: ScrollPosition?) {
        // The scroll position is stored on the current segment before descending, so that segment
        // keeps it for when the user comes back. Nothing happens before the first successful load.
        if (this::navigationManager.isInitialized) {
            storeCurrentScrollPosition(scrollPosition)
            navigationManager.goDown(NavigationSegment(resource))
            requestFolderContent()
        }
    }

    fun storeCurrentScrollPosition(scrollPosition: ScrollPosition?) {
        if (this::navigationManager.isInitialized) {
            navigationManager.currentScrollPosition = scrollPosition
        }
    }

    fun onShareHeaderStateChanged(expanded: Boolean) {
        // Once true, the flag stays true even if the header is collapsed later. If shareInfo has
        // no value yet, it stays empty.
        shareHeaderHasBeenShown = shareHeaderHasBeenShown || expanded
        shareInfo.value = shareInfo.value?.copy(isExpanded = expanded)
    }

    /**
     * Stores the internal State of the ViewModel.
     *
     * It is important to properly restore the state of navigationManager and shareContext,
     * so that files are created at the right location when navigating in a share.
     */
    fun onSaveInstanceState(outState: Bundle) {
        // Navigation segments are written only if navigation exists; initialize checks for them
        // with isRestorableFromBundle.
        if (this::navigationManager.isInitialized) {
            NavigationManagerFactory.storeNavigationSegments(
                outState,
                navigationManager.navigationSegments
            )
        }
        // Keys and value forms must match what initialize reads. A null writable flag is stored as
        // false and a null title as an empty string.
        outState.putParcelable(STATE_SHARE_CONTEXT, shareContext)
        outState.putString(STATE_SORT_ORDER, sortOrder.value)

        outState.putBoolean(STATE_WRITABLE_ACTIONS_VISIBILITY, writableActionsVisibility.value ?: false)

        outState.putString(STATE_TITLE, title.value ?: "")
        outState.putBoolean(STATE_SHARE_HEADER_SHOWN, shareHeaderHasBeenShown)
    }

    /**
     * When this view model is cleared, any disposables will also be disposed.
     */
    override fun onCleared() {
        super.onCleared()
        // Disposes the getShareDetails requests and the event-bus subscriptions held in
        // disposables.
        disposables.dispose()
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and initialize; changing one breaks restoring
         * state that was saved under the old key.
         */
        private const val STATE_SHARE_CONTEXT = "state_share_context"
        private const val STATE_SHARE_HEADER_EXPANDED = "STATE_SHARE_HEADER_EXPANDED"
        private const val STATE_SORT_ORDER = "state_sort_order"
        private const val STATE_WRITABLE_ACTIONS_VISIBILITY = "state_writable_actions_visibility"
        private const val STATE_TITLE = "state_title"
        private const val STATE_SHARE_HEADER_SHOWN = "STATE_SHARE_HEADER_SHOWN"
    }
}
