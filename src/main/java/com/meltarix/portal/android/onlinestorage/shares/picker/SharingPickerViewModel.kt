/*
 * Holds the sharing-picker state for one Resource. initialize sets the starting mode and looks up
 * apps that accept a plain-text link, plus apps that accept the file's mime type for non-folders.
 * It also fetches or creates the share and publishes the result as a ShareDetailModel on the main
 * thread. Each network result replaces the resource field with a copy that carries the expiry and
 * pin info. UI callbacks then switch modes, open settings, create or refresh the share and receive
 * one-shot error and dialog events. Every subscription goes into one CompositeDisposable, and
 * initialize must run before any other public method because resource is lateinit.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Its is used for creating a sharing link.
 */
class SharingPickerViewModel(
    private val compatibleAppsRetriever: CompatibleAppsRetriever,
    private val shareUrlConstructor: ShareUrlConstructor,
    private val shareExpirityDecider: ShareExpirityDecider,
    private val sharesRepository: SharesRepository,
    private val tracker: Tracker
) : ViewModel() {

    enum class ErrorType {
        NO_INTERNET, LINK_CREATION_FAILED
    }

    /**
     * Only the first initialize call takes effect; later calls with a different Resource are
     * ignored and start no new requests.
     */
    private var initialized = false
    /**
     * Set by initialize and later replaced by copies in updateResourceWithShareInformation;
     * reading it before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var resource: Resource
    private val disposables = CompositeDisposable()

    val compatibleAppsForLinkLiveData = MutableLiveData<List<PickerItem>>()
    val compatibleAppsForBinaryLiveData = MutableLiveData<List<PickerItem>>()
    val openShareDetailsLiveData = SingleLiveData<Resource>()
    val canShowBlockingDialogLiveData = SingleLiveData<Boolean>()
    /**
     * Stays null until the first fetch or creation succeeds; onSendLinkModeSelected treats null as
     * having no usable link.
     */
    val shareDetailsLiveData = MutableLiveData<ShareDetailModel>()
    val sharingStateLiveData = MutableLiveData<SharingState>()
    val shareCreationErrorLivedata = SingleLiveData<ErrorType>()

    fun initialize(res: Resource) {
        if (initialized) {
            return
        }
        initialized = true

        resource = res
        canShowBlockingDialogLiveData.value = true
        // Folders start in SEND_FOLDER_LINK and files in SEND_FILE, before any share data has
        // arrived.
        sharingStateLiveData.value = if (resource.isContainer) SharingState.SEND_FOLDER_LINK else SharingState.SEND_FILE
        initApplicationsLists()
        initShareDetailModel()
    }

    private fun initShareDetailModel() {
        // The resource is looked up again by id and parent id, so the shared/unshared decision
        // uses the repository's answer rather than the isShared of the copy passed to initialize.
        val singleResource = sharesRepository.getResourceForId(
            resource.resourceId,
            resource.parentResourceId
        )

        // There are three cases. A shared resource loads its details. An unshared folder gets a
        // share created at once. An unshared file gets a local placeholder with fallbackData true
        // and no network call.
        val single = singleResource.flatMap { syncedRes ->
            if (syncedRes.isShared) {
                getShareDetails(syncedRes)
                    .onErrorReturn {
                        if (syncedRes.isContainer) {
                            // postValue is needed here because this lambda runs before observeOn
                            // moves work to the main thread. Only folders raise NO_INTERNET at
                            // this point.
                            shareCreationErrorLivedata.postValue(ErrorType.NO_INTERNET)
                        }
                        // This fallback keeps fallbackData false, so a later
                        // onSendLinkModeSelected emits NO_INTERNET instead of switching to link
                        // mode.
                        ShareDetailModel(name = syncedRes.name, isShared = syncedRes.isShared)
                    }
            } else {
                if (syncedRes.isContainer) {
                    createShare(syncedRes)
                } else {
                    Single.just(ShareDetailModel(name = syncedRes.name, isShared = false, fallbackData = true))
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposables.add(
            single.subscribe({
                shareDetailsLiveData.value = it
            }, {
                handleLinkCreationError(it)
            })
        )
    }

    @VisibleForTesting
    internal fun createShare(syncedRes: Resource): Single<ShareDetailModel> {
        return sharesRepository.createShareSingle(syncedRes).map { shareDetail ->
            updateResourceWithShareInformation(shareDetail.expirationDate, !shareDetail.pin.isNullOrBlank())
            mapNetworkResponseToShareDetailModel(shareDetail)
        }.doOnSuccess {
            // trackShareCreation reads the resource field, which the map step has already updated,
            // not syncedRes.
            trackShareCreation(resource)
        }
    }

    @VisibleForTesting
    internal fun getShareDetails(syncedRes: Resource): Single<ShareDetailModel> {
        // Uses the same mapping as createShare but sends no tracking event.
        return sharesRepository.getShareDetail(syncedRes.resourceId).map { shareDetail ->
            updateResourceWithShareInformation(shareDetail.expirationDate, !shareDetail.pin.isNullOrBlank())
            mapNetworkResponseToShareDetailModel(shareDetail)
        }
    }

    private fun initApplicationsLists() {
        // Single.fromCallable runs the app lookup when subscribed, so it runs on io. The empty
        // error handler leaves the list unset if the lookup fails.
        disposables.add(
            Single.fromCallable {
                compatibleAppsRetriever.getListOfCompatibleApps("android.intent.action.SEND", "text/plain")
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    compatibleAppsForLinkLiveData.value = it
                }, { })
        )

        // For folders the binary app list is never loaded, so compatibleAppsForBinaryLiveData
        // stays unset.
        if (!resource.isContainer) {
            disposables.add(
                Single.fromCallable {
                    compatibleAppsRetriever.getListOfCompatibleApps("android.intent.action.SEND", resource.mimeType)
                }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        compatibleAppsForBinaryLiveData.value = it
                    }, { })
            )
        }
    }

    /**
     * Called when user selected sendLink mode
     */
    fun onSendLinkModeSelected() {
        val shareDetails = shareDetailsLiveData.value
        if (shareDetails != null) {
            // For example, after a file's share loads successfully, fallbackData is true and the
            // state becomes SEND_LINK. If details are still null or come from the failed-fetch
            // fallback, the state is left unchanged and NO_INTERNET is emitted.
            if (shareDetails.fallbackData) {
                sharingStateLiveData.value =
                    if (resource.isContainer) SharingState.SEND_FOLDER_LINK else SharingState.SEND_LINK
                return
            }
        }
        shareCreationErrorLivedata.value = ErrorType.NO_INTERNET
    }

    /**
     * Called when user selected sendFile mode
     */
    fun onSendFileModeSelected() {
        sharingStateLiveData.value = SharingState.SEND_FILE
    }

    /**
     * Called when user selected settings to play with sharing settings
     */
    fun onSettingsClicked() {
        // Sends the latest resource copy, including any share fields updated by earlier responses.
        openShareDetailsLiveData.value = resource
    }

    /**
     * Called when resource is not shared but user selected to make it shareable
     */
    fun onMakeShareableClicked() {
        canShowBlockingDialogLiveData.postValue(true)
        val single = sharesRepository.createShareSingle(resource)
            .map { shareDetail ->
                updateResourceWithShareInformation(shareDetail.expirationDate, !shareDetail.pin.isNullOrBlank())
                mapNetworkResponseToShareDetailModel(shareDetail)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally sits after observeOn, so it runs on the main thread where setting
                // value directly is allowed. It hides the dialog after both success and failure.
                canShowBlockingDialogLiveData.value = false
            }
        disposables.add(
            single.subscribe({
                shareDetailsLiveData.value = it
                // Tracking happens only after the share is actually created and published.
                trackShareCreation(resource)
            }, {
                handleLinkCreationError(it)
            })
        )
    }

    /**
     * Reloads the share details of the resource
     */
    fun refreshSharingState() {
        canShowBlockingDialogLiveData.postValue(true)
        disposables.add(
            sharesRepository.getShareDetail(resource.resourceId)
                .map { shareDetail ->
                    updateResourceWithShareInformation(shareDetail.expirationDate, !shareDetail.pin.isNullOrBlank())
                    mapNetworkResponseToShareDetailModel(shareDetail)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    canShowBlockingDialogLiveData.value = false
                }.subscribe({
                    shareDetailsLiveData.value = it
                }, {
                    // A failed refresh is only logged. shareDetailsLiveData keeps its previous
                    // value and no error event is emitted.
                    CrashInfo.submitHandledCrash(it, "failed to refresh sharing state")
                })
        )
    }

    /**
     * Must run on the main thread, because both LiveData updates use value rather than postValue.
     */
    private fun handleLinkCreationError(error: Throwable) {
        CrashInfo.submitHandledCrash(error, "Failed to create share")
        canShowBlockingDialogLiveData.value = false
        shareCreationErrorLivedata.value = ErrorType.LINK_CREATION_FAILED
    }

    override fun onCleared() {
        // Disposing pending requests stops their callbacks from writing to LiveData after the
        // ViewModel is gone.
        disposables.clear()
    }

    /**
     * The name comes from the current resource, not the response. isShared and fallbackData are
     * always true. If shareId is null, !! throws a NullPointerException, which inside map becomes
     * an error of the Single.
     */
    private fun mapNetworkResponseToShareDetailModel(shareDetail: ShareDetail) =
        ShareDetailModel(
            name = resource.name,
            isShared = true,
            isExpired = shareExpirityDecider.isExpired(shareDetail.expirationDate),
            shareUrl = shareUrlConstructor.constructShareUrl(shareDetail.shareId!!),
            pin = shareDetail.pin,
            writable = shareDetail.writable,
            expiration = shareDetail.expirationDate,
            fallbackData = true
        )

    /**
     * hasSharePin is true only for a non-blank pin, so a pin of "  " counts as no pin. isShared is
     * forced to true on every update.
     */
    private fun updateResourceWithShareInformation(shareExpirationDateMillis: Long, hasSharePin: Boolean) {
        resource = resource.copy(
            isShared = true,
            shareExpirationDateMillis = shareExpirationDateMillis,
            hasSharePin = hasSharePin
        )
    }

    private fun trackShareCreation(resource: Resource) {
        val trackBuilder = StringBuilder()
            .append("$PIXEL_LABEL_SHARECONTENT=createshare")
            .append("&$PIXEL_LABEL_SHARESTATE=")
            .append("read")
            .append("_")
            .append("withoutpin")
            .append("_")
            .append("withoutlifetime")
        val type = if (resource.isContainer) "folder" else "file"
        val trackerText = trackBuilder
            .append("&$PIXEL_LABEL_TYPE=")
            .append(type)
            .toString()

        tracker.callTracker(TrackerSection.SHARE_SAVE, trackerText)
    }

    /**
     * shareUrl defaults to "-" for models without a link. fallbackData false marks the model built
     * after a failed detail fetch, which blocks link mode.
     */
    data class ShareDetailModel(
        val name: String,
        val isShared: Boolean,
        val isExpired: Boolean? = null,
        val shareUrl: String? = "-",
        val writable: Boolean? = null,
        val pin: String? = null,
        val expiration: Long? = null,
        val fallbackData: Boolean = false
    )

    enum class SharingState {
        SEND_FILE,
        SEND_LINK,
        SEND_FOLDER_LINK
    }

    /**
     * Keys for the tracker query string assembled in trackShareCreation.
     */
    companion object {
        private const val PIXEL_LABEL_SHARECONTENT = "sharecontent"
        private const val PIXEL_LABEL_SHARESTATE = "sharestate"
        private const val PIXEL_LABEL_TYPE = "type"
    }
}
